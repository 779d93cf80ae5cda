/*
 * Works out the home screen's state for a selected day. Changing selectedDate swaps the observed
 * journal list and launches aggregate, which reads the day's blood-sugar readings on the IO
 * dispatcher and then fills the figures. The date observer is registered forever in init and
 * removed in onCleared, so aggregation runs even while no screen observes.
 */
package app.glucose.diary.feature.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.glucose.diary.core.data.event.JournalEventType
import app.glucose.diary.feature.home.model.Journal
import app.glucose.diary.feature.home.model.JournalItem
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/** Recorded by a pen: stored with the pen's address. */
val JournalItem.isPenRecord get() = !penAddress.isNullOrEmpty()

/** A pen's injection whose insulin is known: nothing is left to fill in. */
val JournalItem.isPenEntry get() = isPenRecord && insulinId != null

/**
 * The home: the journal of the selected day and its blood-glucose figures against the target
 * range.
 */
class HomeViewModel(val preferences: PreferenceStore, private val journal: Journal) : ViewModel() {

    val coroutineScope = viewModelScope
    val selectedDate = MutableLiveData(Date())
    /**
     * switchMap drops the previous day's query and observes journal.day for the new date.
     */
    val journalItems: LiveData<List<JournalItem>> = Transformations.switchMap(selectedDate) { journal.day(it) }
    val journalEmpty: LiveData<Boolean> = Transformations.map(journalItems) { it.isEmpty() }

    /** The day's average in mg/dL, 0 without readings. */
    val averageBG = MutableLiveData<Double>()
    val averageBgAvailable = MutableLiveData<Boolean>()
    val inRange = MutableLiveData<Int>()

    /** -1 when no reading is below the range. */
    val belowRange = MutableLiveData<Int>()
    val aboveRange = MutableLiveData<Int>()

    /** The tests still to do this day, "" without a planned number. */
    val recommended = MutableLiveData<String>()
    val measurementSettings = MutableLiveData<IntRange?>()
    val showMeasurementSettingsWarning: LiveData<Boolean> = Transformations.map(measurementSettings) { it == null }

    private val dateObserver = Observer<Date> { coroutineScope.launch { aggregate() } }

    /**
     * observeForever delivers the current date at once, so aggregate also runs right after
     * construction; each later change starts another one.
     */
    init {
        selectedDate.observeForever(dateObserver)
    }

    override fun onCleared() = selectedDate.removeObserver(dateObserver)

    /** The figures of the selected day from its stored readings and the target limits. */
    suspend fun aggregate() {
        val date = selectedDate.value ?: Date()
        val values = withContext(AppDispatchers.io()) { journal.items(date, listOf(JournalEventType.BLOOD_SUGAR_EVENT_TYPE)) }.mapNotNull { it.value }
        // A newer date was picked during the read; its own aggregate will publish, so these values
        // are dropped.
        if (date != selectedDate.value) return
        val low = preferences.lowerTargetLimit
        val high = preferences.upperTargetLimit
        // A limit of -1 counts as unset and counts nothing. Example: readings 70, 120 and 200 with
        // limits 80 and 180 give below 1, above 1, average 130, and in range 1 when measurement
        // settings exist.
        val below = if (low == -1) 0 else values.count { it < low }
        val above = if (high == -1) 0 else values.count { it > high }
        averageBG.value = if (values.isEmpty()) 0.0 else values.average()
        averageBgAvailable.value = values.isNotEmpty()
        belowRange.value = if (below == 0) -1 else below
        // Only a whole range has readings in it.
        inRange.value = if (preferences.measurementSettings == null) 0 else values.size - below - above
        aboveRange.value = above
        val tests = preferences.testsPerDay
        // With 4 planned tests and 3 readings this shows 1; with 2 planned it shows 0, never a
        // negative number.
        recommended.value = if (tests == -1) "" else maxOf(tests - values.size, 0).toString()
    }
}
