package com.quanoto.glucichek.core.ui.datepicker

import android.app.DatePickerDialog
import android.content.Context
import com.quanoto.glucichek.core.ui.meal.DateSelectionListener
import java.util.Calendar
import java.util.Date

/**
 * A date dialog that opens on date and hands the day picked to listener (month zero-based).
 */
class CalendarPicker(context: Context, date: Date, listener: Listener) {

    fun interface Listener : DateSelectionListener

    val dialog = Calendar.getInstance().let {
        it.time = date
        DatePickerDialog(
            context, { _, year, month, day -> listener.onDateSelected(year, month, day) },
            it[Calendar.YEAR], it[Calendar.MONTH], it[Calendar.DAY_OF_MONTH]
        )
    }
}
