/*
 * Request body carrying only a token, which Gson writes under the key token.
 */
package com.quanoto.glucichek.core.data.remote.model.requests

import com.google.gson.annotations.SerializedName

internal data class GigyaUserInfoRequest(
        @SerializedName("token")
        val token: String
)
