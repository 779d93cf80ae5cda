/*
 * A paired device row. mounting is derived on each read: it is null while no insulin id is set,
 * and otherwise wraps the MallyaInsulin looked up by that id, which may itself be null.
 */
package com.mobile.app.common.model.device

import android.bluetooth.BluetoothDevice
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.data.model.MallyaInsulin
import com.quanoto.glucichek.core.devices.DeviceType

/**
 * A paired device, a row of the user database's device table. dataDevice holds its serial
 * number; a pen's insulin is injectorInsulinId.
 */
data class Device(
    val id: Long = 0,
    val name: String,
    val type: DeviceType,
    val model: DeviceModel,
    val address: String,
    val dataDevice: String = "",
    val peripheral: BluetoothDevice? = null,
    val injectorInsulinId: String? = null
) {
    /** The insulin set up on a pen. */
    data class Mounting(val insulin: MallyaInsulin?)

    val mounting get() = injectorInsulinId?.let { Mounting(MallyaInsulin.byId(it)) }

    companion object {
        /**
         * The serial number is read straight from dataDevice, which is empty by default.
         */
        fun serialNumberOf(device: Device) = device.dataDevice
    }
}
