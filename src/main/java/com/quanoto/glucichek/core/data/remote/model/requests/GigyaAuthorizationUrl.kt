/*
 * Builds an authorization URL string from a base URL, a client id and an API key. The same base
 * serves both the endpoint and the redirect_uri parameter.
 */
package com.quanoto.glucichek.core.data.remote.model.requests

internal class GigyaAuthorizationUrl private constructor(val url: String) {

    class Builder {

        private lateinit var baseUrl: String
        private lateinit var clientId: String
        private lateinit var apiKey: String

        fun withBaseUrl(url: String): Builder {
            baseUrl = url

            return this
        }

        fun withClientId(id: String): Builder {
            clientId = id

            return this
        }

        fun withApiKey(key: String): Builder {
            apiKey = key

            return this
        }

        /**
         * All three setters must run first, or lateinit throws. The values go into the query
         * exactly as given, and baseUrl needs a trailing slash.
         */
        fun build(): GigyaAuthorizationUrl {
            return GigyaAuthorizationUrl(
                    "${baseUrl}oidc/authorize" +
                            "?apiKey=$apiKey" +
                            "&redirect_uri=${baseUrl}oidc/success" +
                            "&client_id=$clientId"
            )
        }
    }
}
