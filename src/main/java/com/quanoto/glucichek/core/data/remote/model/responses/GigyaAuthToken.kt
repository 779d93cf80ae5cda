/*
 * Gson maps a Gigya token reply from its snake_case JSON keys onto access, refresh and ID token
 * strings and two Long fields.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class GigyaAuthToken(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Long,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("id_token")
    val idToken: String,
    @SerializedName("exp")
    val exp: Long
)
