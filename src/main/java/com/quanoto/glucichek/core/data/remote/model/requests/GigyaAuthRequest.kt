/*
 * Builds the JSON body for a token request. A Builder collects the token, its type and a redirect
 * base URL, and build turns that base into the full redirect URI. The constructor is private, so
 * instances come only from Builder.
 */
package com.quanoto.glucichek.core.data.remote.model.requests

import com.google.gson.annotations.SerializedName

internal class GigyaAuthRequest private constructor(
        @SerializedName("token")
        val token: String,
        @SerializedName("tokenType")
        val tokenType: String,
        @SerializedName("redirectUri")
        val redirectUri: String
) {

    class Builder {

        companion object {
            const val TOKEN_TYPE_CODE = "CODE"
            const val TOKEN_TYPE_REFRESH = "REFRESH"
        }

        private lateinit var token: String
        private lateinit var tokenType: String
        private lateinit var redirectBaseUrl: String

        fun refreshAccessToken(): Builder {
            tokenType = TOKEN_TYPE_REFRESH

            return this
        }

        fun requestAccessToken(): Builder {
            tokenType = TOKEN_TYPE_CODE

            return this
        }

        /**
         * The same token field is sent whether the type is CODE or REFRESH.
         */
        fun withAuthenticationCode(code: String): Builder {
            token = code

            return this
        }

        fun withRedirectBaseUrl(url: String): Builder {
            redirectBaseUrl = url

            return this
        }

        /**
         * Token, type and base URL must all be set before this call, or reading a lateinit field
         * throws UninitializedPropertyAccessException. The base needs a trailing slash: "auth/"
         * gives "auth/oidc/success".
         */
        fun build(): GigyaAuthRequest {
            return GigyaAuthRequest(
                    token,
                    tokenType,
                    "${redirectBaseUrl}oidc/success"
            )
        }
    }
}
