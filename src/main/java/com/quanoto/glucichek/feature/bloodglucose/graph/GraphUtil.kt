/*
 * Makes one scatter data set per reading for the CombinedChart, placing its x by the current
 * timeRange. The owner sets timeRange and locale before data sets are built, and axisValue reads
 * timeRange at that moment. A null range places points by hour of day. A week's x is hours since
 * the period's first day, matching TimeAxisFormatter.
 */
package com.quanoto.glucichek.feature.bloodglucose.graph

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterDataSet
import com.quanoto.glucichek.R
import com.quanoto.glucichek.common.extensions.toAxisValue
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseViewModel.TimeRange
import java.util.Calendar
import java.util.Locale

/** The chart of the graph, with the time range and locale it shows. */
class GraphUtil(val context: Context, val chart: CombinedChart) {

    /**
     * Read at each createDataSet call, so it must match the data being drawn.
     */
    var timeRange: TimeRange? = null
    var locale: Locale? = null

    /**
     * One reading as its own data set: a filled or hollow shape of the given colour at its time in
     * the period of graphData (hours for a day or a week, the day for a month).
     */
    fun createDataSet(
        entry: GraphEntry,
        graphData: GraphData,
        shape: ScatterChart.ScatterShape,
        color: Int,
        filled: Boolean
    ) = ScatterDataSet(listOf(Entry(axisValue(entry.timeMillis, graphData.timeMillis), entry.value)), null).apply {
        scatterShape = shape
        this.color = color
        scatterShapeSize = SHAPE_SIZE
        if (!filled) {
            // An unfilled shape gets a white hole a quarter of its size, 6 of 24, which makes it
            // look hollow.
            scatterShapeHoleRadius = SHAPE_SIZE / 4
            scatterShapeHoleColor = ContextCompat.getColor(context, R.color.white)
        }
        // Point values are not printed on the chart.
        setDrawValues(false)
    }

    private fun axisValue(time: Long, start: Long): Float {
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        // Minutes become a fraction of an hour, so 13:30 gives 13.5.
        val hours = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f
        return when (timeRange) {
            TimeRange.MONTH -> calendar.get(Calendar.DAY_OF_MONTH).toAxisValue()
            TimeRange.WEEK -> {
                // Days since the period's first weekday, times 24, plus the hour. A week starting
                // Monday with a reading on Wednesday at 13:30 gives (4 - 2 + 7) % 7 = 2, so x is
                // 48 + 13.5 = 61.5.
                val first = Calendar.getInstance().apply { timeInMillis = start }.get(Calendar.DAY_OF_WEEK)
                (calendar.get(Calendar.DAY_OF_WEEK) - first + 7) % 7 * 24 + hours
            }
            else -> hours
        }
    }

    private companion object {
        const val SHAPE_SIZE = 24f
    }
}
