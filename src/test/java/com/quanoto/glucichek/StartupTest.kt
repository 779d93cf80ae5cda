/*
 * Checks two things that the application sets up when it starts. One is that the analytics session
 * has begun and crash reporting follows the user's consent as it is toggled. The other is that the
 * Bluetooth scanner follows the adapter's on and off broadcasts. The Bluetooth test recreates the
 * application after enabling LE support, so it reads the scanner from the application's own
 * configurator rather than building a new one.
 */
package com.quanoto.glucichek

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.app.core.service.bluetooth.BluetoothConfigurator
import common.core.app.shared.config.remote.ConfigPreferencesManager
import io.sentry.core.Sentry
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startUpStartsTheSessionAndFollowsTheCrashReportConsent() {
        // By the time the test body runs, startup has already stamped the session start; crash
        // reporting stays off because no consent has been given.
        assertNotNull(koin<AnalyticsTracker>().sessionTracker.startedAt)
        assertFalse(Sentry.isEnabled())

        // Stores a DSN in the remote-config preferences under the key named by the
        // config_sentry_dsn resource, before consent is toggled.
        app.getSharedPreferences(ConfigPreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.config_sentry_dsn), "http://public@localhost/1").apply()
        val preferences = koin<PreferenceStore>()
        // Setting consent to true or false turns crash reporting on or off at once; the assertions
        // follow each call without waiting.
        preferences.setCrashReportConsent(true)
        assertTrue(Sentry.isEnabled())
        preferences.setCrashReportConsent(false)
        assertFalse(Sentry.isEnabled())
    }

    @Test
    fun bluetoothAdapterStateReachesTheScanner() {
        // LE support and an enabled adapter must be in place before onCreate runs again, because
        // that is when the application decides to start scanning.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // Calling onCreate a second time is possible because TestApplication stops the running
        // Koin context before the base class starts a new one.
        app.onCreate()
        // the application's own configurator, resolved when it first started
        val delegate = BaseApplication::class.java.getDeclaredField("bluetoothConfigurator\$delegate").apply { isAccessible = true }
        // A `by lazy` property keeps its Lazy in a private field named after the property with a
        // $delegate suffix; reading its value reaches the configurator instance the application
        // uses.
        val scanner = ((delegate.get(app) as Lazy<*>).value as BluetoothConfigurator).scanner
        assertTrue(scanner.isRunning)

        // The scanner reacts to the adapter-state broadcast after the main looper delivers it, so
        // each change is awaited with waitUntil instead of being asserted right away.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitUntil { !scanner.isRunning }
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        waitUntil { scanner.isRunning }
    }
}
