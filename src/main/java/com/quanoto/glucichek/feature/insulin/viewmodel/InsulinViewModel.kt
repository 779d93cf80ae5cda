/*
 * Backs the plain insulin entry screen. The constructor reads the journal entry and its dose
 * synchronously, which fixes edit mode and the lock for the model's whole life. save and delete go
 * through store, which marks SAVING at once and then, from the write callback, posts SAVED,
 * DELETED or ERROR.
 */
package com.quanoto.glucichek.feature.insulin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.provider.DatabaseProvider
import com.glucose.app.core.ui.state.SaveState
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.ui.event.SingleLiveEvent
import com.quanoto.glucichek.core.ui.event.asAmount
import com.quanoto.glucichek.core.ui.event.write
import java.util.Date

/**
 * An insulin dose (units) entered, or edited when eventId is not -1. A dose a pen sent or one that
 * was shared may not be edited or removed.
 */
class InsulinViewModel(eventId: Int, databases: DatabaseProvider) : ViewModel() {

    enum class Dialog { DELETE, CANNOT_EDIT, CANNOT_REMOVE }

    private val events = databases.userDatabase.eventDao()
    private val event = events.getEntry(eventId.toLong(), TYPE)
    private val dose = event?.let { events.getInsulinEvent(it.foreignKey) }
    /**
     * A new dose is never locked; a stored one is when synced or carrying an address.
     */
    private val locked = dose != null && (dose.sync || dose.address != null)

    val isEditMode = dose != null
    val date = MutableLiveData(Date(event?.date ?: System.currentTimeMillis()))

    /** Which moment is highlighted at first: now (mode 0) or a picked one (mode 1). */
    val nowSelection = MutableLiveData(!isEditMode)
    val customSelection = MutableLiveData(isEditMode)

    /** A click on now (mode 0) or on the calendar (mode 1). */
    val nowToggle = SingleLiveEvent<Unit>()
    val customToggle = SingleLiveEvent<Unit>()
    val dialogEvent = SingleLiveEvent<Dialog>()

    /** The state of a save or delete; SAVING while it runs. */
    val bindingState = MutableLiveData<SaveState>()
    val errorEvent = SingleLiveEvent<Unit>()

    /** The stored dose being edited. */
    val editEvent = MutableLiveData(dose?.value)

    /**
     * Any mode other than 0 counts as the calendar.
     */
    fun toggle(mode: Int) = (if (mode == 0) nowToggle else customToggle).call()

    /** Stores the typed units at the chosen moment; no number, no saving. */
    fun save(text: String) {
        val units = text.asAmount()
        // The lock is checked before the number, so a locked dose shows CANNOT_EDIT even for
        // unreadable text.
        if (locked) return dialogEvent.setValue(Dialog.CANNOT_EDIT)
        if (units == null) return errorEvent.call()
        val date = date.value!!.time
        store(SaveState.SAVED) {
            // Both rows found means an update keeping their ids; otherwise, including an entry
            // whose dose row is missing, a new dose is inserted.
            if (event != null && dose != null) events.updateInsulin(event.copy(date = date), dose.copy(value = units))
            else events.insertInsulin(date, InsulinEvent(value = units))
        }
    }

    fun askDelete() = dialogEvent.setValue(if (locked) Dialog.CANNOT_REMOVE else Dialog.DELETE)

    /**
     * The entry is fetched again by the given id; if none exists nothing is removed.
     */
    fun delete(eventId: Int) = store(SaveState.DELETED) { events.getEntry(eventId.toLong(), TYPE)?.let(events::remove) }

    private fun store(state: SaveState, block: () -> Unit) {
        // setValue needs the main thread; the results use postValue, which works from any thread.
        bindingState.value = SaveState.SAVING
        write(block) {
            bindingState.postValue(if (it) state else SaveState.ERROR)
            if (!it) errorEvent.postValue(null)
        }
    }

    private companion object {
        val TYPE = JournalEventType.INSULIN_EVENT_TYPE
    }
}
