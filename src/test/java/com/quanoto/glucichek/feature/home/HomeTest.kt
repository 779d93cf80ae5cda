/*
 * Robolectric tests of the home screen's daily figures, its journal strip and the full journal
 * screen. Events are written straight into the event DAO at whole hours of today or earlier days,
 * then the fragment is hosted or the screen launched and read back through text helpers. The shown
 * day is changed through the date picker dialog. RecyclerView rows are measured and laid out by
 * hand so each position has a view holder to inspect. Taps on rows and on add-menu entries are
 * checked through the intents they start.
 */
package com.quanoto.glucichek.feature.home

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.glucose.diary.core.navigation.Navigator
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.model.BloodSugarEvent
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.data.model.MealEvent
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.feature.home.journaldetail.JournalDetailActivity
import com.quanoto.glucichek.host
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.launch
import com.quanoto.glucichek.nextStartedActivity
import com.quanoto.glucichek.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val events by lazy { koin<DatabaseProvider>().userDatabase.eventDao() }

    /** Today (or daysAgo before) at hour:00. */
    private fun at(hour: Int, daysAgo: Int = 0) = Calendar.getInstance().apply {
        // The day is shifted first so the hour is set on the target day. Seconds and milliseconds
        // keep their current values.
        add(Calendar.DATE, -daysAgo)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
    }

    /**
     * Returns the new row id as Int, the type the detail intents carry in their event id extras.
     */
    private fun bg(value: Double, hour: Int, daysAgo: Int = 0, note: String? = null) =
        events.insertBloodSugar(at(hour, daysAgo).timeInMillis, BloodSugarEvent(value = value, note = note)).toInt()

    private fun insulin(value: Double, hour: Int, address: String? = null, insulinId: String? = null) =
        events.insertInsulin(at(hour).timeInMillis, InsulinEvent(value = value, address = address, injectorInsulinId = insulinId)).toInt()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Collects TextView text depth-first. Any other leaf view fails the ViewGroup cast.
     */
    private fun Activity.texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString()) else (0 until (view as android.view.ViewGroup).childCount).flatMap { texts(view.getChildAt(it)) }

    /** The items of the list, laid out. */
    private fun RecyclerView.items(count: Int): List<View> {
        // Waits until the adapter holds the expected count. Measuring unspecified and laying out
        // at 4000 × 1000 gives the rows room to bind, so findViewHolderForAdapterPosition returns
        // a holder; otherwise !! fails.
        waitUntil { adapter!!.itemCount == count }
        measure(0, 0)
        layout(0, 0, 4000, 1000)
        return (0 until count).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun pickDay(activity: Activity, button: Int, daysAgo: Int) {
        activity.findViewById<View>(button).performClick()
        // Noon only picks the day; the hour plays no part in the date.
        val day = at(12, daysAgo)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    @Test
    fun homeFiguresOfTheSelectedDay() {
        // Target range 80–160 with 6 tests per day feeds every figure below.
        koin<PreferenceStore>().apply {
            lowerTargetLimit = 80
            upperTargetLimit = 160
            testsPerDay = 6
        }
        // Today: the average is (60 + 100 + 140 + 200) / 4 = 125.0. One reading is below (60), two
        // are in range (100 and 140), one is above (200), and 6 − 4 = 2 tests remain. The reading
        // from two days ago does not count.
        listOf(60.0 to 8, 100.0 to 10, 140.0 to 12, 200.0 to 14).forEach { (value, hour) -> bg(value, hour) }
        bg(90.0, 9, daysAgo = 2)
        val activity = host(HomeFragment())
        waitUntil { activity.text(R.id.averageCircleText) == "125.0" }
        val figures = listOf(R.id.belowRangeTExt, R.id.inRangeText, R.id.aboveRangeText, R.id.recommendedCircleText, R.id.recommendedTests)
        assertEquals(listOf("1", "2", "1", "2", "Recommended tests: 2"), figures.map { activity.text(it) })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sectionMeasurementSettingsWarning).visibility)
        assertEquals("Target range: 80–160 mg/dL", activity.text(R.id.targetRangeText))
        val strip = activity.findViewById<RecyclerView>(R.id.my_journal_items_rv)
        // The first strip row is the 8:00 reading. Its last text line is the value with its unit.
        assertEquals("60 mg/dL", strip.items(4)[0].let { (it as TextView).text.lines().last() })

        // The empty day: no average, nothing below (the limit is set), all tests still to do.
        pickDay(activity, R.id.my_journal_date_ib, 1)
        waitUntil { activity.text(R.id.averageCircleText) == "0.0" }
        // The remaining tests fall back to the full 6 when the day has no readings.
        assertEquals(listOf("0", "0", "0", "6", "Recommended tests: 6"), figures.map { activity.text(it) })
        strip.items(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.my_journal_empty).visibility)

        pickDay(activity, R.id.my_journal_date_ib, 2)
        // Two days ago holds one 90 mg/dL reading, which lies inside 80–160.
        assertEquals("90 mg/dL", (strip.items(1)[0] as TextView).text.lines().last())
        waitUntil { activity.text(R.id.inRangeText) == "1" }
        assertEquals("-1 below is shown as 0", "0", activity.text(R.id.belowRangeTExt))
    }

    @Test
    fun tappingEachKindOpensItsScreenWhichShowsTheEvent() {
        // One event of each kind, at hours 8 to 12, so the strip order matches the expected list.
        val bg = bg(120.0, 8, note = "after lunch")
        val manual = insulin(4.5, 9)
        val penEntry = insulin(2.0, 10, "AA:BB", "fiasp")
        val penRecord = insulin(3.0, 11, "AA:BB")
        val meal = events.insertMeal(at(12).timeInMillis, MealEvent()).toInt()
        val activity = host(HomeFragment())
        // Without a target range: the warning, and placeholders.
        waitUntil { activity.text(R.id.belowRangeTExt) == "–" }
        assertEquals("–", activity.text(R.id.recommendedCircleText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sectionMeasurementSettingsWarning).visibility)

        // Each row is tapped in turn, and the intent it starts is collected in the same order.
        val sent = activity.findViewById<RecyclerView>(R.id.my_journal_items_rv).items(5).map {
            it.performClick()
            nextStartedActivity()
        }
        val action = "com.quanoto.glucichek.action."
        val param = "com.quanoto.glucichek.param."
        // Manual insulin and a pen record without an insulin id both open the mallya insulin
        // editor. The pen entry with an insulin id opens insulin detail instead.
        assertEquals(
            listOf("bg_detail", "edit_mallya_insulin", "insulin_detail", "edit_mallya_insulin", "meal_detail").map { action + it },
            sent.map { it.action }
        )
        assertEquals(listOf(bg, manual, penEntry, penRecord, meal), sent.mapIndexed { i, intent ->
            intent.getIntExtra(param + listOf("bg", "insulin", "insulin", "insulin", "meal")[i] + "_event_id", -1)
        })
        // Manual insulin passes an empty pen address rather than none.
        assertEquals(listOf("", "AA:BB"), listOf(sent[1], sent[3]).map { it.getStringExtra(param + "pen_address_id") })

        val bgDetail = launch(sent[0])
        // In the bg detail, text 0 is the value and text 2 is the note.
        assertEquals(listOf("120 mg/dL", "after lunch"), bgDetail.texts(bgDetail.findViewById(R.id.container)).let { listOf(it[0], it[2]) })
        val insulinDetail = launch(sent[2])
        // Insulin detail shows the dose with two decimals.
        assertEquals("2.00 U", insulinDetail.texts(insulinDetail.findViewById(R.id.container))[0])

        activity.findViewById<View>(R.id.my_journal_detailed_button).performClick()
        assertEquals(JournalDetailActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun journalShowsTheDaysItemsAndItsFabMenuStartsTheEntries() {
        val today = bg(110.0, 8)
        bg(95.0, 8, daysAgo = 1)
        val journal = launch(koin<Navigator>().createJournalActivityIntent())
        // The list is looked up afresh each time it is read, before and after the day changes.
        val list = { journal.findViewById<View>(R.id.container).let { (it as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup }.getChildAt(1) as RecyclerView }
        list().items(1)[0].performClick()
        assertEquals(today, nextStartedActivity().getIntExtra("com.quanoto.glucichek.param.bg_event_id", -1))
        // The journal title is the shown day, formatted with the default date format.
        assertEquals(DateFormat.getDateInstance().format(at(8).time), journal.supportActionBar!!.title)

        pickDay(journal, R.id.my_journal_date_ib, 1)
        assertEquals("95 mg/dL", (list().items(1)[0] as TextView).text.lines().last())
        assertEquals(DateFormat.getDateInstance().format(at(8, 1).time), journal.supportActionBar!!.title)

        // The three entries and the screen cover are checked together. They are all hidden until
        // the menu opens, and mocked insulin stays hidden while it is open.
        val shown = { listOf(R.id.fabBg, R.id.fabFood, R.id.fabMockedInsulin, R.id.screen_cover).map { journal.findViewById<View>(it).visibility } }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), shown())
        journal.findViewById<View>(R.id.fabAdd).performClick()
        waitUntil { shown() == listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE) }
        journal.findViewById<View>(R.id.fabBg).performClick()
        assertEquals("com.quanoto.glucichek.feature.bgresult.BgResultActivity", nextStartedActivity().component!!.className)
        // Choosing an entry closes the menu and the cover.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), shown())
        journal.findViewById<View>(R.id.fabAdd).performClick()
        journal.findViewById<View>(R.id.fabFood).performClick()
        assertEquals("com.quanoto.glucichek.action.meal", nextStartedActivity().action)
        // The journal's menu never shows the insulin entry.
        assertTrue(journal.findViewById<View>(R.id.fabInsulin).visibility == View.GONE)
    }
}
