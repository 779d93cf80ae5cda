/*
 * Pairing screens observe and post the LiveData fields here, while paired devices are read from
 * and written to the DeviceDao given at construction. Scan results are gathered in
 * peripherals.items and published through peripherals.discovered, and clearDiscoveredDevices
 * empties both before a new scan. Once a peripheral is connected, savePeripheral turns it into a
 * Device row. pairedDevices is the DAO's LiveData, obtained once when the ViewModel is built.
 */
package com.quanoto.glucichek.core.bleuiframework.viewmodel

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.glucose.core.data.dao.DeviceDao
import com.mobile.app.common.model.device.Device
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import com.quanoto.glucichek.core.bleuiframework.model.SelectedDevice
import com.quanoto.glucichek.core.connectivity.extensions.address
import com.quanoto.glucichek.core.connectivity.extensions.model
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.devices.DeviceType

/**
 * The pairing flow's state, shared by BLEUiFrameworkActivity and its screens, and the paired
 * devices.
 */
class BLEViewModel(private val devices: DeviceDao) : ViewModel() {

    /** The peripherals the current scan listed, in their order. */
    class DiscoveredPeripherals {
        /**
         * items is the list being built and discovered is the list observers see, so the two can
         * differ until a new list is posted.
         */
        val items = mutableListOf<Peripheral>()
        val discovered = MutableLiveData<List<Peripheral>>()
    }

    val pairedDevices: LiveData<List<Device>> = devices.getAll()
    val peripherals = DiscoveredPeripherals()
    val devicesFound = MutableLiveData<Boolean>()
    /**
     * The visibility fields hold View visibility constants and, like title and devicesFound, stay
     * null until first posted.
     */
    val scanProgressVisibility = MutableLiveData<Int>()
    val titleVisibility = MutableLiveData<Int>()
    val toolbarVisibility = MutableLiveData(View.VISIBLE)
    val title = MutableLiveData<String>()
    val isPairing = MutableLiveData(false)
    val isBackEnabled = MutableLiveData(true)

    fun clearDiscoveredDevices() {
        peripherals.items.clear()
        peripherals.discovered.value = emptyList()
    }

    fun device(address: String) = devices.getByAddress(address)

    fun saveDevice(device: Device) = devices.save(device)

    fun removeDevice(address: String) = devices.deleteByAddress(address)

    /** The peripheral just connected becomes a paired device, named as it advertises. */
    fun savePeripheral(peripheral: Peripheral) {
        // Mallya peripherals are saved as insulin injectors and every other type as a glucometer.
        // The model falls back from the advertised name prefix to SelectedDevice.model, then to
        // ACCUCHEK_GUIDE. For example, a name that matches no known prefix, with no device
        // selected, gives ACCUCHEK_GUIDE.
        val isPen = peripheral.deviceType == PeripheralType.Mallya
        devices.save(Device(
            name = peripheral.name,
            type = if (isPen) DeviceType.INSULIN_INJECTOR else DeviceType.GLUCOMETER,
            model = peripheral.model() ?: SelectedDevice.model ?: DeviceModel.ACCUCHEK_GUIDE,
            address = peripheral.address(),
            dataDevice = peripheral.serialNumber,
            peripheral = peripheral.bluetoothDevice
        ))
    }
}
