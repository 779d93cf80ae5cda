/*
 * Runs the splash flow. On production builds, onStart stops on an invalid app signature or a
 * rooted device; otherwise the base-class startup checks lead to startTask. startTask migrates
 * preferences and the database, or compares the bundled database's MD5 with the stored hash.
 * Completion arrives through splashViewModel.migrationResult or MigrationReceiver broadcasts and
 * ends in openNextScreen, which resets consents when required versions rise and then routes to
 * consent, dashboard or tutorial. The isNavigationScheduled flag and handler keep at most one
 * delayed navigation pending, and onStop cancels it.
 */
package com.quanoto.glucichek

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.common.extensions.md5
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.base.isProduction
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.hide
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.core.ui.extensions.show
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.utils.FailedToGetSignaturesException
import com.scottyab.rootbeer.RootBeer
import common.core.app.RootedDeviceDialogListener
import common.core.app.SplashViewModel
import common.core.app.security.SignatureValidator
import common.core.app.shared.config.remote.ConfigPreferencesManager
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import common.core.app.shared.data.DataManager
import common.core.sdk.settings.SettingsListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class LaunchActivity : BaseActivity(), SettingsListener {

    /**
     * Blocks a second post in scheduleNavigation until the posted runnable or onStart clears it.
     */
    private var isNavigationScheduled: Boolean = false

    private val preferenceStore: PreferenceStore by inject()
    private val configPreferencesManager: ConfigPreferencesManager by inject()
    private val dataManager: DataManager by inject()
    private val signatureValidator: SignatureValidator by inject()
    private val splashViewModel: SplashViewModel by viewModel()

    /**
     * Built during construction, so it posts to the looper of the thread creating the activity;
     * onStop removes all of its callbacks.
     */
    private val handler = Handler()
    /**
     * Registered only between onResume and onPause, so migration broadcasts sent while the
     * activity is paused never reach it.
     */
    private val migrationReceiver = MigrationReceiver(this)

    override fun onStartupFinished() {
        openNextScreen()
    }

    /**
     * startTask is also reached from onUpdateCheckResult when no update is required.
     */
    override fun onStartupChecksPassed() {
        super.onStartupChecksPassed()
        startTask()
    }

    fun checkIfDatabaseHasChanged() {
        // MD5 of the database file bundled in assets, compared against the value stored under
        // MD5_HASH_KEY.
        val hash = assets.open(DatabaseProvider.DEFAULT_DATABASE_NAME).md5()
        // The bundled database is imported again when no hash is stored yet or the stored hash differs
        if (preferenceStore.isFirstLaunch() && preferenceStore.sharedPreferences.getString(SplashViewModel.MD5_HASH_KEY, null) == null) {
            // The loading label is shown on the main dispatcher while migrateDatabase runs in the
            // view model's own scope; completion comes back through migrationResult.
            GlobalScope.launch(AppDispatchers.main()) {
                findViewById<TextView>(R.id.loadingText).show()
            }
            splashViewModel.coroutineScope.launch {
                splashViewModel.migrateDatabase()
            }
        } else {
            // After the first launch, a missing stored hash is treated like a match and only
            // schedules navigation. Example: stored "a" with bundled "b" migrates, while equal
            // hashes navigate after the delay.
            val storedHash = preferenceStore.sharedPreferences.getString(SplashViewModel.MD5_HASH_KEY, null)
            if (storedHash != null) {
                if (storedHash != hash)
                {
                    GlobalScope.launch(AppDispatchers.main()) {
                        findViewById<TextView>(R.id.loadingText).show()
                    }
                    splashViewModel.coroutineScope.launch {
                        splashViewModel.migrateDatabase()
                    }
                } else {
                    scheduleNavigation()
                }
            }
            else
                scheduleNavigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launch_activity)
        setStatusBarColor(R.color.white)
        setLightStatusBar(true)
        // Any emitted value, whatever its content, hides the label and navigates; the observer is
        // bound to this activity's lifecycle.
        splashViewModel.migrationResult.observe(this, Observer {
            findViewById<TextView>(R.id.loadingText).hide()
            openNextScreen()
        })
    }

    override fun onPause() {
        // Pairs with the registration in onResume so the receiver never holds a paused activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(migrationReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreen(this, "splash")
        val filter = IntentFilter()
        filter.addAction("com.quanoto.glucichek.broadcast_receiver.action.db_migration_error")
        filter.addAction("com.quanoto.glucichek.broadcast_receiver.action.db_migration_success")
        LocalBroadcastManager.getInstance(this).registerReceiver(migrationReceiver, filter)
    }

    override fun onStart() {
        super.onStart()
        try {
            val isSignatureValid = signatureValidator.isSignatureValid(this)
            when {
                // Both checks apply only in production, though isSignatureValid is evaluated in
                // every environment and its exception leads to the same dialog.
                environment().isProduction() && !isSignatureValid -> showInvalidSignatureDialog()
                environment().isProduction() && RootBeer(this).isRooted ->
                    showAlertDialog(
                        AlertDialogConfig(
                            resources.getString(R.string.rooted_device_title),
                            resources.getString(R.string.rooted_device_body),
                            resources.getString(R.string.ok),
                            null,
                            null
                        ),
                        RootedDeviceDialogListener(this)
                    )
                else -> {
                    super.runStartupChecks()
                    // onStop has removed any pending runnable, so a flag left true would make
                    // scheduleNavigation return early forever; clearing it lets a new delay be
                    // posted.
                    if (isNavigationScheduled) {
                        isNavigationScheduled = false
                    }
                }
            }
        } catch (e: FailedToGetSignaturesException) {
            Timber.e(e, "Failure to validate app signature")
            showInvalidSignatureDialog()
        }
    }

    override fun onStop() {
        // A null token removes every pending callback, cancelling a scheduled navigation once the
        // activity stops.
        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    fun scheduleNavigation() {
        synchronized(this) {
            if (isNavigationScheduled) {
                return
            }
            isNavigationScheduled = true
            // After 3000 ms the flag is cleared before the conditions are checked; if the activity
            // is paused, showing a dialog or updating, navigation is dropped here rather than
            // retried.
            handler.postDelayed({
                isNavigationScheduled = false
                if (!isPaused && !isDialogShown && !isUpdating) {
                    openNextScreen()
                }
            }, 3000L)
        }
    }

    override fun onUpdateCheckResult(updateRequired: Boolean) {
        super.onUpdateCheckResult(updateRequired)
        if (!updateRequired)
            startTask()
    }

    fun showInvalidSignatureDialog() {
        showAlertDialog(
            AlertDialogConfig(
                resources.getString(R.string.app_signature_invalid_title),
                resources.getString(R.string.app_signature_invalid_body),
                resources.getString(R.string.ok),
                null,
                null
            ),
            object : DialogButtonListener {
                // Finishing this activity is the only action offered, so the user cannot get past
                // the invalid-signature screen.
                override fun onButtonClicked(dialog: AlertDialogFragment) {
                    finish()
                }
            }
        )
    }

    fun openNextScreen() {
        val preferences = preferenceStore
        val config = configPreferencesManager
        // toInt throws NumberFormatException if the configured value is not an integer after
        // trimming.
        val minTosVersion = config.getMinTosVersion().trim().toInt()
        // A missing accepted version reads as 0, so a user who never accepted sees the form
        // whenever the minimum is at least 1. Example: minimum 3 with stored 2 resets all four
        // consents and shows the form.
        val shouldShowConsentForm = if (minTosVersion > preferences.sharedPreferences.getInt(preferences.context.resources.getString(R.string.tos_accepted_version), 0)) {
            preferences.setTosAccepted(false)
            preferences.setPrivacyPolicyAccepted(false)
            preferences.setAnalyticsConsent(false)
            preferences.setCrashReportConsent(false)
            true
        } else {
            // Reached only when the terms are current; outdated analytics or crash-report consent
            // is revoked individually, but shouldShowConsentForm stays false.
            val minAnalyticsConsentVersion = config.getMinAnalyticsConsentVersion().trim().toInt()
            if (minAnalyticsConsentVersion > preferences.sharedPreferences.getInt(
                    preferences.context.resources.getString(R.string.analytics_consent_accepted_version),
                    0
                )
            ) {
                preferences.setAnalyticsConsent(false)
            }

            val minCrashReportConsentVersion = config.getMinCrashReportConsentVersion().trim().toInt()
            if (minCrashReportConsentVersion > preferences.sharedPreferences.getInt(
                    preferences.context.resources.getString(R.string.crash_report_consent_accepted_version),
                    0
                )
            ) {
                preferences.setCrashReportConsent(false)
            }
            false
        }

        if (shouldShowConsentForm) {
            val consentIntent = Intent("com.quanoto.glucichek.action.data_conscent")
            // CLEAR_TASK with NEW_TASK makes the target the root of a fresh task, so Back cannot
            // return to the splash.
            consentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(consentIntent)
        }
        else {
            if (preferenceStore.isTutorialCompleted()) {
                val dashboardIntent = Intent("com.quanoto.glucichek.action.dashboard")
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(dashboardIntent)
            }
            else {
                // Marks the tutorial as started but not completed before launching it.
                preferenceStore.setTutorialStarted(true)
                preferenceStore.setTutorialCompleted(false)
                val tutorialIntent = Intent("com.quanoto.glucichek.action.tutorial")
                tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(tutorialIntent)
            }
        }
        // Runs on every path, after whichever screen was started.
        finish()
    }

    fun startTask() {
        val managerPreferences = dataManager.preferences
        // The preferences migration runs in the migrator's own scope and is not awaited; startTask
        // continues immediately.
        if (!managerPreferences.sharedPreferences.getBoolean(
                managerPreferences.context.resources.getString(R.string.shared_user_prefs_migrated),
                false
            )
        ) {
            val userPreferencesMigrator = dataManager.userPreferencesMigrator
            userPreferencesMigrator.scope.launch {
                userPreferencesMigrator.migrate()
            }
        }
        // The Android ID is stored only once, so later launches keep the first value.
        if (preferenceStore.getString("AndroidID") == null) {
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            preferenceStore.putString("AndroidID", androidId)
        }

        // When database migration is needed, no hash check happens here; it follows only if a
        // db_migration_success broadcast reaches MigrationReceiver.
        if (dataManager.needsMigration()) {
            GlobalScope.launch(AppDispatchers.main()) {
                findViewById<TextView>(R.id.loadingText).show()
            }
            if (dataManager.needsMigration()) {
                val databaseMigrator = dataManager.databaseMigrator
                databaseMigrator.scope.launch {
                    databaseMigrator.migrate()
                }
            }
        }
        else
            checkIfDatabaseHasChanged()
    }
}
