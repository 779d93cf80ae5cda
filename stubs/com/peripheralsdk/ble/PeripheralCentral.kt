/*
 * Stand-in for the BLE peripheral SDK (a device; no registry serves it). There is no radio: the
 * peripherals in range are those placed in its simulated surroundings with place(), none by
 * default (a test or the start command places them). Callbacks arrive on the main thread.
 */
package com.peripheralsdk.ble

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import java.util.concurrent.CopyOnWriteArrayList

sealed class ConnectionFailure(val description: String) {
    object BluetoothDisabled : ConnectionFailure("Bluetooth is disabled")
    object ScanTimeout : ConnectionFailure("Scan window over")
    object OutOfRange : ConnectionFailure("Peripheral out of range")
}

class PeripheralCentral(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private val surroundings = CopyOnWriteArrayList<Peripheral>()
    private val scans = CopyOnWriteArrayList<Scan>()

    private val bluetoothEnabled
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.isEnabled == true

    /** A running scan: it reports each peripheral of its type in range, until stopped or its window is over. */
    inner class Scan(val type: PeripheralType, private val onFound: (Peripheral) -> Unit, private val onEnd: (ConnectionFailure) -> Unit) {
        fun stop() = scans.remove(this)

        internal fun end(failure: ConnectionFailure) {
            if (stop()) onEnd(failure)
        }

        internal fun report(peripheral: Peripheral) = handler.post { if (this in scans) onFound(peripheral) }
    }

    /** A peripheral comes into range; running scans of its type find it. */
    fun place(peripheral: Peripheral) {
        surroundings += peripheral
        scans.filter { it.type == peripheral.deviceType }.forEach { it.report(peripheral) }
    }

    /** A peripheral goes out of range, and its connection with it. */
    fun remove(peripheral: Peripheral) {
        surroundings -= peripheral
        peripheral.connected = false
    }

    /** Scans for peripherals of type; a null window scans until stopped. */
    fun scan(type: PeripheralType, windowMs: Long?, onFound: (Peripheral) -> Unit, onEnd: (ConnectionFailure) -> Unit): Scan {
        val scan = Scan(type, onFound, onEnd).also { scans += it }
        if (!bluetoothEnabled) {
            handler.post { scan.end(ConnectionFailure.BluetoothDisabled) }
        } else {
            surroundings.filter { it.deviceType == type }.forEach(scan::report)
            windowMs?.let { handler.postDelayed({ scan.end(ConnectionFailure.ScanTimeout) }, it) }
        }
        return scan
    }

    fun connect(peripheral: Peripheral, onConnected: (Peripheral) -> Unit, onFailure: (ConnectionFailure) -> Unit) = handler.post {
        when {
            !bluetoothEnabled -> onFailure(ConnectionFailure.BluetoothDisabled)
            peripheral !in surroundings -> onFailure(ConnectionFailure.OutOfRange)
            else -> {
                peripheral.connected = true
                onConnected(peripheral)
            }
        }
    }
}
