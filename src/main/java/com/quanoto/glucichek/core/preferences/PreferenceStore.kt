/*
 * Reads and writes the app's settings in one private SharedPreferences file, turning each string
 * resource id into its key on every call. Flags default to false except first launch, and numeric
 * settings default to -1 for unset. Writes use apply, so they reach disk in the background, while
 * reads on the same object see them at once.
 */
package com.quanoto.glucichek.core.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.quanoto.glucichek.R

/**
 * The app's settings and consents, in one shared preferences file. Each key is a string resource,
 * so the files that read a key directly (as LaunchActivity does) use the same name.
 */
class PreferenceStore(val context: Context) {

    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * If the text of a key resource changes, stored values stay under the old key and read as
     * their defaults.
     */
    private fun key(@StringRes id: Int) = context.getString(id)

    private fun putBoolean(@StringRes id: Int, value: Boolean) =
        sharedPreferences.edit().putBoolean(key(id), value).apply()

    private fun getBoolean(@StringRes id: Int, default: Boolean = false) =
        sharedPreferences.getBoolean(key(id), default)

    /**
     * Takes the raw key rather than a resource id, and returns null when the key is absent.
     */
    fun getString(key: String): String? = sharedPreferences.getString(key, null)

    /**
     * A null value removes the key, as SharedPreferences does for putString with null.
     */
    fun putString(key: String, value: String?) = sharedPreferences.edit().putString(key, value).apply()

    /**
     * True until the bundled food database has been imported once.
     */
    fun isFirstLaunch() = getBoolean(R.string.first_launch, true)

    fun setFirstLaunch(firstLaunch: Boolean) = putBoolean(R.string.first_launch, firstLaunch)

    fun setTosAccepted(accepted: Boolean) = putBoolean(R.string.tos_accepted, accepted)

    fun setPrivacyPolicyAccepted(accepted: Boolean) = putBoolean(R.string.privacy_policy_accepted, accepted)

    fun setAnalyticsConsent(accepted: Boolean) = putBoolean(R.string.analytics_consent_accepted, accepted)

    /**
     * Consents read as false until the user answers.
     */
    fun isAnalyticsConsentAccepted() = getBoolean(R.string.analytics_consent_accepted)

    fun setCrashReportConsent(accepted: Boolean) = putBoolean(R.string.crash_report_consent_accepted, accepted)

    fun isCrashReportConsentAccepted() = getBoolean(R.string.crash_report_consent_accepted)

    /**
     * Stores the version of a legal text or consent the user accepted; LaunchActivity compares it
     * with the minimum version of the configuration.
     */
    fun setAcceptedVersion(@StringRes versionKey: Int, version: Int) =
        sharedPreferences.edit().putInt(key(versionKey), version).apply()

    /**
     * Reads false until setTutorialCompleted(true) is called.
     */
    fun isTutorialCompleted() = getBoolean(R.string.tutorial_completed)

    fun setTutorialCompleted(completed: Boolean) = putBoolean(R.string.tutorial_completed, completed)

    fun setTutorialStarted(started: Boolean) = putBoolean(R.string.tutorial_started, started)

    /** The settings' guides restart the tutorial through this and setTutorialStarted. */
    fun setTutorialVisible(visible: Boolean) = putBoolean(R.string.tutorial_visible, visible)

    /** The target range of blood glucose in mg/dL; -1 when not set. */
    var lowerTargetLimit: Int
        get() = sharedPreferences.getInt(key(R.string.lower_target_limit), -1)
        set(value) = sharedPreferences.edit().putInt(key(R.string.lower_target_limit), value).apply()

    /**
     * With lower 70 and upper 180, measurementSettings is 70..180. If upper were below lower, for
     * example 180 and 70, the range would be empty.
     */
    var upperTargetLimit: Int
        get() = sharedPreferences.getInt(key(R.string.upper_target_limit), -1)
        set(value) = sharedPreferences.edit().putInt(key(R.string.upper_target_limit), value).apply()

    /** The blood-glucose tests a day the user plans; -1 when not set. */
    var testsPerDay: Int
        get() = sharedPreferences.getInt(key(R.string.tests_per_day), -1)
        set(value) = sharedPreferences.edit().putInt(key(R.string.tests_per_day), value).apply()

    /** The target range the home compares readings with; null until both limits are set. */
    val measurementSettings: IntRange?
        get() = if (lowerTargetLimit == -1 || upperTargetLimit == -1) null else lowerTargetLimit..upperTargetLimit

    companion object {
        /**
         * Public, so code outside this class can open the same file.
         */
        const val PREFERENCES_NAME = "glucichek_preferences"
    }
}
