/*
 * Holds one JSON object of account data that Gson maps through each SerializedName key, so a
 * Kotlin property name can differ from its payload key, as HCP_ID becomes hcpId and
 * Cypher_Cloud_Gateway becomes cypherCloudGateway.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

/**
 * Flag-like entries such as HCPIsActive and HCPIsAccessible stay as raw strings and are not parsed
 * to booleans here. The address parts, HCP_ID and nationalHealthNumber are nullable and default to
 * null when the class is built directly in Kotlin.
 */
data class GigyaUserInfoApiManager(
    @SerializedName("billAddressCity") val billAddressCity: String? = null,
    @SerializedName("HCPIsActive") val hcpIsActive: String,
    @SerializedName("billAddressCountryCode") val billAddressCountryCode: String,
    @SerializedName("homeCountryCode") val homeCountryCode: String,
    @SerializedName("Cypher_Cloud_Gateway") val cypherCloudGateway: String,
    @SerializedName("HCP_ID") val hcpId: String? = null,
    @SerializedName("billAddressCountry") val billAddressCountry: String,
    @SerializedName("billAddressProvince") val billAddressProvince: String? = null,
    @SerializedName("AppUpdateSource") val appUpdateSource: String,
    @SerializedName("billAddressStreet") val billAddressStreet: String? = null,
    @SerializedName("SmartPix_ID") val smartPixId: String,
    @SerializedName("HCPIsAccessible") val hcpIsAccessible: String,
    @SerializedName("billAddressPostalCode") val billAddressPostalCode: String? = null,
    @SerializedName("FHIR_UserType") val fhirUserType: String,
    @SerializedName("homeCountry") val homeCountry: String,
    @SerializedName("FHIR_Patient_ID") val fhirPatientId: String,
    @SerializedName("nationalHealthNumber") val nationalHealthNumber: String? = null
)
