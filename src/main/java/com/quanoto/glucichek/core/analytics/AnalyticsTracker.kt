/*
 * Logs usage events through Timber under the Analytics tag. Every helper, including the session
 * tracker, goes through logEvent. logEvent asks the preference store for consent on every call, so
 * a change of consent takes effect on the next event.
 */
package com.quanoto.glucichek.core.analytics

import com.quanoto.glucichek.core.preferences.PreferenceStore
import timber.log.Timber

/**
 * Usage events of the app. They are written to the log, and only while the user's analytics
 * consent is given; nothing leaves the device.
 */
class AnalyticsTracker(private val preferences: PreferenceStore) {

    val sessionTracker = SessionTracker()

    /**
     * An inner class, so start reaches the outer tracker's logEvent and its consent check.
     */
    inner class SessionTracker {
        var startedAt: Long? = null
            private set

        fun start() {
            startedAt = System.currentTimeMillis()
            logEvent("session_start")
        }
    }

    fun logEvent(name: String, vararg parameters: Pair<String, Any?>) {
        if (preferences.isAnalyticsConsentAccepted()) {
            // Parameters are written as key=value pairs joined by commas, and a null value prints
            // as null.
            Timber.tag(TAG).i("%s %s", name, parameters.joinToString { "${it.first}=${it.second}" })
        }
    }

    /**
     * A screen shown; screen is the activity or fragment that shows it.
     */
    fun trackScreen(screen: Any, name: String) =
        logEvent("screen_view", "screen_name" to name, "screen_class" to screen.javaClass.simpleName)

    fun logFoodEvent(name: String, isCustomFood: Boolean) = logEvent(name, "custom_food" to isCustomFood)

    fun trackError(category: String, code: Any?, model: String?) =
        logEvent("error", "category" to category, "code" to code, "model" to model)

    fun trackPairingSuccess(model: String?) = logEvent("pairing_success", "model" to model)

    companion object {
        const val TAG = "Analytics"
    }
}
