/*
 * Looks up each configuration value by a preference key that is itself a string resource, and
 * falls back to a default resource when that key is absent. The getters only choose the pair of
 * resources and convert the text.
 */
package common.core.app.shared.config.remote

import android.content.Context
import androidx.annotation.StringRes
import com.quanoto.glucichek.R

/**
 * The app's configuration: the minimum versions of the legal texts and consents the user must
 * have accepted, the minimum supported app version and the crash reports' DSN. Each value is a setting of the
 * "config" preferences, falling back to its resource default.
 */
class ConfigPreferencesManager(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Only a missing key gives the default; any stored string is returned as it is.
     */
    private fun value(@StringRes key: Int, @StringRes default: Int): String =
        preferences.getString(context.getString(key), null) ?: context.getString(default)

    fun getMinTosVersion() = value(R.string.config_min_tos_version, R.string.default_min_tos_version)

    fun getMinAnalyticsConsentVersion() = value(R.string.config_min_analytics_consent_version, R.string.default_min_analytics_consent_version)

    fun getMinCrashReportConsentVersion() = value(R.string.config_min_crash_report_consent_version, R.string.default_min_crash_report_consent_version)

    fun getSentryDsn() = value(R.string.config_sentry_dsn, R.string.sentry_dsn)

    /** The data-sharing sign-in service: its address (ending with a slash), client id and API key. */
    fun getGigyaBaseUrl() = value(R.string.config_gigya_base_url, R.string.default_gigya_base_url)

    fun getGigyaClientId() = value(R.string.config_gigya_client_id, R.string.default_gigya_client_id)

    fun getGigyaApiKey() = value(R.string.config_gigya_api_key, R.string.default_gigya_api_key)

    /** Mallya mode: the add menu offers a mocked pen injection. */
    fun isMallyaMode() = value(R.string.config_mallya_mode, R.string.default_mallya_mode).toBoolean()

    /**
     * The minimum is trimmed and parsed as a Long, which throws on non-numeric text. With a
     * minimum of 42, code 41 needs an update and code 42 does not.
     */
    fun isUpdateRequired(versionCode: Long) =
        versionCode < value(R.string.config_min_app_version, R.string.default_min_app_version).trim().toLong()

    companion object {
        const val PREFERENCES_NAME = "config"
    }
}
