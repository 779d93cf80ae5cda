/*
 * Gson model of a user-info reply, where @SerializedName maps JSON keys to Kotlin names, e.g.
 * "sub" fills uid and "family_name" fills familyName.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class GigyaUserInfoResponse(
    @SerializedName("sub") val uid: String,
    @SerializedName("name") val name: String,
    @SerializedName("family_name") val familyName: String,
    @SerializedName("given_name") val givenName: String,
    @SerializedName("profile") val profile: GigyaUserInfoProfile,

    @SerializedName("gender") val gender: String,
    @SerializedName("birthdate") val birthDate: String? = null,

    @SerializedName("email") val email: String,
    @SerializedName("apiManager") val apiManager: GigyaUserInfoApiManager
)
