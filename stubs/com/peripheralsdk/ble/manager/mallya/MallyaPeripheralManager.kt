/*
 * Stand-in for the BLE peripheral SDK (see PeripheralCentral): the connected pen's records.
 */
package com.peripheralsdk.ble.manager.mallya

import com.lanvotor.accuchek.sync.main.peripheralManager.model.MallyaError
import com.peripheralsdk.ble.device.Peripheral

/** One injection the pen recorded; cartridgeChanged marks the first after a cartridge change. */
data class Injection(val id: String, val date: Long, val units: Double, val priming: Boolean = false, val cartridgeChanged: Boolean = false)

class MallyaPeripheralManager(val peripheral: Peripheral) {

    /** The pen's injections, or the error it reports; a pen no longer connected is DeviceIsDisconnected. */
    fun readInjections(onRead: (List<Injection>) -> Unit, onError: (MallyaError) -> Unit) {
        val error = if (peripheral.connected) peripheral.error else MallyaError.ConnectionError.DeviceIsDisconnected
        if (error != null) onError(error) else onRead(peripheral.injections.toList())
    }
}
