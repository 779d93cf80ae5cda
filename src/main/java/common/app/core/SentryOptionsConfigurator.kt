/*
 * Reads the consent flag and the configured DSN afresh each time configure runs, so a change in
 * either applies only when Sentry is configured again. The environment name comes from a string
 * resource.
 */
package common.app.core

import android.content.Context
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.config.remote.ConfigPreferencesManager
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.core.Sentry

/**
 * Crash reporting is on only while the user's crash-report consent is given: without it the DSN
 * is empty, which keeps Sentry disabled. The DSN itself is a setting of the configuration, empty
 * by default.
 */
class SentryOptionsConfigurator(private val context: Context) : Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        // The store is built here on each call rather than taken from Koin.
        val consent = PreferenceStore(context).isCrashReportConsentAccepted()
        options.dsn = if (consent) ConfigPreferencesManager(context).getSentryDsn() else ""
        options.environment = context.getString(R.string.environment)
    }
}
