/*
 * Backs the pen-injection edit screen. load must finish first: it reads the entry, its dose and
 * the insulin off the main thread, keeps entry and dose in stored and publishes them as State, and
 * until then save and delete only report errorEvent. Form edits land in units, insulin and the
 * radio flags, and saveEvent or deleteEvent writes through store, which posts savedEvent or
 * errorEvent.
 */
package com.quanoto.glucichek.feature.insulin.viewmodels

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.core.data.model.Event
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.data.model.MallyaInsulin
import com.quanoto.glucichek.core.ui.event.Action
import com.quanoto.glucichek.core.ui.event.SingleLiveEvent
import com.quanoto.glucichek.core.ui.event.asAmount
import com.quanoto.glucichek.core.ui.event.write
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.withContext

/**
 * An injection (an insulin event) edited: its units, priming or injection, and its insulin, one
 * a pen takes; without one of its own, the insulin of the pen at penAddress. Or deleted.
 */
class InsulinViewModel(private val eventId: Int, private val penAddress: String?, databases: DatabaseProvider) : ViewModel() {

    /** The injection as stored. */
    data class State(val date: Long, val units: Double, val priming: Boolean, val insulin: MallyaInsulin?)

    private val database = databases.userDatabase
    /**
     * Volatile so a value written by load is seen by save and delete on another thread.
     */
    @Volatile
    private var stored: Pair<Event, InsulinEvent>? = null

    val coroutineScope = viewModelScope
    val loading = MutableLiveData(false)
    val errorEvent = SingleLiveEvent<Unit>()
    val savedEvent = SingleLiveEvent<Unit>()
    val stateEvent = MutableLiveData<State>()

    /** The insulins to choose from, once the choice is opened. */
    val selectionEvent = SingleLiveEvent<List<MallyaInsulin>>()
    val units = MutableLiveData("")
    /**
     * Set by the selection listener; null is saved as no insulin id.
     */
    var insulin: MallyaInsulin? = null

    /** rbFlagSet once priming or injection was clicked; the one clicked is no longer activated. */
    val rbFlagSet = ObservableBoolean()
    val primingActivated = ObservableBoolean()
    val injectionActivated = ObservableBoolean()

    val saveEvent = Action(::save)
    val deleteEvent = Action(::delete)

    /**
     * Must be called on the main thread, since loading is set with setValue before and after the
     * read.
     */
    suspend fun load() {
        loading.value = true
        val found = withContext(AppDispatchers.io()) {
            val event = database.eventDao().getEntry(eventId.toLong(), JournalEventType.INSULIN_EVENT_TYPE)
            event?.let { database.eventDao().getInsulinEvent(it.foreignKey) }?.let { dose ->
                val insulinId = dose.injectorInsulinId ?: penAddress?.let { database.deviceDao().getByAddress(it) }?.injectorInsulinId
                Triple(event, dose, MallyaInsulin.byId(insulinId))
            }
        }
        loading.value = false
        // No entry or no dose leaves stored as it was and reports an error.
        val (event, dose, insulin) = found ?: return errorEvent.call()
        stored = event to dose
        // Cleared so that saving keeps the stored priming until a radio button is clicked.
        rbFlagSet.set(false)
        stateEvent.value = State(event.date, dose.value, dose.priming, insulin)
    }

    fun chooseInsulin() = selectionEvent.setValue(MallyaInsulin.all)

    private fun save() {
        val (event, dose) = stored ?: return errorEvent.call()
        val units = units.value.asAmount() ?: return errorEvent.call()
        // E.g. rbFlagSet true with primingActivated false gives priming true; rbFlagSet false
        // keeps dose.priming.
        val priming = if (rbFlagSet.get()) !primingActivated.get() else dose.priming
        // The entry is written back unchanged; only the dose's units, kind and insulin id change.
        store { database.eventDao().updateInsulin(event, dose.copy(value = units, priming = priming, injectorInsulinId = insulin?.id)) }
    }

    private fun delete() {
        val event = stored?.first ?: return errorEvent.call()
        store { database.eventDao().remove(event) }
    }

    private fun store(block: () -> Unit) = write(block) { (if (it) savedEvent else errorEvent).postValue(null) }
}
