/*
 * Picks an entry's moment in two steps: a date dialog capped at today, then a time dialog.
 * calendar keeps the moment across runs, so each run opens on the previous pick. The result goes
 * to the current MealView, which attachView may replace.
 */
package com.quanoto.glucichek.core.ui.picker

import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import com.quanoto.glucichek.core.ui.datepicker.CalendarPicker
import java.util.Calendar
import java.util.Date

/**
 * Picks the moment of an entry: a date dialog, then a time dialog, starting from date (or now);
 * the view gets the moment picked.
 */
class MealPresenter(private val context: Context, private var view: MealView, date: Date?) {

    /** Told the moment picked; a screen overrides one of the three (each hands on to the next). */
    interface MealView {
        /**
         * By default, onDateSelected passes to setDate and setDate passes to onDateChanged, so an
         * override anywhere stops the chain there.
         */
        fun onDateSelected(date: Long, isFromCalendar: Boolean) = setDate(date, isFromCalendar)
        fun setDate(timeInMillis: Long, forceCalendar: Boolean) = onDateChanged(timeInMillis, forceCalendar)
        fun onDateChanged(date: Long, fromPicker: Boolean) {}
    }

    /**
     * With no date given, this starts at the moment the presenter is created.
     */
    private val calendar = Calendar.getInstance().apply { if (date != null) time = date }

    fun attachView(view: MealView) {
        this.view = view
        // Attaching a view opens the pickers at once.
        start()
    }

    /**
     * The time dialog opens only after a day is picked, preset to the calendar's current hour and
     * minute and using the system 12/24-hour setting.
     */
    fun start() = CalendarPicker(context, calendar.time) { year, month, day ->
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(year, month, day, hour, minute, 0)
            // The flag is always true here; it reaches the later methods as forceCalendar and
            // fromPicker.
            view.onDateSelected(calendar.timeInMillis, true)
        }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], DateFormat.is24HourFormat(context)).show()
    }.dialog.show()
}
