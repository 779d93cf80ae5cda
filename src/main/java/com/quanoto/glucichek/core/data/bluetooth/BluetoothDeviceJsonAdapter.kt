/*
 * Converts a BluetoothDevice to and from JSON for Gson. Writing stores only the device's address
 * string. Reading turns that address back into a device through the adapter held by
 * bleAdapterFacade.
 */
package com.quanoto.glucichek.core.data.bluetooth

import android.bluetooth.BluetoothDevice
import app.shared.base.core.util.ble.BleAdapterFacade
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BluetoothDeviceJsonAdapter(val bleAdapterFacade: BleAdapterFacade) : TypeAdapter<BluetoothDevice>() {

    override fun write(writer: JsonWriter, value: BluetoothDevice?) {
        when (value) {
            null -> writer.nullValue()
            else -> writer.value(value.address)
        }
    }

    override fun read(reader: JsonReader): BluetoothDevice? {
        // A null written by write reads back as null.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val address = reader.nextString()
        // Yields null when bleAdapterFacade has no bluetoothAdapter, so a stored address can still
        // read back as null.
        return bleAdapterFacade.bluetoothAdapter?.getRemoteDevice(address)
    }
}
