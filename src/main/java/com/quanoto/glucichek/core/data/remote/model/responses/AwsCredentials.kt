/*
 * Gson maps a temporary AWS credential set onto these four strings, using the capitalized JSON
 * keys named in each annotation.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class AwsCredentials(
    @SerializedName("AccessKeyId")
    val accessKeyId: String,
    @SerializedName("Expiration")
    val expiration: String,
    @SerializedName("SecretAccessKey")
    val secretAccessKey: String,
    @SerializedName("SessionToken")
    val sessionToken: String
)
