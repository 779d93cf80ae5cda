/*
 * Builds the simple screens of the BLE pairing flow in code on one shared layout, and hands each
 * user choice to the hosting activity. BleFragment supplies helpers that fill the title, text, row
 * container and two buttons. It also reaches the activity-scoped BLEViewModel for paired devices,
 * device lookups and saves. Each screen declares a Listener that the activity must implement. The
 * device address travels in the arguments under ARG_DEVICE_ADDRESS, except in DeviceSetupFragment,
 * which reads SelectedDevice.
 */
package com.quanoto.glucichek.core.bleuiframework.view.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.mobile.app.common.model.device.Device
import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.bleuiframework.data.DocumentationLoader
import com.quanoto.glucichek.core.bleuiframework.model.DeviceError
import com.quanoto.glucichek.core.bleuiframework.model.DeviceGuide
import com.quanoto.glucichek.core.bleuiframework.model.DocumentationType
import com.quanoto.glucichek.core.bleuiframework.model.MallyaSettingsMode
import com.quanoto.glucichek.core.bleuiframework.model.SelectedDevice
import com.quanoto.glucichek.core.bleuiframework.viewmodel.BLEViewModel
import com.quanoto.glucichek.core.data.model.MallyaInsulin
import com.quanoto.glucichek.core.devices.DeviceType
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Argument key holding the device address that BleFragment.address reads.
 */
const val ARG_DEVICE_ADDRESS = "ARG_DEVICE_ADDRESS"

/**
 * The pairing flow's simpler screens (layout ble_fragment): a title, a text, rows and up to two
 * buttons. The hosting activity implements the screens' listeners.
 */
abstract class BleFragment : Fragment(R.layout.ble_fragment) {

    /**
     * Scoped to the activity, so all screens of the flow share one instance.
     */
    protected val ble: BLEViewModel by sharedViewModel()
    /**
     * Looked up on each access, so it works only while the fragment's view exists.
     */
    protected val content: LinearLayout get() = requireView().findViewById(R.id.ble_fragment_content)
    /**
     * Throws if the arguments or the address are missing.
     */
    protected val address get() = requireArguments().getString(ARG_DEVICE_ADDRESS)!!

    /**
     * Throws ClassCastException when the activity does not implement T.
     */
    protected inline fun <reified T> listener() = requireActivity() as T

    /**
     * A null text leaves the text view empty.
     */
    protected fun texts(title: CharSequence, text: CharSequence? = null) {
        requireView().findViewById<TextView>(R.id.ble_fragment_title).text = title
        requireView().findViewById<TextView>(R.id.ble_fragment_text).text = text
    }

    /**
     * Rows are plain TextViews with 24 pixels of vertical padding. Without onClick, no click
     * listener is set.
     */
    protected fun row(text: CharSequence, onClick: (() -> Unit)? = null) = content.addView(TextView(requireContext()).apply {
        this.text = text
        setPadding(0, 24, 0, 24)
        onClick?.let { setOnClickListener { it() } }
    })

    /**
     * Makes the chosen button visible, sets its label from a string resource and replaces any
     * earlier click listener. A button the screen never passes here keeps the state the layout
     * gives it.
     */
    protected fun button(primary: Boolean, label: Int, onClick: () -> Unit) =
        requireView().findViewById<Button>(if (primary) R.id.ble_fragment_primary else R.id.ble_fragment_secondary).run {
            visibility = View.VISIBLE
            setText(label)
            setOnClickListener { onClick() }
        }
}

/** The start screen: the paired devices, a pen leading to its settings, a meter to its unpairing. */
class ManageDevicesFragment : BleFragment() {
    interface Listener {
        fun navigateToDevicePicker()
        fun onDeviceSelected(device: Device)
        fun onDeviceSettingsRequested(device: Device)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listener = listener<Listener>()
        texts(getString(R.string.bleConnection_manageDevices_title))
        // Each emission rebuilds the rows from scratch, so rows never pile up across updates.
        ble.pairedDevices.observe(viewLifecycleOwner) { devices ->
            content.removeAllViews()
            if (devices.isEmpty()) row(getString(R.string.bleConnection_manageDevices_empty))
            devices.forEach {
                // A pen (INSULIN_INJECTOR) opens its settings; any other device goes to
                // onDeviceSelected.
                row(it.name) { if (it.type == DeviceType.INSULIN_INJECTOR) listener.onDeviceSettingsRequested(it) else listener.onDeviceSelected(it) }
            }
        }
        button(true, R.string.bleConnection_button_addDevice) { listener.navigateToDevicePicker() }
    }
}

