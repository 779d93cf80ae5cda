/*
 * Holds one user-profile JSON object whose keys match the property names, with phone entries
 * nested as a list of their own type.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

/**
 * Age and the birth day, month and year are separate nullable Ints. Phones is nullable but
 * defaults to an empty list when constructed in Kotlin.
 */
data class GigyaUserInfoProfile(
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("age") val age: Int? = null,
    @SerializedName("birthDay") val birthDay: Int? = null,
    @SerializedName("birthMonth") val birthMonth: Int? = null,
    @SerializedName("birthYear") val birthYear: Int? = null,
    @SerializedName("email") val email: String,
    @SerializedName("gender") val gender: String,
    @SerializedName("languages") val languages: String,
    @SerializedName("locale") val locale: String,
    @SerializedName("phones") val phones: List<GigyaUserInfoProfilePhone>? = emptyList()
)
