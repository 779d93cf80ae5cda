/*
 * Request body for saving consents. It holds the API key, token and language, plus a map from each
 * consent key to its ConsentGranted answer, which Gson writes as nested objects.
 */
package com.quanoto.glucichek.core.data.remote.model.requests

import com.google.gson.annotations.SerializedName

internal data class GigyaSetConsentsRequest(
    @SerializedName("apiKey")
    val apiKey: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("preferences")
    val preferences: Map<String, ConsentGranted>
)
