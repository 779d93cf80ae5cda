/*
 * Wraps PeripheralCentral for pairing: it runs one scan at a time and makes connections whose
 * outcome goes to a single ScanListener. setListener must be called before startScan or connect,
 * which otherwise do nothing.
 */
package com.quanoto.glucichek.core.connectivity.scan

import com.peripheralsdk.ble.ConnectionFailure
import com.peripheralsdk.ble.PeripheralCentral
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import com.peripheralsdk.ble.manager.mallya.MallyaPeripheralManager
import com.quanoto.glucichek.core.devices.DeviceType

interface ScanListener {
    fun onScanStarted()

    /** The scan is over: its window ended (whatever it found) or it could not run. */
    fun onScanFailed(connectionFailure: ConnectionFailure)
    fun onPeripheralDiscovered(peripheral: Peripheral)
    fun onGlucometerConnected(peripheral: Peripheral)
    fun onMallyaConnected(peripheralManager: MallyaPeripheralManager)
    fun onConnectionFailed(peripheral: Peripheral, connectionFailure: ConnectionFailure)
}

/**
 * The pairing scan: looks for one type of device for SCAN_WINDOW_MS and connects the one picked,
 * telling its listener.
 */
class PeripheralScanner(private val central: PeripheralCentral) {

    private var listener: ScanListener? = null
    private var scan: PeripheralCentral.Scan? = null

    fun setListener(listener: ScanListener) {
        this.listener = listener
    }

    fun startScan(deviceType: DeviceType) {
        val listener = listener ?: return
        // Stopping first keeps one scan at a time, and a repeated call restarts the window.
        stopScan()
        listener.onScanStarted()
        val type = if (deviceType == DeviceType.INSULIN_INJECTOR) PeripheralType.Mallya else PeripheralType.Glucometer
        // The callbacks are bound to the listener set at this moment, so a later setListener does
        // not redirect a running scan.
        scan = central.scan(type, SCAN_WINDOW_MS, listener::onPeripheralDiscovered, listener::onScanFailed)
    }

    fun stopScan() {
        scan?.stop()
        // Clearing the field makes a second stopScan do nothing.
        scan = null
    }

    fun connect(peripheral: Peripheral) {
        val listener = listener ?: return
        central.connect(peripheral, {
            // Each Mallya connection gets a new MallyaPeripheralManager, and any other type is
            // reported as a glucometer.
            if (it.deviceType == PeripheralType.Mallya) listener.onMallyaConnected(MallyaPeripheralManager(it))
            else listener.onGlucometerConnected(it)
        }) { listener.onConnectionFailed(peripheral, it) }
    }

    companion object {
        const val SCAN_WINDOW_MS = 10_000L
    }
}
