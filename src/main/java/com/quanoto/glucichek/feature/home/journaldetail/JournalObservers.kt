/*
 * Two observers driving a JournalDetailActivity from its view model: one titles the screen with
 * the day, the other opens a tapped item.
 */
package com.quanoto.glucichek.feature.home.journaldetail

import androidx.lifecycle.Observer
import app.glucose.diary.feature.home.model.JournalItem
import com.quanoto.glucichek.feature.home.openJournalEvent
import java.text.DateFormat
import java.util.Date

/** Shows the journal's day as the screen's title. */
class JournalDateObserver(private val activity: JournalDetailActivity) : Observer<Date> {
    override fun onChanged(date: Date?) {
        // A null date clears the title; otherwise the default-locale medium date style is used.
        activity.supportActionBar?.title = date?.let { DateFormat.getDateInstance().format(it) }
    }
}

/** Opens the item tapped as the home does, once. */
class JournalEventObserver(private val activity: JournalDetailActivity) : Observer<JournalItem?> {
    override fun onChanged(item: JournalItem?) {
        if (item == null) return
        // event is cleared first, so a re-delivered value arrives as null and the item is not
        // opened twice.
        activity.viewModel.event.value = null
        openJournalEvent(activity, activity.analytics, item)
    }
}
