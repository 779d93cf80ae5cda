/*
 * Gson-mapped phone entry; each field defaults to null, so a JSON key that is absent simply stays
 * null.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class GigyaUserInfoProfilePhone(
    @SerializedName("number") val number: String? = null,
    @SerializedName("default") val default: String? = null,
    @SerializedName("type") val type: String? = null,
)
