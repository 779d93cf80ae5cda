/*
 * Robolectric tests of the dashboard: bottom tabs that keep their own back stacks, the add menu,
 * the insulin cartridge popup raised by InsulinSyncRepository, the "navigate" extra and the
 * first-launch path through consent and tutorial. Every launch and tab switch is followed by half
 * a second of main-looper idling so fragment transactions and posted work settle before
 * assertions. The visible screen is read two fragment managers deep through the tab's own host.
 * The device DAO, the sync repository, the view model and the preferences are shared through Koin,
 * so a test sets them up before launching the dashboard.
 */
package com.quanoto.glucichek.feature.dashboard

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import app.shared.base.core.data.provider.DatabaseProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mobile.app.common.data.device.sync.InsulinSyncRepository
import com.mobile.app.common.model.device.Device
import com.mobile.app.main.core.DashboardViewModel
import com.peripheralsdk.ble.PeripheralCentral
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import com.peripheralsdk.ble.manager.mallya.Injection
import com.quanoto.glucichek.R
import com.quanoto.glucichek.alertDialog
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.devices.DeviceType
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseFragment
import com.quanoto.glucichek.feature.carbs.CarbsFragment
import com.quanoto.glucichek.feature.home.HomeFragment
import com.quanoto.glucichek.feature.settings.view.GuidesFragment
import com.quanoto.glucichek.feature.settings.view.MallyaGuidesFragment
import com.quanoto.glucichek.feature.settings.view.MeasurementSettingsFragment
import com.quanoto.glucichek.feature.settings.view.SettingsFragment
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.launch
import com.quanoto.glucichek.nextStartedActivity
import com.quanoto.glucichek.screenOf
import com.quanoto.glucichek.waitUntil
import common.core.app.shared.config.remote.ConfigPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * The application context supplies the Bluetooth service, the shared preferences and the
     * package manager used below.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val devices by lazy { koin<DatabaseProvider>().userDatabase.deviceDao() }
    /**
     * A fixed injector pen. Its name, serial and address reappear in the popup text "Mallya 02
     * (SN02)" and in the extras checked later.
     */
    private val pen = Device(name = "Mallya 02", type = DeviceType.INSULIN_INJECTOR, model = DeviceModel.MALLYA,
        address = "00:11:22:33:44:02", dataDevice = "SN02", injectorInsulinId = "lispro")

    /**
     * Runs main-looper tasks posted with delays of up to 500 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun launchIdle(intent: Intent) = launch(intent).also { idle() }

    /**
     * navigate is always put, even when null, and extras can add more parameters to the same
     * intent.
     */
    private fun dashboardIntent(navigate: String?, extras: Intent.() -> Unit) =
        Intent("com.quanoto.glucichek.action.dashboard").putExtra("navigate", navigate).apply(extras)

    private fun dashboard(navigate: String? = null, extras: Intent.() -> Unit = {}) =
        launchIdle(dashboardIntent(navigate, extras)) as DashboardActivity

    /**
     * The activity's primary navigation fragment is the tab host, and that host's own primary
     * navigation fragment is the screen currently shown in the tab; !! fails when no host is set.
     */
    private val DashboardActivity.shown get() = supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment

    private fun DashboardActivity.select(tab: Int) {
        // Setting selectedItemId behaves like tapping the tab, including reselecting the tab that
        // is already selected.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        idle()
    }

    @Test
    fun tabsSwitchKeepTheirBackStacksAndReselectingPopsToTheStart() {
        val activity = dashboard()
        assertTrue(activity.shown is HomeFragment)
        activity.select(R.id.menu_settings)
        (activity.shown as SettingsFragment).onItemClick(3)
        idle()
        assertTrue(activity.shown is GuidesFragment)
        activity.select(R.id.menu_carbs)
        assertTrue(activity.shown is CarbsFragment)
        activity.select(R.id.menu_blood_glucose)
        assertTrue(activity.shown is BloodGlucoseFragment)
        // Coming back to settings restores its back stack, showing Guides. Selecting the tab again
        // while it is selected pops back to SettingsFragment.
        activity.select(R.id.menu_settings)
        assertTrue(activity.shown is GuidesFragment)
        activity.select(R.id.menu_settings)
        assertTrue(activity.shown is SettingsFragment)
        activity.select(R.id.menu_home)
        assertTrue(activity.shown is HomeFragment)
        activity.findViewById<View>(R.id.fabAdd).performClick()
        // With mallya mode off, the mocked insulin entry stays hidden when the menu opens.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fabMockedInsulin).visibility)
    }

    @Test
    fun theAddMenuOpensEachEntryScreenWithTheMockedPenInjectionInMallyaMode() {
        // Mallya mode is switched on by storing "true" under the config key in the remote config
        // preferences before the dashboard starts.
        app.getSharedPreferences(ConfigPreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(app.getString(R.string.config_mallya_mode), "true").apply()
        val activity = dashboard()
        mapOf(
            R.id.fabMockedInsulin to "insulin.views.MockedInsulinActivity", R.id.fabInsulin to "insulin.views.InsulinActivity",
            R.id.fabBg to "bgresult.BgResultActivity", R.id.fabFood to "meal.MealActivity"
        ).forEach { (entry, screen) ->
            activity.findViewById<View>(R.id.fabAdd).performClick()
            // isShown checks that the entry and all of its parents are visible. The menu is opened
            // again before each entry.
            assertTrue(activity.findViewById<View>(entry).isShown)
            activity.findViewById<View>(entry).performClick()
            // screenOf gives the started screen's class name, which is compared with the expected
            // class under the feature package.
            assertEquals("com.quanoto.glucichek.feature.$screen", screenOf(nextStartedActivity()))
        }
    }

    @Test
    fun theInsulinChangePopupsButtonsContinueChangeTheInsulinOrPauseTheSync() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // Bluetooth is switched on and the pen is saved so the sync repository works with a known
        // device.
        shadowOf(adapter).setEnabled(true)
        devices.save(pen)
        val sync = koin<InsulinSyncRepository>().apply { start() }
        // Marking the no-glucose hint as already shown leaves the insulin popup as the dialog to
        // expect.
        koin<DashboardViewModel>().isNoBloodGlucoseHintShown = true
        val activity = dashboard()
        activity.select(R.id.menu_carbs)
        // Each answer posts a fresh change event for the pen, checks the popup text, presses one
        // button and expects the event to be cleared to null, so the next answer starts from a new
        // popup.
        fun answer(button: Int) {
            sync.insulinChangeDetected.value = InsulinSyncRepository.InsulinChangeDetected(pen)
            idle()
            assertTrue(activity.alertDialog().config!!.text.contains("Mallya 02 (SN02) has a new cartridge. Is it still Insulin lispro?"))
            (activity.alertDialog().dialog as AlertDialog).getButton(button).performClick()
            idle()
            assertNull(sync.insulinChangeDetected.value)
        }
        // Continue moves the dashboard to the Home tab.
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.shown is HomeFragment)
        // Changing the insulin opens the device settings screen on its mallya settings page for
        // this pen's address.
        answer(AlertDialog.BUTTON_NEGATIVE)
        val settings = nextStartedActivity()
        assertTrue(screenOf(settings).endsWith("BLEUiFrameworkActivity"))
        assertEquals("settings-mallya-settings", settings.getStringExtra("navigate"))
        assertEquals(pen.address, settings.getStringExtra("com.quanoto.glucichek.param.pen_address_id"))

        // After the neutral button, an injection seen on the placed peripheral is not stored; it
        // appears only once sync.start() runs again.
        answer(AlertDialog.BUTTON_NEUTRAL)
        koin<PeripheralCentral>().place(Peripheral(pen.name, PeripheralType.Mallya, adapter.getRemoteDevice(pen.address), "SN02")
            .also { it.injections += Injection("injection-1", 1_700_000_000_000, 4.5) })
        idle()
        val events = koin<DatabaseProvider>().userDatabase.eventDao()
        assertNull(events.getInsulinByInjection("injection-1"))
        sync.start()
        waitUntil { events.getInsulinByInjection("injection-1") != null }
    }

    /** A dashboard that the user leaves and comes back to, as the app's background and return run it. */
    private fun returnedTo(navigate: String, extras: Intent.() -> Unit = {}, meanwhile: (DashboardActivity) -> Unit): DashboardActivity {
        // The same controller is kept so pause, stop, restart and resume act on one instance.
        // meanwhile runs after the first start and before the activity goes to the background.
        val controller = Robolectric.buildActivity(DashboardActivity::class.java, dashboardIntent(navigate, extras)).setup()
        idle()
        meanwhile(controller.get())
        controller.pause().stop().restart().resume()
        idle()
        return controller.get()
    }

    @Test
    fun navigateExtrasSelectSettingsAndLeadOnToTheirScreens() {
        // The user leaves settings for Home before going to the background. On return Home is
        // still shown, so the navigate extra is not applied again on resume.
        val left = returnedTo("settings") {
            assertTrue(it.shown is SettingsFragment)
            it.select(R.id.menu_home)
        }
        assertTrue(left.shown is HomeFragment)
        assertTrue(dashboard("measurement_settings").shown is MeasurementSettingsFragment)
        assertTrue(dashboard("settings-mallya-guides").shown is MallyaGuidesFragment)
        // pair_your_device lands on settings and also starts the device screen, passing the device
        // model on.
        assertTrue(dashboard("pair_your_device") { putExtra("com.quanoto.glucichek.param.device_model", "MALLYA") }.shown is SettingsFragment)
        val devicesScreen = nextStartedActivity()
        assertTrue(screenOf(devicesScreen).endsWith("BLEUiFrameworkActivity"))
        assertEquals("MALLYA", devicesScreen.getStringExtra("com.quanoto.glucichek.param.device_model"))

        devices.save(pen)
        // While the dashboard first runs, the change_device_insulin extra removes the pen's device
        // row. The row saved again in meanwhile is still there after the return, so resuming does
        // not handle the extra a second time.
        returnedTo("change_device_insulin", {
            putExtra("com.quanoto.glucichek.param.pen_address_id", pen.address)
            putExtra("com.quanoto.glucichek.param.device_mounting_id", 0)
        }) {
            assertNull(devices.getByAddress(pen.address))
            devices.save(pen)
        }
        assertNotNull(devices.getByAddress(pen.address))
    }

    @Test
    fun firstLaunchLeadsThroughConsentAndTutorialToTheDashboardAndItsHint() {
        // Each step launches the screen from the intent the previous one started: launcher, then
        // consent, then tutorial, then dashboard.
        launchIdle(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val consent = launchIdle(nextStartedActivity())
        // Both switches must be on before continue moves on.
        listOf(R.id.terms_of_use_switch, R.id.privacy_policy_switch).forEach { consent.findViewById<CompoundButton>(it).isChecked = true }
        consent.findViewById<View>(R.id.consent_continue_button).performClick()
        launchIdle(nextStartedActivity()).findViewById<View>(R.id.tutorial_skip_btn).performClick()
        val activity = launchIdle(nextStartedActivity()) as DashboardActivity
        assertTrue(activity.shown is HomeFragment)
        // On a first start the dashboard shows the no-glucose hint, and confirming it records the
        // hint as shown in the view model.
        assertEquals("No blood glucose yet", activity.alertDialog().config!!.title)
        (activity.alertDialog().dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(koin<DashboardViewModel>().isNoBloodGlucoseHintShown)
    }
}
