/*
 * Turns the chosen range and date into a period, queries the readings between its start and end,
 * and rebuilds graph data whenever the readings or either target limit change. period only emits
 * once both timeRange and selectedDate have values. Each of its emissions switches readings to a
 * fresh DAO query. graphData feeds isGraphVisible, which in turn drives the Show and Hide events.
 * latestReadings is a separate query of the newest LATEST_READINGS readings.
 */
package com.quanoto.glucichek.feature.bloodglucose

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.app.glucose.core.data.dao.EventDao
import com.quanoto.glucichek.core.data.model.BloodSugarReading
import com.quanoto.glucichek.feature.bloodglucose.graph.GraphData
import com.quanoto.glucichek.feature.bloodglucose.graph.GraphEntry
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The stored readings of the day, week or month that holds the selected date, as graph data, and
 * the latest readings.
 */
class BloodGlucoseViewModel(eventDao: EventDao) : ViewModel() {

    /** A period of the graph: its axis title and its length. */
    enum class TimeRange(@StringRes val titleRes: Int, private val field: Int, private val amount: Int) {
        /**
         * Each range is a Calendar field and amount that end adds to the start: one day, seven
         * days or one calendar month.
         */
        DAY(R.string.bg_graph_hours, Calendar.DATE, 1),
        WEEK(R.string.bg_graph_days_of_week, Calendar.DATE, 7),
        MONTH(R.string.bg_graph_days_of_month, Calendar.MONTH, 1);

        /** The first moment of the period that holds date. */
        fun start(date: Date): Calendar = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            when (this@TimeRange) {
                // Steps back to the calendar's first day of the week. With Sunday first, a
                // Thursday gives (5 - 1 + 7) % 7 = 4 days back.
                WEEK -> add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7))
                // MONTH starts at midnight on the first of the month, while DAY stays at midnight
                // of the date itself.
                MONTH -> set(Calendar.DAY_OF_MONTH, 1)
                DAY -> {}
            }
        }

        /**
         * Adds to a clone so the start passed in is left unchanged. A month starting 1 February
         * ends 1 March, so a month's length follows the calendar.
         */
        fun end(start: Calendar) = (start.clone() as Calendar).apply { add(field, amount) }.timeInMillis
    }

    sealed class Event {
        object Show : Event()
        object Hide : Event()
    }

    val timeRange = MutableLiveData(TimeRange.DAY)
    val locale = MutableLiveData<Locale>()
    val selectedDate = MutableLiveData<Date>()

    /** The target range in mg/dL, -1 when not set. */
    val lowThreshold = MutableLiveData<Int>()
    val highThreshold = MutableLiveData<Int>()

    private val period = MediatorLiveData<Pair<TimeRange, Date>>().apply {
        // Both sources share one update, which waits until both values exist.
        val update = { _: Any? ->
            val range = timeRange.value
            val date = selectedDate.value
            if (range != null && date != null) value = range to date
        }
        addSource(timeRange, update)
        addSource(selectedDate, update)
    }

    private val readings: LiveData<Pair<Long, List<BloodSugarReading>>> =
        Transformations.switchMap(period) { (range, date) ->
            val start = range.start(date)
            // The start millis travel with the list because the graph places readings relative to
            // the period's start.
            Transformations.map(eventDao.bloodSugarReadings(start.timeInMillis, range.end(start))) {
                start.timeInMillis to it
            }
        }

    val graphData: LiveData<GraphData> = MediatorLiveData<GraphData>().apply {
        // Recomputed when the readings or either limit changes, so new limits re-status readings
        // without a new query. Nothing is emitted before the first readings arrive.
        val update = { _: Any? ->
            val range = timeRange.value
            val shown = readings.value
            if (range != null && shown != null) value = graphData(range, shown.first, shown.second)
        }
        addSource(readings, update)
        addSource(lowThreshold, update)
        addSource(highThreshold, update)
    }

    val latestReadings = eventDao.latestBloodSugarReadings(LATEST_READINGS)

    /**
     * The graph counts as visible only when at least one entry has a value above zero.
     */
    val isGraphVisible: LiveData<Boolean> = Transformations.map(graphData) { data -> data.entries.any { it.isValid } }

    val events: LiveData<Event> = Transformations.map(isGraphVisible) { if (it) Event.Show else Event.Hide }

    /** Without both target limits (-1 when not set) the readings have no status and no lines are drawn. */
    private fun graphData(range: TimeRange, start: Long, readings: List<BloodSugarReading>): GraphData {
        val low = lowThreshold.value ?: -1
        val high = highThreshold.value ?: -1
        val entries = readings.map {
            val value = it.value.toFloat()
            // Both limits must be positive to get a status from Status.of. For example, low 70
            // with high 0 still yields None for every entry.
            val status = if (low <= 0 || high <= 0) GraphEntry.Status.None else GraphEntry.Status.of(value, low, high)
            GraphEntry(it.date, value, status)
        }
        return GraphData(entries, range.titleRes, start, low, high)
    }

    companion object {
        const val LATEST_READINGS = 10
    }
}
