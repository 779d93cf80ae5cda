/*
 * Bootstraps the app process: it starts Koin dependency injection, sets up Sentry, hooks into
 * preference changes and activity lifecycles, starts the analytics session and wires up Bluetooth
 * state tracking. The order in onCreate matters because the injected fields resolve through Koin,
 * which must already be started. Activity callbacks lock orientation and feed Sentry tags and
 * breadcrumbs. A change to the crash-report consent preference re-initializes Sentry.
 */
package com.quanoto.glucichek

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.app.core.SentryOptionsConfigurator
import common.app.core.di.AppModules
import common.app.core.service.bluetooth.BluetoothConfigurator
import common.app.core.service.bluetooth.BluetoothStateListener
import common.app.core.service.bluetooth.BluetoothStateObserver
import io.sentry.android.core.SentryAndroid
import io.sentry.core.Breadcrumb
import io.sentry.core.Sentry
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

open class BaseApplication : Application(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each constant pairs a flavor name with an environment name. environmentName is a var on a
     * shared enum singleton, so reassigning it changes the value for every reader.
     */
    enum class Environment(val flavorName: String, var environmentName: String) {
        DEVELOPMENT("dev", "development"),
        TEST("rc", "test"),
        STAGING("qa", "staging"),
        DEMO("demo", "demo"),
        PRODUCTION("prod", "production");

        companion object
    }

    /**
     * These are resolved lazily through Koin on first access, so touching them before startKoin in
     * onCreate would fail.
     */
    private val analyticsTracker: AnalyticsTracker by inject()
    private val preferences: PreferenceStore by inject()
    private val bluetoothConfigurator: BluetoothConfigurator by inject()

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // Every activity is forced to portrait as soon as it is created, whatever its manifest
            // declares.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setActivityTag(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            addActivityBreadcrumb(activity, "started")
        }

        override fun onActivityResumed(activity: Activity) {
            addActivityBreadcrumb(activity, "resumed")
        }

        override fun onActivityPaused(activity: Activity) {
            Timber.d("onActivityPaused")
        }

        override fun onActivityStopped(activity: Activity) {
            addActivityBreadcrumb(activity, "stopped")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Timber.d("onActivitySaveInstanceState")
        }

        override fun onActivityDestroyed(activity: Activity) {
            addActivityBreadcrumb(activity, "destroyed")
        }
    }

    // region Lifecycle

    override fun onCreate() {
        super.onCreate()
        // This must run before any injected field is read, which happens from the preferences
        // listener registration onward.
        startKoin {
            androidContext(this@BaseApplication)
            modules(AppModules.modules)
        }

        // Sentry is initialized before the lifecycle callbacks are registered, so the tags and
        // breadcrumbs they add reach an initialized client.
        SentryAndroid.init(this, SentryOptionsConfigurator(this))
        preferences.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        analyticsTracker.sessionTracker.start()
        bluetoothConfigurator.run {
            // On devices without support, none of the observers, scanner or receiver below are set
            // up.
            if (!support.isSupported()) {
                Timber.w("BLE not available, BluetoothConfigurator is a no-op")
            } else {
                // The state observation is launched only once
                if (stateManager.isObserving.compareAndSet(false, true)) {
                    stateManager.scope.launch { stateManager.observeBluetoothState() }
                }
                stateManager.stateChanges.observe(BluetoothStateObserver(this))
                if (support.isEnabled()) {
                    Timber.d("Bluetooth is already enabled, start listening")
                    // The state broadcast only reports later changes, so an adapter that is
                    // already on needs the scanner started here.
                    scanner.start()
                }
                // The receiver is registered on the Application context and then given its
                // listener, which handles adapter on/off transitions.
                registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                receiver.listener = BluetoothStateListener(this)
            }
        }
    }

    /**
     * Produces, for example, "Activity com.quanoto.glucichek/.MainActivity was started".
     */
    private fun addActivityBreadcrumb(activity: Activity, state: String) {
        val builder = StringBuilder("Activity ")
        builder.append(activity.componentName.flattenToShortString())
        builder.append(" was ")
        builder.append(state)
        Sentry.addBreadcrumb(Breadcrumb(builder.toString()))
    }

    private fun setActivityTag(activity: Activity) {
        // The tag is overwritten on every activity creation, so events carry the most recently
        // created activity.
        Sentry.setTag("activity", activity.componentName.flattenToShortString())
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the consent key triggers anything, and a null key matches nothing. On a match,
        // Sentry is initialized again with a new configurator.
        when (key) {
            getString(R.string.crash_report_consent_accepted) -> SentryAndroid.init(
                this,
                SentryOptionsConfigurator(context = this)
            )
        }
    }

    // endregion

}
