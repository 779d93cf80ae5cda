/*
 * Checks the blood-glucose fragment, hosted alone in a themed activity. Readings are stored in the
 * user database at half past a chosen hour, today or some days ago. The test then waits for the
 * chart and the reading list to load them. Each reading gets its own scatter set, whose shape,
 * fill and x position follow its status and time. The day, week and month views and the date
 * picker each set their own axis range and units.
 */
package com.quanoto.glucichek.feature.bloodglucose

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.shared.base.core.data.provider.DatabaseProvider
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.ScatterChart.ScatterShape
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.model.BloodSugarEvent
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.host
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BloodGlucoseFragmentTest {

    private lateinit var activity: AppCompatActivity
    /**
     * A getter, because show replaces the activity and the chart must be looked up in the current
     * one.
     */
    private val chart get() = activity.findViewById<CombinedChart>(R.id.viewChartGraph)
    private val events by lazy { koin<DatabaseProvider>().userDatabase.eventDao() }

    /** Today (or daysAgo before) at hour:30. */
    private fun at(hour: Int, daysAgo: Int = 0) = Calendar.getInstance().apply {
        // Seconds and milliseconds stay as they are now; only the day, hour and minute change, so
        // a reading at hour 8 plots at x 8.5.
        add(Calendar.DATE, -daysAgo)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 30)
    }

    private fun store(value: Double, hour: Int, daysAgo: Int = 0) =
        events.insertBloodSugar(at(hour, daysAgo).timeInMillis, BloodSugarEvent(value = value))

    private fun show() {
        activity = host(BloodGlucoseFragment())
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Every scatter set holds exactly one reading; single() throws otherwise.
     */
    private fun points() = chart.data!!.scatterData!!.dataSets.map { it.values.single() }

    @Test
    fun dayGraphShowsReadingsByStatusWithTheTargetRange() {
        koin<PreferenceStore>().apply {
            lowerTargetLimit = 80
            upperTargetLimit = 160
        }
        store(120.0, 8)
        store(251.0, 12)
        store(65.0, 18)
        store(40.0, 20)
        // Yesterday's 300 falls outside the day view, which is why four sets are expected, not
        // five.
        store(300.0, 10, daysAgo = 1)
        show()
        waitUntil { chart.data?.scatterData?.dataSets?.size == 4 }

        val sets = chart.data!!.scatterData!!.dataSets
        val violet = activity.getColor(R.color.darkViolet)
        // x is the hour plus minutes over 60, so 8:30 gives 8.5 and 20:30 gives 20.5.
        assertEquals(listOf(8.5f, 12.5f, 18.5f, 20.5f), sets.map { it.values.single().x })
        assertEquals(
            listOf(ScatterShape.CIRCLE, ScatterShape.TRIANGLE, ScatterShape.TRIANGLE, ScatterShape.CIRCLE),
            sets.map { it.scatterShape }
        )
        assertEquals(listOf(violet, violet, violet, violet), sets.map { it.color })
        // In range and high are filled, low and the alarm hollow.
        assertEquals(listOf(false, false, true, true), sets.map { it.scatterShapeHoleRadius > 0 })
        assertEquals(260f, chart.axisLeft.axisMaximum)
        assertEquals(14, chart.axisLeft.labelCount)
        // The limit lines come upper first, then lower.
        assertEquals(listOf(160f, 80f), chart.axisLeft.limitLines.map { it.limit })
        val band = chart.data!!.lineData!!.dataSets.single()
        // The band is a line at the lower target from hour 0 to 24, filled up to the upper target,
        // so it spans the target range across the whole day.
        assertEquals(listOf(0f to 80f, 24f to 80f), band.values.map { it.x to it.y })
        assertEquals(160f, band.fillFormatter!!.getFillLinePosition(band))
        assertEquals(24f, chart.xAxis.axisMaximum)
        assertEquals("Hour of the day", text(R.id.timeUnits))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bgGraphEmptyTv).visibility)
    }

    @Test
    fun emptyDayShowsTheEmptyTextAndWeekAndMonthSetTheirAxes() {
        show()
        waitUntil { chart.data != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bgGraphEmptyTv).visibility)
        // With no readings there are no limit lines and no custom axis maximum.
        assertTrue(chart.axisLeft.limitLines.isEmpty())
        assertEquals(false, chart.axisLeft.isAxisMaxCustom)

        store(100.0, 10)
        activity.findViewById<RadioButton>(R.id.time_range_week).performClick()
        // The week view spans 168 hours, which is 7 days of 24.
        waitUntil { chart.xAxis.axisMaximum == 168f && chart.data!!.scatterData!!.dataSets.isNotEmpty() }
        val today = at(10)
        // Counts the days since the first day of the week; for example, Wednesday (4) with Sunday
        // (1) as the first day gives (4 - 1 + 7) % 7 = 3, so x = 3 * 24 + 10.5 = 82.5.
        val daysIn = (today.get(Calendar.DAY_OF_WEEK) - today.firstDayOfWeek + 7) % 7
        assertEquals(daysIn * 24 + 10.5f, points().single().x)
        assertEquals(24f, chart.xAxis.granularity)
        assertTrue(chart.xAxis.isCenterAxisLabelsEnabled)
        assertEquals("Day of the week", text(R.id.timeUnits))

        activity.findViewById<RadioButton>(R.id.time_range_month).performClick()
        // The month axis runs from 1 to this month's number of days, and a reading's x is its day
        // of the month.
        val days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH).toFloat()
        waitUntil { chart.xAxis.axisMaximum == days && text(R.id.timeUnits) == "Day of the month" }
        assertEquals(1f, chart.xAxis.axisMinimum)
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toFloat(), points().single().x)
        assertEquals("12", chart.xAxis.valueFormatter!!.getAxisLabel(12f, chart.xAxis))
    }

    @Test
    fun pickedDateShowsThatDay() {
        store(90.0, 10, daysAgo = 1)
        show()
        // The test switches to the month view first, to check that picking a date returns to the
        // day view.
        activity.findViewById<RadioButton>(R.id.time_range_month).performClick()
        waitUntil { text(R.id.timeUnits) == "Day of the month" }

        activity.findViewById<View>(R.id.graph_date_picker_img).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val yesterday = at(10, daysAgo = 1)
        dialog.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Picking yesterday selects the day view for that date, with its 24-hour axis and only
        // yesterday's reading.
        waitUntil { chart.xAxis.axisMaximum == 24f && chart.data!!.scatterData!!.dataSets.size == 1 }
        assertTrue(activity.findViewById<RadioButton>(R.id.time_range_day).isChecked)
        assertEquals(10.5f to 90f, points().single().let { it.x to it.y })
    }

    @Test
    fun latestReadingsAreListedNewestFirst() {
        store(110.0, 9, daysAgo = 2)
        store(140.0, 7)
        store(95.0, 22, daysAgo = 1)
        show()
        val list = activity.findViewById<RecyclerView>(R.id.reading_list)
        waitUntil { list.adapter!!.itemCount == 3 }
        // The list has to be measured and laid out before it creates view holders;
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)
        val values = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.reading_value).text.toString() }
        // Newest first means today's 140, then yesterday's 95, then the 110 from two days ago,
        // each shown as a whole number with mg/dL.
        assertEquals(listOf("140 mg/dL", "95 mg/dL", "110 mg/dL"), values)
    }
}
