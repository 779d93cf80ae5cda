/*
 * Exercises the Bluetooth device screens end to end through BLEUiFrameworkActivity, using the
 * Bluetooth adapter and permissions of Robolectric's shadows. Peripherals are placed with the
 * PeripheralCentral resolved from Koin, so the app's scanner can find them. Results are checked in
 * the user database and in the intents the screens start. Tests find views by their exact text and
 * click them, then advance the main looper by virtual time. The scenarios cover scan timeouts,
 * refused permissions, Bluetooth turned off, pairing, setup and syncing, unpairing, the pen guides
 * and the documentation deserializer.
 */
package com.quanoto.glucichek.core.bleuiframework

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.shared.base.core.data.provider.DatabaseProvider
import com.mobile.app.common.data.device.sync.InsulinSyncRepository
import com.mobile.app.common.model.device.Device
import com.peripheralsdk.ble.PeripheralCentral
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import com.peripheralsdk.ble.manager.mallya.Injection
import com.quanoto.glucichek.alertDialog
import com.quanoto.glucichek.core.bleuiframework.data.DocumentationLoader
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentation
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import com.quanoto.glucichek.core.bleuiframework.model.DeviceGuide
import com.quanoto.glucichek.core.bleuiframework.model.MallyaSettingsMode
import com.quanoto.glucichek.core.bleuiframework.view.ui.activities.BLEUiFrameworkActivity
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceDocumentationFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceErrorFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.ManageDevicesFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.MallyaSettingsFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.PairingFragment
import com.quanoto.glucichek.core.connectivity.scan.PeripheralScanner
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.devices.DeviceType
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.launch
import com.quanoto.glucichek.nextStartedActivity
import com.quanoto.glucichek.waitUntil
import common.app.core.service.bluetooth.BluetoothConfigurator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DevicesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks the system service for the adapter afresh.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * Lazy, so Koin is queried only when a test first uses these, from the application that test
     * runs against.
     */
    private val central by lazy { koin<PeripheralCentral>() }
    private val database by lazy { koin<DatabaseProvider>().userDatabase }
    private val bluetoothPermissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    @Before
    fun setUp() {
        // Every test starts with the adapter on and the scan and connect permissions granted;
        // individual tests undo either one themselves.
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(*bluetoothPermissions)
    }

    /**
     * The serial number is "SN" followed by the address, which the saved device's serial is later
     * compared against. Placing the peripheral with the central makes it visible to scans.
     */
    private fun place(name: String, type: PeripheralType, address: String) =
        Peripheral(name, type, adapter.getRemoteDevice(address), "SN$address").also { central.place(it) }

    /**
     * Without a model the activity opens without the device-model extra; with one, that extra is
     * set. The half-second idle after setup lets the first fragment appear and any scan begin.
     */
    private fun open(model: String? = null): ActivityController<BLEUiFrameworkActivity> {
        val intent = Intent(app, BLEUiFrameworkActivity::class.java)
        model?.let { intent.putExtra("com.quanoto.glucichek.param.device_model", it) }
        return Robolectric.buildActivity(BLEUiFrameworkActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Takes a String? model, so it does not clash with the imported launch(Intent) used by the
     * guide test; the call is chosen by argument type.
     */
    private fun launch(model: String? = null) = open(model).get()

    /**
     * Advances the main looper's virtual clock by millis, running every task that falls due along
     * the way.
     */
    private fun idle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private val BLEUiFrameworkActivity.screen get() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Depth-first search in child order that returns the first view whose whole text equals the
     * given text.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /**
     * Waits for the text to appear, clicks the first view carrying it, then idles half a second so
     * the click's effects can run.
     */
    private fun Activity.click(text: String) {
        waitUntil { window.decorView.withText(text) != null }
        window.decorView.withText(text)!!.performClick()
        idle()
    }

    @Test
    fun withNothingAroundTheScanEndsInTheModelsNotFoundError() {
        val activity = launch("ACCUCHEK_GUIDE")
        // With nothing placed, advancing one virtual second past the scan window lets the scan
        // time out and show the error screen.
        idle(PeripheralScanner.SCAN_WINDOW_MS + 1_000)
        assertTrue(activity.screen is DeviceErrorFragment)
        assertNotNull(activity.window.decorView.withText("No meter found"))
    }

    @Test
    fun permissionsRefusedThenGrantedInTheSystemSettingsLetTheScanFindTheMeter() {
        shadowOf(app).denyPermissions(*bluetoothPermissions)
        val meter = place("Accu-Chek Guide 04", PeripheralType.Glucometer, "00:11:22:33:44:04")
        val screen = open("ACCUCHEK_GUIDE")
        val activity = screen.get()
        // With the permissions denied, the activity first shows a rationale dialog whose positive
        // button is labelled Continue.
        val rationaleContinue = (activity.alertDialog().dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Continue", rationaleContinue.text.toString())
        rationaleContinue.performClick()
        // Delivers a refusal for both permissions; -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(99, arrayOf(*bluetoothPermissions), intArrayOf(-1, -1))
        // The first started activity is the system permission request from the rationale, and the
        // second is the app-details settings screen opened after the refusal.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStartedActivity().action)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity().action)
        shadowOf(app).grantPermissions(*bluetoothPermissions)
        // Cycling pause, stop, restart and resume imitates returning from the settings screen,
        // after which the now-granted scan lists the meter.
        screen.pause().stop().restart().resume()
        idle()
        assertEquals(listOf(meter), (activity.screen as PairingFragment).viewModel.adapter.items)
    }

    @Test
    fun bluetoothOffShowsItsDialog() {
        // The adapter is turned off before launch, so the activity opens with the Bluetooth-off
        // dialog.
        shadowOf(adapter).setEnabled(false)
        val activity = launch("MALLYA")
        val dialog = activity.alertDialog()
        assertEquals("Bluetooth is off", dialog.config!!.title)
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPlacedMeterIsListedPairedSetUpSavedAndManaged() {
        val meter = place("Accu-Chek Guide 01", PeripheralType.Glucometer, "00:11:22:33:44:01")
        val screen = open("ACCUCHEK_GUIDE")
        val activity = screen.get()
        // The pairing list holds exactly the one placed meter.
        assertEquals(listOf(meter), (activity.screen as PairingFragment).viewModel.adapter.items)
        activity.click("Accu-Chek Guide 01")
        // Turning the phone keeps the setup screen
        screen.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The setup screen's name field is prefilled with the peripheral's name; the cast assumes
        // the first view carrying that text is an EditText.
        activity.window.decorView.withText("Accu-Chek Guide 01").let { (it as EditText).setText("Kitchen meter") }
        activity.click("Save")
        activity.click("Finish")
        assertEquals("com.quanoto.glucichek.action.dashboard", nextStartedActivity().action)
        // The saved row keeps the edited name, the "SN"-prefixed serial and the same Bluetooth
        // device that was placed.
        val device = database.deviceDao().getByAddress("00:11:22:33:44:01")!!
        assertEquals(listOf("Kitchen meter", "SN00:11:22:33:44:01"), listOf(device.name, Device.serialNumberOf(device)))
        assertEquals(meter.bluetoothDevice, device.peripheral)
        // Each round launches a new list screen with no model, until one shows the saved name.
        waitUntil { launch().window.decorView.withText("Kitchen meter") != null }
    }

    @Test
    fun aPlacedPenPairsOpensItsSettingsInCreationModeAndSyncsItsInjections() {
        val pen = place("Mallya 02", PeripheralType.Mallya, "00:11:22:33:44:02")
        // The pen carries a pending injection before pairing; pairing syncs it into the event
        // table.
        pen.injections += Injection("injection-1", 1_700_000_000_000, 4.5)
        // The application's scanner is started explicitly before the screen opens.
        koin<BluetoothConfigurator>().scanner.start()
        val activity = launch("MALLYA")
        activity.click("Mallya 02")
        val events = database.eventDao()
        // The sync runs in the background, so the test waits for the injection's row before
        // reading its value.
        waitUntil { events.getInsulinByInjection("injection-1") != null }
        assertEquals(4.5, events.getInsulinByInjection("injection-1")!!.value, 0.0)
        activity.click("Continue")
        val settings = activity.screen as MallyaSettingsFragment
        // Setup of a newly paired pen opens its settings in Creation mode, which is passed through
        // the ARG_MODE argument.
        assertEquals(MallyaSettingsMode.Creation, settings.requireArguments().getSerializable("ARG_MODE"))
        activity.click("Insulin lispro")
        activity.click("Save")
        assertEquals("com.quanoto.glucichek.action.dashboard", nextStartedActivity().action)
        // Saving stores the chosen insulin's id on the device row.
        assertEquals("lispro", database.deviceDao().getByAddress("00:11:22:33:44:02")!!.injectorInsulinId)

        // Back in range after a cartridge change: the scanner finds the pen again
        pen.injections += Injection("injection-2", 1_700_000_100_000, 2.0, cartridgeChanged = true)
        // Removing the pen and placing it again makes the scanner see it return.
        central.remove(pen)
        central.place(pen)
        val sync = koin<InsulinSyncRepository>()
        // A new injection that marks a cartridge change raises insulinChangeDetected for the
        // device, carrying its mounted insulin. The injection is stored under that insulin's id.
        waitUntil { sync.insulinChangeDetected.value != null }
        assertEquals("Insulin lispro", sync.insulinChangeDetected.value!!.device.mounting!!.insulin!!.name)
        assertEquals("lispro", events.getInsulinByInjection("injection-2")!!.injectorInsulinId)
    }

    @Test
    fun unpairRemovesTheDevice() {
        val devices = database.deviceDao()
        // A saved device with no placed peripheral still appears in the list opened without a
        // model.
        devices.save(Device(name = "Office meter", type = DeviceType.GLUCOMETER, model = DeviceModel.ACCUCHEK_MOBILE, address = "00:11:22:33:44:03"))
        val activity = launch()
        activity.click("Office meter")
        assertTrue(activity.screen is DeviceDocumentationFragment)
        activity.click("Unpair")
        assertNull(devices.getByAddress("00:11:22:33:44:03"))
        // Unpairing deletes the row, then opens the system Bluetooth settings.
        assertEquals("android.settings.BLUETOOTH_SETTINGS", nextStartedActivity().action)
        activity.onBackPressedDispatcher.onBackPressed()
        // After going back, the list screen must reappear without the removed name.
        waitUntil { activity.screen is ManageDevicesFragment && activity.window.decorView.withText("Office meter") == null }
    }

    @Test
    fun theMallyaGuidesEndByOpeningTheDashboardOnPairing() {
        // Both guide actions run the same flow: two pages, then a button that opens the dashboard
        // at pairing for the pen model.
        listOf("show_mallya_pairing_guide", "show_mallya_reset_guide").forEach {
            val intent = Intent("com.quanoto.glucichek.action.$it")
            val activity = launch(intent)
            // The adapter loads its pages asynchronously; one Next click moves from the first page
            // to the last, where Got it appears.
            waitUntil { activity.findViewById<ViewPager>(R.id.tutorial_vp).adapter!!.count == 2 }
            activity.findViewById<View>(R.id.tutorial_next_btn).performClick()
            activity.click("Got it")
            val dashboard = nextStartedActivity()
            assertEquals("com.quanoto.glucichek.action.dashboard", dashboard.action)
            assertEquals("pair_your_device", dashboard.getStringExtra("navigate"))
            assertEquals("MALLYA", dashboard.getStringExtra("com.quanoto.glucichek.param.device_model"))
        }
    }

    @Test
    fun theDeserializersMapTypesAndSubjects() {
        val json = """[{"type": "steps", "subject": "unpairing", "steps": ["Tap"]}, {"type": "tutorial", "subject": "reset", "pages": []},
            {"type": "video", "subject": "pairing"}]"""
        // The array's element type is nullable because an entry of a type the deserializer does
        // not map comes back as null, like the video entry here.
        val documentation = DocumentationLoader.gson.fromJson(json, Array<DeviceDocumentation?>::class.java)
        assertEquals(DeviceGuide.Documentation(DeviceDocumentationSubject.UNPAIRING, listOf("Tap")), documentation[0])
        assertEquals(DeviceGuide.Tutorial(DeviceDocumentationSubject.RESET, emptyList()), documentation[1])
        assertNull(documentation[2])
    }
}