class DevicePickerFragment : BleFragment() {
    interface Listener {
        fun openDeviceDocumentation(documentationType: DocumentationType, isPairingNewDevice: Boolean, deviceAddress: String)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view's lifecycle, so loading is cancelled if the view is destroyed. The rows
        // are added only after the asset has been parsed on the IO dispatcher.
        viewLifecycleOwner.lifecycleScope.launch {
            DocumentationLoader(requireContext()).loadDocumentationTypes().forEach {
                // A model picked here always starts a new pairing, with no address yet, hence the
                // empty string.
                row(it.name) { listener<Listener>().openDeviceDocumentation(it, true, "") }
            }
        }
    }
}

/** The steps to pair a model, or to unpair a device. */
class DeviceDocumentationFragment : BleFragment() {
    interface Listener {
        fun launchPairingFragment()
        fun onUnpairRequested(deviceAddress: String?)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        // Throws if the caller did not pass the documentation type.
        val type = arguments.getParcelable<DocumentationType>("DEVICE_TYPE_EXTRA")!!
        // A missing flag reads as false, which shows the unpairing steps and button.
        val isPairing = arguments.getBoolean("CONTINUE_BUTTON_EXTRA")
        // pairingGuide or unpairingGuide throws when the guide is missing. A Tutorial guide gives
        // null here, and the screen then shows no steps.
        val guide = (if (isPairing) type.pairingGuide() else type.unpairingGuide()) as? DeviceGuide.Documentation
        // Steps are numbered from 1, so ["Turn on", "Press"] becomes "1. Turn on" and "2. Press".
        guide?.steps?.forEachIndexed { index, step -> row("${index + 1}. $step") }
        val listener = listener<Listener>()
        if (isPairing) {
            button(true, R.string.bleConnection_button_continue) { listener.launchPairingFragment() }
        } else {
            // The address is read when the button is tapped and may be null.
            button(true, R.string.bleConnection_button_unpair) { listener.onUnpairRequested(arguments.getString("DEVICE_ADDRESS_EXTRA")) }
        }
    }
}

class PairingProgressFragment : BleFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        texts(getString(R.string.bleConnection_pairing_progress))
        // A ProgressBar built in code with no style shows the default indeterminate spinner.
        content.addView(ProgressBar(requireContext()))
    }
}

/** A meter just paired: the user names it, or skips. */
class DeviceSetupFragment(private val listener: Listener) : BleFragment() {
    interface Listener {
        fun onDeviceSaved(deviceAddress: String, inPairingProcess: Boolean, isSaved: Boolean)
        fun onFinishSetup()
        fun onGoToDashboard()
        fun navigateToAddDevice()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The SDK identifies a peripheral by its address
        val address = SelectedDevice.identifier!!
        // Both lookups throw if SelectedDevice.identifier was not set or the view model does not
        // know that device.
        val device = ble.device(address)!!
        texts(getString(R.string.bleConnection_setup_title), getString(R.string.bleConnection_setup_name))
        // Prefilled with the current name, so saving without edits keeps it.
        val name = EditText(requireContext()).apply { setText(device.name) }
        content.addView(name)
        button(true, R.string.bleConnection_button_save) {
            // Saves a copy with only the name changed, then reports isSaved true. Skip reports
            // false and saves nothing.
            ble.saveDevice(device.copy(name = name.text.toString()))
            listener.onDeviceSaved(address, true, true)
        }
        button(false, R.string.bleConnection_button_skip) { listener.onDeviceSaved(address, true, false) }
    }
}

class SetupCompleteFragment : BleFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title is formatted with the device's name, or with null when the view model has no
        // such device.
        texts(getString(R.string.bleConnection_setupComplete_title, ble.device(address)?.name))
        // Relies on the activity also implementing DeviceSetupFragment.Listener.
        button(true, R.string.bleConnection_button_finish) { listener<DeviceSetupFragment.Listener>().onFinishSetup() }
    }
}

/** A device paired whose setup was skipped. */
class DeviceConnectedFragment : BleFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listener = listener<DeviceSetupFragment.Listener>()
        texts(getString(R.string.bleConnection_connected_title, ble.device(address)?.name))
        button(true, R.string.bleConnection_button_dashboard) { listener.onGoToDashboard() }
        button(false, R.string.bleConnection_button_pairAnother) { listener.navigateToAddDevice() }
    }
}

