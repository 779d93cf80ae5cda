/*
 * Opens a date dialog on a given day, capped at today. One lambda serves as both date listeners.
 */
package com.quanoto.glucichek.core.ui.datepicker

import android.content.Context
import com.quanoto.glucichek.core.ui.meal.DateSelectionListener
import java.util.Date

/**
 * The date dialog opened on date, up to today; listener gets the day picked.
 */
class CalendarPicker(context: Context, date: Date, listener: Listener) {

    /**
     * Both parent interfaces declare the same onDateSelected(year, month, day), so a single lambda
     * implements them.
     */
    fun interface Listener : DateSelectionListener, DatePickerDialogFactory.PopupItemClickListener

    /**
     * Date() is taken at construction, so the cap is the moment this picker is built.
     */
    val dialog = DatePickerDialogFactory(context, date, Date(), listener).dialog
}
