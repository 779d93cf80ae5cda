/*
 * Stand-in for the BLE peripheral SDK (see PeripheralCentral): a simulated meter or pen.
 */
package com.peripheralsdk.ble.device

import android.bluetooth.BluetoothDevice
import com.lanvotor.accuchek.sync.main.peripheralManager.model.MallyaError
import com.peripheralsdk.ble.manager.mallya.Injection
import java.util.concurrent.CopyOnWriteArrayList

enum class PeripheralType { Glucometer, Mallya }

/**
 * A peripheral, advertising its name (which starts with its model's name). A pen holds its
 * injections, and reports error instead of them while it is set.
 */
class Peripheral(val name: String, val deviceType: PeripheralType, val bluetoothDevice: BluetoothDevice, val serialNumber: String) {
    /** The SDK identifies a peripheral by its Bluetooth address. */
    val identifier: String get() = bluetoothDevice.address
    val injections = CopyOnWriteArrayList<Injection>()
    var error: MallyaError? = null
    var connected = false
        internal set

    override fun toString() = "$name ($identifier)"
}
