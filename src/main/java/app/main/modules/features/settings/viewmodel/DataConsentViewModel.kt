/*
 * Keeps the consent screen's switches and link presses as LiveData and derives canContinue from
 * the two required acceptances. accept stores all consents and their accepted versions in the
 * preference store, then starts the next screen in a fresh task. The version numbers come from the
 * remote config as text.
 */
package app.main.modules.features.settings.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.config.remote.ConfigPreferencesManager

/**
 * The consent form: the terms of use and the privacy policy must be accepted to go on; analytics
 * and crash reports are optional.
 */
class DataConsentViewModel(
    application: Application,
    private val preferences: PreferenceStore,
    private val config: ConfigPreferencesManager
) : AndroidViewModel(application) {

    /** A "read" link was pressed: true until the text was opened. */
    val termsOfUseClick = MutableLiveData(false)
    val privacyPolicyClick = MutableLiveData(false)

    val termsOfUseAccepted = MutableLiveData(false)
    val privacyPolicyAccepted = MutableLiveData(false)
    val analyticsConsent = MutableLiveData(false)
    val crashReportConsent = MutableLiveData(false)

    /**
     * Recomputed whenever either acceptance changes, but MediatorLiveData follows its sources only
     * while canContinue itself is observed, so the screen must observe it for accept to go on.
     */
    val canContinue = MediatorLiveData<Boolean>().apply {
        val update = { _: Boolean? -> value = termsOfUseAccepted.value == true && privacyPolicyAccepted.value == true }
        addSource(termsOfUseAccepted, update)
        addSource(privacyPolicyAccepted, update)
    }

    fun onTermsOfUseClick() = termsOfUseClick.setValue(true)

    fun onPrivacyPolicyClick() = privacyPolicyClick.setValue(true)

    /**
     * Stores the consents with the versions accepted, then leads on as the splash would: to the
     * tutorial, or to the dashboard once the tutorial was completed.
     */
    fun accept() {
        if (canContinue.value != true) return
        preferences.setTosAccepted(true)
        preferences.setPrivacyPolicyAccepted(true)
        // The config text is trimmed and parsed; text that is not a whole number throws
        // NumberFormatException here, after the first two flags are already stored.
        preferences.setAcceptedVersion(R.string.tos_accepted_version, config.getMinTosVersion().trim().toInt())
        val analytics = analyticsConsent.value == true
        preferences.setAnalyticsConsent(analytics)
        if (analytics) {
            // A version is stored only for a consent given; a declined one is saved as false with
            // no version.
            preferences.setAcceptedVersion(R.string.analytics_consent_accepted_version, config.getMinAnalyticsConsentVersion().trim().toInt())
        }
        val crashReports = crashReportConsent.value == true
        preferences.setCrashReportConsent(crashReports)
        if (crashReports) {
            preferences.setAcceptedVersion(R.string.crash_report_consent_accepted_version, config.getMinCrashReportConsentVersion().trim().toInt())
        }
        val action = if (preferences.isTutorialCompleted()) "dashboard" else {
            preferences.setTutorialStarted(true)
            "tutorial"
        }
        getApplication<Application>().startActivity(
            Intent("com.quanoto.glucichek.action.$action").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
