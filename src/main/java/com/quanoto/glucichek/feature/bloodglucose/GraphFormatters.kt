/*
 * Two chart helpers. One places the target band's fill line; the other labels the x axis in the
 * same units GraphUtil uses for x values. For a week, x is hours since the period's start, so a
 * label is found by adding whole days to the start. Other ranges print the value as an integer.
 */
package com.quanoto.glucichek.feature.bloodglucose

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.quanoto.glucichek.feature.bloodglucose.graph.GraphData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Fills the target-range band up to the top limit. */
class BgLimitFormatter(private val topLimit: Int) : IFillFormatter {
    /**
     * The fill line sits at the top limit, whatever data set is passed.
     */
    override fun getFillLinePosition(dataSet: LineDataSet) = topLimit.toFloat()
}

/** Labels of the x axis: hours of a day, week days from the period's start, days of a month. */
class TimeAxisFormatter(
    private val timeRange: BloodGlucoseViewModel.TimeRange,
    locale: Locale?,
    private val graphData: GraphData
) : ValueFormatter() {

    private val locale = locale ?: Locale.getDefault()

    override fun getAxisLabel(value: Float, axis: AxisBase?): String =
        if (timeRange == BloodGlucoseViewModel.TimeRange.WEEK) {
            val day = Calendar.getInstance().apply {
                timeInMillis = graphData.timeMillis
                // Counts whole days since the start. An x of 61.5 gives 61.5 / 24 = 2, so a week
                // starting Monday labels it with Wednesday's short name.
                add(Calendar.DATE, (value / 24).toInt())
            }
            SimpleDateFormat("EEE", locale).format(day.time)
        } else {
            // Uses the integer part of x: the hour for a day, or the value toAxisValue produced
            // for a month.
            String.format(locale, "%d", value.toInt())
        }
}
