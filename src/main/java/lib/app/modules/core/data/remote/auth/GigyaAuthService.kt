/*
 * Sends JSON POST requests to paths under the configured base URL and decodes the JSON answers
 * with one shared Gson, which other code also reuses to serialise results.
 */
package lib.app.modules.core.data.remote.auth

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.core.app.shared.config.remote.ConfigPreferencesManager
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/**
 * The data-sharing sign-in service: JSON posted to a path of the configured base URL, its JSON
 * answer read as the given type. Call it off the main thread.
 */
class GigyaAuthService(private val config: ConfigPreferencesManager) {

    val gson = Gson()

    /**
     * The anonymous TypeToken keeps the full generic type, so a call such as post<Map<String, X>>
     * decodes into that map rather than an erased raw type.
     */
    inline fun <reified T> post(path: String, body: Any): T = post(path, body, object : TypeToken<T>() {}.type)

    fun <T> post(path: String, body: Any, type: Type): T {
        val connection = URL(config.getGigyaBaseUrl() + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            // Any status outside 2xx throws with the path and the status; the error body is not
            // read.
            if (connection.responseCode !in 200..299) throw IOException("$path answered ${connection.responseCode}")
            return connection.inputStream.reader().use { gson.fromJson(it, type) }
        } finally {
            connection.disconnect()
        }
    }
}
