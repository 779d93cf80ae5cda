/*
 * Builds a detail view in code. It looks up the event by the integer argument and type, reads the
 * blood-sugar or insulin record the event points to, and stacks one text line each for the
 * described value, the date and any note. When the entry or its record is missing, the padded
 * empty layout is returned.
 */
package com.quanoto.glucichek.feature.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.glucose.diary.core.data.event.JournalEventType
import app.glucose.diary.feature.home.journal.JournalItemsAdapter
import app.glucose.diary.feature.home.model.JournalItem
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.core.ui.meal.formatEntryDate
import org.koin.android.ext.android.get

/**
 * A detail screen's content: the stored event of the type whose id is the argument, as its value
 * with its unit, its date and its note; empty when there is no such event.
 */
fun Fragment.eventDetailView(argument: String, type: JournalEventType): View = LinearLayout(requireContext()).apply {
    orientation = LinearLayout.VERTICAL
    // Padding is in raw pixels, not dp.
    setPadding(48, 48, 48, 48)
    val events = get<DatabaseProvider>().userDatabase.eventDao()
    // getInt gives 0 when the argument is absent. An id with no entry ends here with the empty
    // layout.
    val event = events.getEntry(requireArguments().getInt(argument).toLong(), type) ?: return@apply
    val (value, note) = when (type) {
        // Every type other than blood sugar is read as an insulin record.
        JournalEventType.BLOOD_SUGAR_EVENT_TYPE -> events.getBloodSugarEvent(event.foreignKey)?.let { it.value to it.note }
        else -> events.getInsulinEvent(event.foreignKey)?.let { it.value to it.note }
    } ?: return@apply
    // The entry is wrapped as a JournalItem so JournalItemsAdapter.describe can word the first
    // line.
    val item = JournalItem(type.type, event.id.toInt(), event.date, value)
    // listOfNotNull drops a null description and a missing or blank note, so the date may become
    // the first line.
    listOfNotNull(JournalItemsAdapter.describe(context, item), formatEntryDate(event.date), note?.takeIf { it.isNotBlank() })
        .forEachIndexed { index, line ->
            addView(TextView(context).apply {
                text = line
                // The first line is larger than the rest.
                textSize = if (index == 0) 28f else 16f
                setPadding(0, 8, 0, 8)
            })
        }
}
