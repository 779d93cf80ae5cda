/*
 * Builds a platform DatePickerDialog preset to one date, with later dates blocked and the pick
 * forwarded to a delegate.
 */
package com.quanoto.glucichek.core.ui.datepicker

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Date

/** A date picker opened on selectedDate that allows no date after currentDate. */
class DatePickerDialogFactory(context: Context, selectedDate: Date, currentDate: Date, delegate: PopupItemClickListener) {

    /** Receives the picked date; month is zero-based, as in Calendar. */
    interface PopupItemClickListener {
        fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
    }

    val dialog: DatePickerDialog

    init {
        // The default time zone decides the year, month and day shown. For example, a late-evening
        // UTC instant may already show the next day east of UTC.
        val calendar = Calendar.getInstance().apply { time = selectedDate }
        dialog = DatePickerDialog(
            context,
            { _, year, month, day -> delegate.onDateSelected(year, month, day) },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Days after currentDate's day cannot be chosen in the picker.
        dialog.datePicker.maxDate = currentDate.time
    }
}
