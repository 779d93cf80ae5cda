/*
 * Gson reads one Gigya consent entry into its type, required and mandatory flags, write access and
 * document versions.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

import com.google.gson.annotations.SerializedName

data class GigyaGetConsentsResponse(
    @SerializedName("type")
    val type: String,
    @SerializedName("required")
    val required: Boolean,
    @SerializedName("writeAccess")
    val writeAccess: String,
    @SerializedName("currentDocVersion")
    val currentDocVersion: Int,
    @SerializedName("minDocVersion")
    val minDocVersion: Int,
    @SerializedName("mandatory")
    val mandatory: Boolean
)