class MallyaSetupFragment : BleFragment() {
    interface Listener {
        fun onMallyaPaired(deviceAddress: String)
        fun onExitRequested()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listener = listener<Listener>()
        // Null when the device is unknown, and the serial string is then formatted with null.
        val serialNumber = ble.device(address)?.let { Device.serialNumberOf(it) }
        texts(getString(R.string.bleConnection_mallyaSetup_title), getString(R.string.bleConnection_details_serial, serialNumber))
        button(true, R.string.bleConnection_button_continue) { listener.onMallyaPaired(address) }
        button(false, R.string.close) { listener.onExitRequested() }
    }
}

/** The pen's insulin. Saving after pairing leads to the dashboard. */
class MallyaSettingsFragment : BleFragment() {
    interface Listener {
        fun onSettingsDone(closeActivity: Boolean)
        fun navigateToDashboard()
    }

    companion object {
        /** A mounting id is given when the settings were opened on their own, so done closes them. */
        fun newInstance(deviceAddress: String, mode: MallyaSettingsMode, mountingId: Int?) = MallyaSettingsFragment().apply {
            // The mode enum is stored as a Serializable. A null mounting id is stored as a null
            // value, which get("ARG_MOUNTING_ID") returns as null.
            arguments = bundleOf(ARG_DEVICE_ADDRESS to deviceAddress, "ARG_MODE" to mode, "ARG_MOUNTING_ID" to mountingId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An unknown device leaves the screen blank, with no texts or buttons set.
        val device = ble.device(address) ?: return
        texts(device.name, getString(R.string.bleConnection_mallyaSettings_insulin))
        val insulins = RadioGroup(requireContext())
        MallyaInsulin.all.forEachIndexed { index, insulin ->
            insulins.addView(RadioButton(requireContext()).apply {
                // Ids start at 1 so that the index is id - 1. The group's -1 for "nothing checked"
                // then maps to -2, which getOrNull turns into a null insulin.
                id = index + 1
                text = insulin.name
                // Pre-checks the insulin already mounted on the pen, if any.
                isChecked = insulin == device.mounting?.insulin
            })
        }
        content.addView(insulins)
        button(true, R.string.bleConnection_button_save) {
            // For example, the third radio button has id 3, so index 2 of MallyaInsulin.all is
            // saved. With nothing checked, the insulin id is cleared to null.
            ble.saveDevice(device.copy(injectorInsulinId = MallyaInsulin.all.getOrNull(insulins.checkedRadioButtonId - 1)?.id))
            val listener = listener<Listener>()
            // A missing ARG_MODE reads as null and takes the same branch as Default.
            if (requireArguments().getSerializable("ARG_MODE") == MallyaSettingsMode.Creation) {
                listener.navigateToDashboard()
            } else {
                listener.onSettingsDone(requireArguments().get("ARG_MOUNTING_ID") != null)
            }
        }
        button(false, R.string.bleConnection_button_details) {
            // id is this fragment's container, so the details replace the settings there and Back
            // returns to them.
            parentFragmentManager.beginTransaction()
                .replace(id, DeviceDetailsFragment().apply { arguments = bundleOf(ARG_DEVICE_ADDRESS to address) })
                .addToBackStack(DeviceDetailsFragment::class.java.simpleName)
                .commit()
        }
    }
}

class DeviceDetailsFragment : BleFragment() {
    interface Listener {
        fun onUnpairRequested(deviceAddress: String?)
        fun openMallyaSettings(deviceAddress: String)
    }

    /**
     * Public read of the argument address, for code that holds this fragment.
     */
    val deviceAddress get() = address

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listener = listener<Listener>()
        val device = ble.device(address)
        // Uses the address as the title when the view model has no such device.
        texts(device?.name ?: address)
        row(getString(R.string.bleConnection_details_serial, device?.let { Device.serialNumberOf(it) }))
        row(getString(R.string.bleConnection_details_address, address))
        button(true, R.string.bleConnection_button_unpair) { listener.onUnpairRequested(address) }
        // The secondary button, labelled OK, opens the pen settings for this address.
        button(false, R.string.ok) { listener.openMallyaSettings(address) }
    }
}

/** Try again goes back to the scan, which starts anew. */
class DeviceErrorFragment : BleFragment() {
    companion object {
        fun newInstance(error: DeviceError) = DeviceErrorFragment().apply { arguments = bundleOf("ARG_ERROR" to error) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws unless ARG_ERROR holds a DeviceError, as newInstance puts there.
        val error = requireArguments().getSerializable("ARG_ERROR") as DeviceError
        texts(getString(error.title), getString(error.text))
        button(true, R.string.bleConnection_button_tryAgain) { parentFragmentManager.popBackStack() }
        // Close goes through PairingFragment.Listener, so the activity must implement that too.
        button(false, R.string.close) { listener<PairingFragment.Listener>().onCloseRequested() }
    }
}
