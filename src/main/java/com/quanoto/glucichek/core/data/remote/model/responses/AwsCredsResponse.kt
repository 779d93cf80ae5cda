/*
 * Gson reads the credentials reply into a nested AwsCredentials object plus a list of resource
 * strings.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class AwsCredsResponse(
    @SerializedName("awsCredentials")
    val awsCredentials: AwsCredentials,
    @SerializedName("awsResources")
    val awsResources: List<String>,
    @SerializedName("fhirId")
    val fhirId: String? = null,
    @SerializedName("gigyaId")
    val gigyaId: String? = null
)
