/*
 * For an edit, init loads the journal entry and its blood-sugar record on the IO dispatcher, keeps
 * both in stored and posts the value and date to the form. A new reading skips loading. save and
 * saveAndEnterInsulin share store, which either updates copies of the stored pair or inserts a new
 * record, then reports through done. The locked check runs before saving and before asking to
 * delete. delete removes the entry by the id the screen hands back after deleteEvent.
 */
package com.quanoto.glucichek.feature.bgresult

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.core.data.model.BloodSugarEvent
import com.quanoto.glucichek.core.data.model.Event
import com.quanoto.glucichek.core.ui.event.SingleLiveEvent
import com.quanoto.glucichek.core.ui.event.asAmount
import com.quanoto.glucichek.core.ui.event.asInput
import com.quanoto.glucichek.core.ui.event.write
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.launch
import java.util.Date

/**
 * A blood-glucose reading (mg/dL) entered, or edited when eventId is not -1. A reading a meter
 * sent or one that was shared may not be edited or removed.
 */
class BgResultViewModel(private val eventId: Int, databases: DatabaseProvider) : ViewModel() {

    private val events = databases.userDatabase.eventDao()
    /**
     * Written from the IO coroutine in init and read on the main thread by store and locked.
     */
    @Volatile
    private var stored: Pair<Event, BloodSugarEvent>? = null
    /**
     * False until a reading has been loaded. Once one is loaded, a synced reading or one with a
     * meter address is locked.
     */
    private val locked get() = stored?.second?.let { it.sync || it.addressMeter != null } == true

    /** Save and enter insulin is offered for a new reading. */
    val insulinEnabled = eventId == -1
    val bgValue = MutableLiveData("")
    val dateState = MutableLiveData<Date>()
    val saveState = MutableLiveData<Boolean>()
    val dateChange = SingleLiveEvent<Unit>()

    /** The stored reading's moment was loaded: a picked one. */
    val timeState = SingleLiveEvent<Unit>()
    val closeEvent = SingleLiveEvent<Unit>()
    val errorEvent = SingleLiveEvent<Unit>()
    val deleteEvent = SingleLiveEvent<Int>()

    /** True: the reading may not be edited; false: not removed. */
    val notAllowedEvent = SingleLiveEvent<Boolean>()
    val insulinEvent = SingleLiveEvent<Unit>()

    /**
     * eventId -1 means a new reading, so nothing is loaded and the form starts with an empty value
     * and no date.
     */
    init {
        if (!insulinEnabled) viewModelScope.launch(AppDispatchers.io()) {
            val event = events.getEntry(eventId.toLong(), JournalEventType.BLOOD_SUGAR_EVENT_TYPE)
            // A missing entry or record posts errorEvent and leaves stored null.
            val reading = event?.let { events.getBloodSugarEvent(it.foreignKey) } ?: return@launch errorEvent.postValue(null)
            stored = event to reading
            bgValue.postValue(reading.value.asInput())
            dateState.postValue(Date(event.date))
            timeState.postValue(null)
        }
    }

    fun save() = store(closeEvent)

    fun saveAndEnterInsulin() = store(insulinEvent)

    /** Stores the typed value at the chosen moment, then sends next; no number, no saving. */
    private fun store(next: SingleLiveEvent<Unit>) {
        val value = bgValue.value.asAmount()
        // The lock is checked before the amount, so a locked reading reports notAllowedEvent even
        // when the text is not a number.
        if (locked) return notAllowedEvent.setValue(true)
        if (value == null) return errorEvent.call()
        // With no picked date, the reading is stamped with the current time.
        val date = dateState.value?.time ?: System.currentTimeMillis()
        write({
            // copy keeps the ids of the stored entry and record, so the update changes only the
            // date and the value.
            stored?.let { (event, reading) -> events.updateBloodSugar(event.copy(date = date), reading.copy(value = value)) }
                ?: events.insertBloodSugar(date, BloodSugarEvent(value = value))
        }) { done(it, next) }
    }

    /**
     * The eventId goes out with deleteEvent so the screen can confirm and pass it back to delete.
     */
    fun askDelete() = if (locked) notAllowedEvent.setValue(false) else deleteEvent.setValue(eventId)

    fun delete(id: Int) = write({
        // When no entry matches the id, remove is not called, and the write still reports its
        // result through done.
        events.getEntry(id.toLong(), JournalEventType.BLOOD_SUGAR_EVENT_TYPE)?.let(events::remove)
    }) { done(it, closeEvent) }

    private fun done(succeeded: Boolean, next: SingleLiveEvent<Unit>) {
        // postValue works from any thread. On failure, errorEvent is sent in place of next.
        saveState.postValue(succeeded)
        (if (succeeded) next else errorEvent).postValue(null)
    }
}
