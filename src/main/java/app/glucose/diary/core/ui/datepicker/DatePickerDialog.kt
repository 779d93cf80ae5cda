/*
 * Adapts CalendarPicker's lambda callback to a listener interface; the picker is built at
 * construction, and its dialog is kept here for the caller.
 */
package app.glucose.diary.core.ui.datepicker

import android.content.Context
import com.quanoto.glucichek.core.ui.datepicker.CalendarPicker
import java.util.Date

/** The home's name for CalendarPicker: opened on startDate, callback gets the day picked. */
class DatePickerDialog(context: Context, startDate: Date, callback: OnDateSetListener) {

    fun interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    val dialog = CalendarPicker(context, startDate) { year, month, day -> callback.onDateSet(year, month, day) }.dialog
}
