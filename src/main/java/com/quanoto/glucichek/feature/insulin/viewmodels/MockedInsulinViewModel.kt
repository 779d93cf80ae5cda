/*
 * Creates a pen injection without a pen sync: the units are parsed on the calling thread, then the
 * write block finds the pen and inserts the dose, and the result posts savedEvent or errorEvent.
 */
package com.quanoto.glucichek.feature.insulin.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.devices.DeviceType
import com.quanoto.glucichek.core.ui.event.SingleLiveEvent
import com.quanoto.glucichek.core.ui.event.asAmount
import com.quanoto.glucichek.core.ui.event.write
import java.util.UUID

/** A made-up injection of the first paired pen, stored now as its sync would; units offered first (0: none). */
class MockedInsulinViewModel(units: Int, databases: DatabaseProvider) : ViewModel() {

    private val database = databases.userDatabase
    /**
     * E.g. 4 prefills "4"; 0 or a negative count leaves the field empty.
     */
    val units = MutableLiveData(if (units > 0) units.toString() else "")
    val savedEvent = SingleLiveEvent<Unit>()
    val errorEvent = SingleLiveEvent<Unit>()

    /** Without a number of units or a paired pen, an error. */
    fun save() {
        val units = units.value.asAmount() ?: return errorEvent.call()
        write({
            // Throws IllegalStateException inside the block when no injector is paired, so nothing
            // is inserted.
            val pen = checkNotNull(database.deviceDao().getFirst(DeviceType.INSULIN_INJECTOR)) { "no pen paired" }
            // Stamped with the current time and a random UUID; with the pen's address set, the
            // plain entry screen's view model treats the dose as locked.
            database.eventDao().insertInsulin(System.currentTimeMillis(), InsulinEvent(
                value = units, injectorInsulinId = pen.injectorInsulinId, address = pen.address, idInjection = UUID.randomUUID().toString()
            ))
        }) { (if (it) savedEvent else errorEvent).postValue(null) }
    }
}
