/*
 * Robolectric tests that drive the blood sugar and insulin entry screens through their views,
 * pickers and alerts, then check what the event DAO from Koin holds. Each test launches a screen
 * from an Intent, types into fields and clicks. It then either answers the alert that appears or
 * waits for the screen to finish before reading the stored events. Pen doses depend on a device
 * saved by pairPen with the same address the doses carry. Steps that post work to the main looper
 * are followed by an idle, so the next assertion sees its effect.
 */
package com.quanoto.glucichek.feature.insulin

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.provider.DatabaseProvider
import com.mobile.app.common.model.device.Device
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.model.BloodSugarEvent
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.devices.DeviceType
import com.quanoto.glucichek.alertDialog
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.launch
import com.quanoto.glucichek.nextStartedActivity
import com.quanoto.glucichek.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.quanoto.glucichek.feature.bgresult.BgResultActivity
import com.quanoto.glucichek.feature.insulin.views.MockedInsulinActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BgAndInsulinEntryTest {

    /**
     * Resolved on first use, and shared by every helper below, so all reads and writes in a test
     * go through one database instance.
     */
    private val database by lazy { koin<DatabaseProvider>().userDatabase }
    private val events by lazy { database.eventDao() }
    /**
     * Both the paired pen and the inserted doses use this address, so a dose matches the device
     * pairPen stores.
     */
    private val penAddress = "00:11:22:33:44:55"

    /**
     * For example, action("insulin") gives "com.quanoto.glucichek.action.insulin", the same action
     * the save-and-insulin button is expected to start.
     */
    private fun action(name: String) = Intent("com.quanoto.glucichek.action.$name")

    /** The screens the add menu starts by class. */
    private fun screen(type: Class<*>) = Intent(RuntimeEnvironment.getApplication(), type)

    /**
     * performClick returns true only when a click listener ran, so a view without a listener fails
     * here rather than at a later assertion.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The alert shown: its text, after which the button which is pressed. */
    private fun FragmentActivity.answer(which: Int): String {
        // The message is read before the button is pressed, because pressing an AlertDialog button
        // dismisses it.
        val alert = alertDialog().dialog as AlertDialog
        val text = alert.findViewById<TextView>(android.R.id.message)!!.text.toString()
        alert.getButton(which).performClick()
        // Runs what the button's handler posted, so the caller can check finishing or stored data
        // right after this returns.
        shadowOf(Looper.getMainLooper()).idle()
        return text
    }

    /**
     * Asks for the whole time range, from 0 to Long.MAX_VALUE, so every event of the type is
     * returned whatever its date.
     */
    private fun readings(type: JournalEventType) = events.getByType(type.type, 0, Long.MAX_VALUE)

    /**
     * The injector's insulin id "aspart" is what the edit screen shows as "Insulin aspart" and
     * what a mocked dose takes over.
     */
    private fun pairPen() = database.deviceDao().save(
        Device(name = "Pen", type = DeviceType.INSULIN_INJECTOR, model = DeviceModel.MALLYA, address = penAddress, injectorInsulinId = "aspart")
    )

    @Test
    fun aTypedReadingIsStoredAtThePickedMoment() {
        val bg = launch(screen(BgResultActivity::class.java))
        // The select button opens a date picker, and confirming the date then opens a time picker.
        bg.click(R.id.selectButton)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 2, 10) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the date callback run and open the time picker, which the next line fetches
        // as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(7, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button is marked selected only once both pickers have been confirmed.
        assertTrue(bg.findViewById<View>(R.id.selectButton).isSelected)
        bg.field(R.id.bgResultET).setText("123")
        bg.click(R.id.saveButton)
        waitUntil { bg.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bg).resultCode)
        // Calendar months count from 0, so 2 is March. Calendar.set leaves the current
        // milliseconds in place, so both sides are compared in whole seconds.
        val picked = Calendar.getInstance().apply { set(2024, 2, 10, 7, 30, 0) }.timeInMillis / 1000
        // LiveData computes nothing without an observer, so an empty observer starts it and
        // waitUntil polls until a value arrives.
        val readings = events.bloodSugarReadings(0, Long.MAX_VALUE).apply { observeForever {} }
        waitUntil { readings.value != null }
        assertEquals(listOf(picked to 123.0), readings.value!!.map { it.date / 1000 to it.value })
    }

    @Test
    fun saveAndEnterInsulinLeadsToTheDoseWhichTakesAtMost999Point99() {
        val bg = launch(screen(BgResultActivity::class.java))
        bg.field(R.id.bgResultET).setText("140")
        bg.click(R.id.saveAndEnterInsulinButton)
        // The intent the blood sugar screen started is checked for the insulin action before it is
        // launched as the next screen.
        val insulin = launch(nextStartedActivity().also { assertEquals("com.quanoto.glucichek.action.insulin", it.action) })
        assertTrue(bg.isFinishing)
        // The reading is already saved when the insulin screen opens, not when the dose is saved.
        assertEquals(1, readings(JournalEventType.BLOOD_SUGAR_EVENT_TYPE).size)

        val dose = insulin.field(R.id.insulinET)
        "1000.999".forEach { dose.text.append(it) }
        assertEquals("100.99", dose.text.toString())
        dose.setText("999.999")
        // Replacing the whole text with a third decimal is refused as a whole, which leaves the
        // field empty.
        assertEquals("", dose.text.toString())
        // A comma is accepted as the decimal separator and stored as 12.5.
        dose.setText("12,5")
        insulin.click(R.id.saveButton)
        waitUntil { insulin.isFinishing }
        val stored = readings(JournalEventType.INSULIN_EVENT_TYPE).single()
        // The journal entry points to the insulin row through foreignKey.
        assertEquals(12.5, events.getInsulinEvent(stored.foreignKey)!!.value, 0.0)
    }

    @Test
    fun aSharedReadingIsNotEditedAndAPenDoseNotRemoved() {
        // sync = true marks the reading as already shared.
        val id = events.insertBloodSugar(1_000_000, BloodSugarEvent(value = 150.0, sync = true))
        val bg = launch(screen(BgResultActivity::class.java).putExtra("com.quanoto.glucichek.param.bg_event_id", id.toInt()))
        // The reading loads asynchronously and a whole value is shown without decimals, so 150.0
        // appears as "150".
        waitUntil { bg.text(R.id.bgResultET) == "150" }
        bg.field(R.id.bgResultET).setText("90")
        bg.click(R.id.saveButton)
        // Saving a shared reading shows the "data has been shared" alert. Confirming it closes the
        // screen, and the stored value stays 150.
        assertEquals(bg.getString(R.string.home_bgDetail_dataHasBeenShared), bg.answer(DialogInterface.BUTTON_POSITIVE))
        assertTrue(bg.isFinishing)
        assertEquals(150.0, events.getBloodSugarEvent(events.getById(id)!!.foreignKey)!!.value, 0.0)

        // A dose carrying a pen address and an injection id counts as a pen dose, which this
        // screen refuses to remove.
        val doseId = events.insertInsulin(1_000_000, InsulinEvent(value = 2.0, address = penAddress, idInjection = "i1"))
        val insulin = launch(action("insulin").putExtra("com.quanoto.glucichek.param.insulin_event_id", doseId.toInt()))
        assertEquals("2", insulin.text(R.id.insulinET))
        insulin.click(R.id.deleteButton)
        assertEquals(insulin.getString(R.string.editInsulinValue_cannotRemoveSubTitle), insulin.answer(DialogInterface.BUTTON_POSITIVE))
        assertTrue(insulin.isFinishing)
        // removedAt stays null, so the entry is not marked removed either.
        assertEquals(null, events.getById(doseId)!!.removedAt)
    }

    @Test
    fun aPenInjectionIsEditedWithAnotherInsulinThenDeleted() {
        pairPen()
        val id = events.insertInsulin(1_000_000, InsulinEvent(value = 4.0, address = penAddress, idInjection = "i1")).toInt()
        val edit = action("edit_mallya_insulin").putExtra("com.quanoto.glucichek.param.insulin_event_id", id)
            .putExtra("com.quanoto.glucichek.param.pen_address_id", penAddress)
        val screen = launch(edit)
        waitUntil { screen.text(R.id.insulinET) == "4" }
        assertEquals("Insulin aspart", screen.text(R.id.selMallyaInsulin))
        assertTrue(screen.findViewById<View>(R.id.saveButton).isEnabled)
        screen.click(R.id.rdButtonPriming)
        screen.click(R.id.selMallyaInsulin)
        // A RecyclerView creates view holders only during layout, so the picker list is measured
        // and laid out by hand at 800 by 2000 pixels.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_insulins)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        // Row 0 is the pen's current insulin and starts out selected.
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping another row does not change the label. The choice applies only after the alert's
        // positive button, which also closes the picker.
        assertEquals("Insulin aspart", screen.text(R.id.selMallyaInsulin))
        screen.answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Insulin lispro", screen.text(R.id.selMallyaInsulin))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        screen.field(R.id.insulinET).setText("6")
        screen.click(R.id.saveButton)
        waitUntil { screen.isFinishing }
        val event = events.getById(id.toLong())!!
        // The whole stored event is compared. This shows the new value, the priming flag and the
        // new insulin id, with the pen address and injection id kept.
        assertEquals(InsulinEvent(event.foreignKey, 6.0, priming = true, injectorInsulinId = "lispro", address = penAddress, idInjection = "i1"),
            events.getInsulinEvent(event.foreignKey))

        // The same intent reopens the edited dose, and the priming choice is restored from
        // storage.
        val again = launch(edit)
        waitUntil { again.text(R.id.insulinET) == "6" }
        assertTrue(again.findViewById<android.widget.RadioButton>(R.id.rdButtonPriming).isChecked)
        again.click(R.id.deleteButton)
        waitUntil { again.isFinishing }
        // Deleting removes the entry, so getEntry finds nothing for the id.
        assertNull(events.getEntry(id.toLong(), JournalEventType.INSULIN_EVENT_TYPE))
    }

    @Test
    fun aMockedInjectionIsStoredForThePairedPen() {
        // Without a paired pen, saving a mocked dose shows the generic error and the screen stays
        // open.
        val noPen = launch(screen(MockedInsulinActivity::class.java))
        noPen.field(R.id.insulinET).setText("3")
        noPen.click(R.id.saveButton)
        assertEquals(noPen.getString(R.string.generic_error_subtitle), noPen.answer(DialogInterface.BUTTON_POSITIVE))
        assertFalse(noPen.isFinishing)

        pairPen()
        val mocked = launch(screen(MockedInsulinActivity::class.java))
        mocked.field(R.id.insulinET).setText("3")
        mocked.click(R.id.saveButton)
        waitUntil { mocked.isFinishing }
        val dose = events.getInsulinEvent(readings(JournalEventType.INSULIN_EVENT_TYPE).single().foreignKey)!!
        // The mocked dose takes the paired pen's address and insulin id.
        assertEquals(listOf(3.0, penAddress, "aspart"), listOf(dose.value, dose.address, dose.injectorInsulinId))
        // A mocked dose gets an injection id, and looking it up returns the same event.
        assertEquals(dose, events.getInsulinByInjection(dose.idInjection!!))
    }

    @Test
    fun emptyValuesAreRefusedDeletionWaitsForConfirmationAndAFutureDateOrNowIsNow() {
        val fresh = launch(screen(BgResultActivity::class.java))
        // Saving an empty field shows the generic error and stores nothing.
        fresh.click(R.id.saveButton)
        assertEquals(fresh.getString(R.string.generic_error_subtitle), fresh.answer(DialogInterface.BUTTON_POSITIVE))
        assertFalse(fresh.isFinishing)
        assertTrue(readings(JournalEventType.BLOOD_SUGAR_EVENT_TYPE).isEmpty())

        val id = events.insertBloodSugar(1_000_000, BloodSugarEvent(value = 110.0))
        val bg = launch(screen(BgResultActivity::class.java).putExtra("com.quanoto.glucichek.param.bg_event_id", id.toInt()))
        waitUntil { bg.text(R.id.bgResultET) == "110" }
        // The save-and-insulin button is hidden when an existing reading is edited.
        assertEquals(View.GONE, bg.findViewById<View>(R.id.saveAndEnterInsulinButton).visibility)
        bg.click(R.id.deleteButton)
        // Declining the delete alert keeps both the screen and the entry.
        bg.answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(bg.isFinishing)
        assertEquals(id, events.getEntry(id, JournalEventType.BLOOD_SUGAR_EVENT_TYPE)!!.id)
        bg.click(R.id.deleteButton)
        bg.answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { bg.isFinishing }
        assertNull(events.getEntry(id, JournalEventType.BLOOD_SUGAR_EVENT_TYPE))

        // Captured before either screen opens, so both stored dates must fall between this moment
        // and the final check.
        val before = System.currentTimeMillis()
        // A future date falls back to now, and so does a past one when "Now" is tapped
        listOf(Date(before + 86_400_000), Date(1_000_000)).forEach { selected ->
            val entry = launch(screen(BgResultActivity::class.java).putExtra("com.quanoto.glucichek.param.bg_selected_date", selected))
            // Only the past date taps Now. The future date is left for the screen to replace.
            if (selected.time < before) entry.click(R.id.nowButton)
            entry.field(R.id.bgResultET).setText("95")
            entry.click(R.id.saveButton)
            waitUntil { entry.isFinishing }
        }
        val dates = readings(JournalEventType.BLOOD_SUGAR_EVENT_TYPE).map { it.date }
        // Both readings land between before and the present. This shows the future date was
        // replaced by the current time, and the past one by Now.
        assertTrue(dates.size == 2 && dates.all { it in before..System.currentTimeMillis() })
    }
}
