/*
 * Holds the journal screen's chosen day, the items of that day and the last tapped item.
 */
package com.quanoto.glucichek.feature.home.journaldetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.glucose.diary.feature.home.model.Journal
import app.glucose.diary.feature.home.model.JournalItem
import java.util.Date

/** The journal screen: the day shown, its items and the item tapped (event), for the screen to open. */
class JournalViewModel(journal: Journal) : ViewModel() {
    val date = MutableLiveData<Date>()
    val event = MutableLiveData<JournalItem?>()
    /**
     * Each new date swaps the source to journal.day for it; nothing is emitted until date is first
     * set.
     */
    val items: LiveData<List<JournalItem>> = Transformations.switchMap(date) { journal.day(it) }
}
