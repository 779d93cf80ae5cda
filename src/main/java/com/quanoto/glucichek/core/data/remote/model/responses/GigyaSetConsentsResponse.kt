/*
 * Holds the reply to setting consents; every field is nullable, so Gson leaves absent keys as
 * null.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class GigyaSetConsentsResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("detail")
    val detail: String?
)
