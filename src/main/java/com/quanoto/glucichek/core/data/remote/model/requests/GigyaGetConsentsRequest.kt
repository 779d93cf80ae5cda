/*
 * Request body carrying only the API key, which Gson writes under apiKey.
 */
package com.quanoto.glucichek.core.data.remote.model.requests

import com.google.gson.annotations.SerializedName

internal data class GigyaGetConsentsRequest(
        @SerializedName("apiKey")
        val apiKey: String
)
