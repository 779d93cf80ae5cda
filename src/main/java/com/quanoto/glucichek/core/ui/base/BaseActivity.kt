/*
 * A base for the app's activities. It injects analytics and navigation, routes toolbar and up
 * navigation to overridable back handling, and runs the version check at startup. runStartupChecks
 * either calls onStartupChecksPassed or, for a version below the configured minimum, shows an
 * update dialog instead. When that dialog is dismissed, it calls onStartupFinished on a
 * SettingsListener. isPaused and isUpdating are kept here for subclasses to read.
 */
package com.quanoto.glucichek.core.ui.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.glucose.diary.core.navigation.Navigator
import androidx.core.content.pm.PackageInfoCompat
import com.quanoto.glucichek.BaseApplication
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import common.core.app.shared.config.remote.ConfigPreferencesManager
import common.core.sdk.settings.SettingsListener
import org.koin.android.ext.android.inject

/**
 * The activity every screen of the app extends: analytics, the build environment, and the
 * startup checks the splash runs.
 */
abstract class BaseActivity : AppCompatActivity() {

    val analytics: AnalyticsTracker by inject()
    val navigator: Navigator by inject()
    /**
     * Koin resolves these lazily, on first use.
     */
    private val configPreferencesManager: ConfigPreferencesManager by inject()

    /** The screen's header, once set with setToolbar. */
    lateinit var toolbar: Toolbar
        /**
         * Reading toolbar before setToolbar throws UninitializedPropertyAccessException.
         */
        private set

    var isPaused = false
        private set
    /**
     * This class only reads it, to keep the blood-glucose hint from opening while it is true; it
     * is set from outside this class.
     */
    var isDialogShown = false
    /**
     * True from a required update until its dialog is dismissed.
     */
    var isUpdating = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Makes toolbar the screen's action bar; its navigation (back) button calls onBackRequested.
     */
    fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackRequested() }
    }

    /**
     * Back runs onBackRequested, then close, then finish, so a subclass can change any one step.
     */
    open fun onBackRequested() = close()

    open fun close() = finish()

    /** The action bar's up button (a toolbar set with setSupportActionBar) calls this. */
    open fun onNavigateBack() = onBackRequested()

    override fun onSupportNavigateUp(): Boolean {
        onNavigateBack()
        // Returning true tells AppCompat the up navigation was handled.
        return true
    }

    /** The dashboard shows its settings tab; other screens have none. */
    open fun selectSettingsTab() {}

    /** While show holds, a hint tells where a first blood-glucose reading is entered; onFinish once it is closed. */
    fun handleNoBloodGlucoseHint(show: Boolean, onFinish: () -> Unit) {
        // Neither the dialog nor onFinish runs when show is false or isDialogShown is true.
        if (!show || isDialogShown) return
        showAlertDialog(
            AlertDialogConfig(getString(R.string.dashboard_noBloodGlucoseHint_title), getString(R.string.dashboard_noBloodGlucoseHint_text), getString(R.string.got_it)),
            onDismiss = { onFinish() }
        )
    }

    /**
     * The environment this build runs in, a setting (development unless configured otherwise).
     */
    fun environment(): BaseApplication.Environment = BaseApplication.Environment.fromName(getString(R.string.environment))

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    /**
     * Checks that this app version is still supported. A version below the configured minimum
     * shows the update dialog; otherwise the checks have passed.
     */
    fun runStartupChecks() {
        // getLongVersionCode combines versionCode and versionCodeMajor into one Long.
        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        if (configPreferencesManager.isUpdateRequired(versionCode)) {
            isUpdating = true
            // On this path onStartupChecksPassed is not called; the dialog's dismissal carries the
            // startup on instead.
            onUpdateCheckResult(true)
        } else {
            onStartupChecksPassed()
        }
    }

    open fun onStartupChecksPassed() {}

    /**
     * An update is recommended: the dialog leads to the store; once it is closed the startup goes
     * on for a SettingsListener.
     */
    open fun onUpdateCheckResult(updateRequired: Boolean) {
        if (!updateRequired) return
        // The button opens this package's store page through a market URI. Dismissing the dialog
        // clears isUpdating and lets a SettingsListener finish startup.
        showAlertDialog(
            AlertDialogConfig(getString(R.string.update_required_title), getString(R.string.update_required_body), getString(R.string.update_required_button)),
            listener = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))) },
            onDismiss = {
                isUpdating = false
                (this as? SettingsListener)?.onStartupFinished()
            }
        )
    }
}

/**
 * An environment name that no value matches falls back to DEVELOPMENT.
 */
fun BaseApplication.Environment.Companion.fromName(name: String) =
    BaseApplication.Environment.values().firstOrNull { it.environmentName == name } ?: BaseApplication.Environment.DEVELOPMENT

fun BaseApplication.Environment.isProduction() = this == BaseApplication.Environment.PRODUCTION
