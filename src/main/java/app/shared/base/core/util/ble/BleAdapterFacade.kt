/*
 * Reads the adapter from the system BluetoothManager afresh on each access, null when the service
 * or its adapter is absent.
 */
package app.shared.base.core.util.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * The device's Bluetooth adapter, or null where the device has none.
 */
class BleAdapterFacade(private val context: Context) {
    val bluetoothAdapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
}
