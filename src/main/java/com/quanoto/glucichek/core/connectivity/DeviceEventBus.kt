/*
 * Broadcasts paired and removed peripherals to whoever is collecting events when they are sent.
 */
package com.quanoto.glucichek.core.connectivity

import com.peripheralsdk.ble.device.Peripheral
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

sealed class DeviceEvent

data class PeripheralAddedEvent(val peripheral: Peripheral) : DeviceEvent()

data class PeripheralRemovedEvent(val address: String) : DeviceEvent()

/**
 * Devices paired and unpaired, told to whoever collects events at the time.
 */
class DeviceEventBus {
    /**
     * With no replay, a collector sees only events sent after it starts, and with no collector
     * emit drops the event. The 16 extra slots let send return without waiting for slow
     * collectors.
     */
    private val flow = MutableSharedFlow<DeviceEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<DeviceEvent> = flow

    suspend fun send(event: DeviceEvent) = flow.emit(event)
}
