/*
 * Stand-in for the Gigya sign-in service of data sharing (the real service is not rebuilt): a
 * small local HTTP server. It serves the sign-in page, sends a signed-in user back to the app's
 * redirect URL with a one-time code, exchanges that code for tokens, and answers the user-info and
 * consent calls for the tokens it issued; anything else is refused. README, "Stand-ins".
 */
package gigya

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class GigyaStandIn(port: Int, private val apiKey: String, private val clientId: String) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()
    /** Issued codes: the e-mail signed in and the redirect URL the code was issued for. */
    private val codes = ConcurrentHashMap<String, Pair<String, String>>()
    /** Issued access tokens: the e-mail signed in. */
    private val tokens = ConcurrentHashMap<String, String>()
    /** The consents of this site, by key: whether each is required. */
    private val consentTypes = mapOf("terms.dataSharing" to true, "privacy.dataSharing" to true, "marketing" to false)
    /** The consents each user granted. */
    val grants = ConcurrentHashMap<String, Map<String, Boolean>>()

    val port get() = server.address.port

    init {
        server.createContext("/oidc/authorize") { it.handle { authorize(it) } }
        server.createContext("/oidc/login") { it.handle { login(it) } }
        server.createContext("/oidc/token") { it.handle { token(json(it)) } }
        server.createContext("/oidc/userinfo") { it.handle { userInfo(json(it)) } }
        server.createContext("/consents/get") { it.handle { consents(json(it)) } }
        server.createContext("/consents/set") { it.handle { setConsents(json(it)) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun authorize(exchange: HttpExchange): Reply {
        val query = form(exchange.requestURI.rawQuery)
        val redirect = query["redirect_uri"]
        if (query["apiKey"] != apiKey || query["client_id"] != clientId || redirect == null) return Reply(400, "unknown client")
        return Reply(200, """<html><body><form method="post" action="login?redirect_uri=${URLEncoder.encode(redirect, "UTF-8")}">
            |E-mail <input name="email"/> Password <input type="password" name="password"/>
            |<button type="submit">Sign in</button></form></body></html>""".trimMargin(), "text/html")
    }

    /** A form with e-mail and password signs in: back to the redirect URL with a new code. */
    private fun login(exchange: HttpExchange): Reply {
        val redirect = form(exchange.requestURI.rawQuery)["redirect_uri"] ?: return Reply(400, "no redirect")
        val fields = form(exchange.requestBody.reader().readText())
        val email = fields["email"]
        // Any non-blank e-mail with any non-empty password signs in; the real service checks the
        // password against the account.
        if (email.isNullOrBlank() || fields["password"].isNullOrEmpty()) return Reply(302, location = "$redirect?error=access_denied")
        val code = UUID.randomUUID().toString()
        codes[code] = email to redirect
        return Reply(302, location = "$redirect?code=$code")
    }

    private fun token(request: JsonObject): Reply {
        val issued = codes.remove(request.text("token"))
        if (request.text("tokenType") != "CODE" || issued == null || issued.second != request.text("redirectUri")) {
            return Reply(401, """{"message":"invalid_grant"}""")
        }
        val access = UUID.randomUUID().toString()
        tokens[access] = issued.first
        // The id token is a random UUID, not the signed JWT that OpenID Connect requires. Expiry
        // is not enforced: an issued access token stays in tokens and keeps working after
        // expires_in.
        return Reply(200, gson.toJson(mapOf("access_token" to access, "expires_in" to 3600, "refresh_token" to UUID.randomUUID().toString(),
            "id_token" to UUID.randomUUID().toString(), "exp" to System.currentTimeMillis() / 1000 + 3600)))
    }

    private fun userInfo(request: JsonObject): Reply {
        val email = tokens[request.text("token")] ?: return Reply(401, """{"message":"invalid_token"}""")
        val name = email.substringBefore('@')
        val profile = mapOf("firstName" to name, "email" to email, "locale" to "en", "languages" to "en")
        return Reply(200, gson.toJson(mapOf("sub" to uid(email), "name" to name, "given_name" to name, "email" to email, "profile" to profile)))
    }

    private fun consents(request: JsonObject): Reply {
        if (request.text("apiKey") != apiKey) return Reply(403, """{"message":"unknown apiKey"}""")
        return Reply(200, gson.toJson(consentTypes.mapValues { (_, required) ->
            mapOf("type" to "preference", "required" to required, "mandatory" to required, "writeAccess" to "clientModify",
                "currentDocVersion" to 1, "minDocVersion" to 1)
        }))
    }

    private fun setConsents(request: JsonObject): Reply {
        val email = tokens[request.text("token")]
        if (request.text("apiKey") != apiKey || email == null) return Reply(403, """{"status":"error","detail":"not signed in"}""")
        val preferences = request.getAsJsonObject("preferences").entrySet()
            .associate { it.key to it.value.asJsonObject.get("isConsentGranted").asBoolean }
        val unknown = preferences.keys - consentTypes.keys
        if (unknown.isNotEmpty()) return Reply(400, """{"status":"error","detail":"unknown consents $unknown"}""")
        grants[email] = grants[email].orEmpty() + preferences
        return Reply(200, """{"status":"OK","message":"consents set"}""")
    }

    private class Reply(val status: Int, val body: String = "", val type: String = "application/json", val location: String? = null)

    private fun HttpExchange.handle(answer: (HttpExchange) -> Reply) {
        val reply = try {
            answer(this)
        } catch (e: RuntimeException) {
            Reply(400, """{"message":"bad request"}""")
        }
        reply.location?.let { responseHeaders.set("Location", it) }
        responseHeaders.set("Content-Type", reply.type)
        val bytes = reply.body.toByteArray()
        sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    private fun json(exchange: HttpExchange) = JsonParser().parse(exchange.requestBody.reader().readText()).asJsonObject

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun uid(email: String) = UUID.nameUUIDFromBytes(email.toByteArray()).toString()
}

/** Starts the stand-in: arguments port (8089), API key and client id (the app's defaults). */
fun main(args: Array<String>) {
    val server = GigyaStandIn(args.getOrNull(0)?.toInt() ?: 8089, args.getOrNull(1) ?: "glucichek-local",
        args.getOrNull(2) ?: "glucichek-android").start()
    println("Gigya stand-in at http://localhost:${server.port}/")
}
