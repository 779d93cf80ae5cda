/*
 * Uses a main-dispatcher scope with a SupervisorJob, so one failed store does not cancel the bus
 * listener or later stores. scan is the shared state: non-null means started. Both the scanner's
 * callback and the device bus route pens to sync, which connects only pens whose address is in the
 * device table. Injections read from a pen are stored on the io dispatcher, skipping ids already
 * saved, so repeated syncs of one pen add each injection once. start must come first; stop, or the
 * scan ending, clears scan, which also silences the bus path.
 */
package com.mobile.app.common.data.device.sync

import androidx.lifecycle.MutableLiveData
import com.mobile.app.common.model.device.Device
import com.peripheralsdk.ble.PeripheralCentral
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import com.peripheralsdk.ble.manager.mallya.Injection
import com.peripheralsdk.ble.manager.mallya.MallyaPeripheralManager
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.connectivity.DeviceEventBus
import com.quanoto.glucichek.core.connectivity.PeripheralAddedEvent
import com.quanoto.glucichek.core.connectivity.extensions.address
import com.quanoto.glucichek.core.data.database.UserDatabase
import com.quanoto.glucichek.core.data.model.InsulinEvent
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The pens' sync: while started (the Bluetooth scanner runs), each paired pen the SDK finds, and
 * each pen paired meanwhile, is connected and its new injections are stored as insulin events. A
 * cartridge change on a pen with an insulin set up raises InsulinChangeDetected: the insulin may
 * have changed.
 */
class InsulinSyncRepository(
    private val central: PeripheralCentral,
    private val database: UserDatabase,
    private val analytics: AnalyticsTracker,
    deviceEvents: DeviceEventBus
) {
    data class InsulinChangeDetected(val device: Device)

    val insulinChangeDetected = MutableLiveData<InsulinChangeDetected>()
    private val scope = CoroutineScope(SupervisorJob() + AppDispatchers.main())
    private var scan: PeripheralCentral.Scan? = null

    init {
        scope.launch {
            deviceEvents.events.collect {
                // Only PeripheralAddedEvents for Mallya pens are synced, and only while a scan is
                // running.
                if (it is PeripheralAddedEvent && it.peripheral.deviceType == PeripheralType.Mallya && scan != null) sync(it.peripheral)
            }
        }
    }

    fun start() {
        // A second start while scanning does nothing. The last lambda handles the scan ending: it
        // logs and clears scan, so the next start scans again.
        if (scan == null) scan = central.scan(PeripheralType.Mallya, null, ::sync) {
            Timber.w("Pen sync scan ended: %s", it.description)
            scan = null
        }
    }

    /**
     * Does nothing when not started. Clearing scan also stops pens arriving from the device bus
     * from being synced.
     */
    fun stop() {
        scan?.stop()
        scan = null
    }

    private fun sync(peripheral: Peripheral) {
        // A pen missing from the device table is ignored. A connection failure is only logged,
        // while a read failure goes to analytics with the error's class and the device name.
        val device = database.deviceDao().getByAddress(peripheral.address()) ?: return
        central.connect(peripheral, { pen ->
            MallyaPeripheralManager(pen).readInjections({ scope.launch(AppDispatchers.io()) { store(device, it) } }) {
                analytics.trackError("insulin_sync", it.javaClass.name, device.name)
            }
        }) { Timber.w("Pen %s not synced: %s", device.address, it.description) }
    }

    private fun store(device: Device, injections: List<Injection>) {
        val events = database.eventDao()
        // Injections whose id is already stored are dropped, one lookup each, so re-reading a
        // pen's history adds nothing twice.
        val new = injections.filter { events.getInsulinByInjection(it.id) == null }
        new.forEach {
            // Each new injection becomes an insulin event dated by the injection and tagged with
            // the pen's address and its set-up insulin.
            events.insertInsulin(it.date, InsulinEvent(
                value = it.units, priming = it.priming, injectorInsulinId = device.injectorInsulinId,
                address = device.address, idInjection = it.id
            ))
        }
        // Only a cartridge change among the newly stored injections, on a pen with
        // injectorInsulinId set, raises the popup. The value is posted because this runs on io.
        if (device.mounting != null && new.any { it.cartridgeChanged }) insulinChangeDetected.postValue(InsulinChangeDetected(device))
    }
}
