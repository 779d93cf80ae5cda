/*
 * Shared pairing state and the small enums the BLE screens pass around. SelectedDevice is a
 * process-wide mutable singleton read by the pairing screens. DeviceSetupFragment requires
 * identifier to be set before it opens.
 */
package com.quanoto.glucichek.core.bleuiframework.model

import androidx.annotation.StringRes
import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.data.model.DeviceModel

/** The model picked for pairing, and the identifier of the peripheral the user chose to pair. */
object SelectedDevice {
    var identifier: String? = null
    var model: DeviceModel? = null
}

enum class MallyaSettingsMode(val value: String) {
    Default("default"),

    /** Right after the pen was paired. */
    Creation("creation");

    companion object {
        /**
         * Matches value case-sensitively, and null or an unknown string gives Default. For
         * example, fromValue("creation") is Creation, but fromValue("Creation") is Default.
         */
        fun fromValue(value: String?) = values().firstOrNull { it.value == value } ?: Default
    }
}

/**
 * Holds the title and text string resources of each error screen; several errors share a title.
 */
enum class DeviceError(@StringRes val title: Int, @StringRes val text: Int) {
    BluetoothDisabled(R.string.bleConnection_error_title_bluetoothDisconnected, R.string.bleConnection_error_description_bluetoothDisconnected),
    MallyaNotFound(R.string.bleConnection_error_notFound_pen, R.string.bleConnection_error_notFound_mallya),
    GuideNotFound(R.string.bleConnection_error_notFound_meter, R.string.bleConnection_error_notFound_guide),
    MobileNotFound(R.string.bleConnection_error_notFound_meter, R.string.bleConnection_error_notFound_mobile),
    DeviceNotFound(R.string.bleConnection_error_notFound_device, R.string.bleConnection_error_notFound_text),
    GlucometerConnectionFailed(R.string.bleConnection_error_connection_title, R.string.bleConnection_error_connection_meter),
    MallyaConnectionFailed(R.string.bleConnection_error_connection_title, R.string.bleConnection_error_connection_pen)
}
