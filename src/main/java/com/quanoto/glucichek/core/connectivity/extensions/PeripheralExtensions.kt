/*
 * Reads a peripheral's Bluetooth address and tells its device model from the name it advertises.
 */
package com.quanoto.glucichek.core.connectivity.extensions

import com.mobile.app.common.model.device.Device
import com.peripheralsdk.ble.device.Peripheral
import com.quanoto.glucichek.core.data.model.DeviceModel

/**
 * Entries are tried in this order, so if one model name were a prefix of another, the earlier
 * entry would win.
 */
private val modelNames = mapOf(
    DeviceModel.MALLYA to DeviceModel.MODEL_NAME_MALLYA,
    DeviceModel.ACCUCHEK_GUIDE to DeviceModel.MODEL_NAME_ACCUCHEK_GUIDE,
    DeviceModel.ACCUCHEK_MOBILE to DeviceModel.MODEL_NAME_ACCUCHEK_MOBILE
)

fun Peripheral.address(): String = bluetoothDevice.address

fun Peripheral.isSameDevice(device: Device) = address() == device.address

/** The model, told by the name the peripheral advertises; null for an unknown one. */
fun Peripheral.model() = modelNames.entries.firstOrNull { name.startsWith(it.value) }?.key

/**
 * getValue cannot miss, because model() only returns keys of modelNames.
 */
fun Peripheral.modelName() = model()?.let(modelNames::getValue)
