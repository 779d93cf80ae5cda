/*
 * Builds the day's journal view in code, a calendar button above a list. Both talk only to the
 * JournalViewModel shared with the host activity: picking a day writes date, which reloads items
 * into the adapter, and tapping an item writes event for the activity to act on.
 */
package com.quanoto.glucichek.feature.home.journaldetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.glucose.diary.core.ui.datepicker.DatePickerDialog
import app.glucose.diary.feature.home.journal.JournalItemsAdapter
import com.quanoto.glucichek.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar
import java.util.Date

/**
 * The journal of a day (argument selected_date_argument, today without one): its items, each
 * opened by the screen, and a calendar button to change the day.
 */
class JournalFragment : Fragment() {

    /**
     * sharedViewModel takes the instance held by the host activity, so the activity's observers
     * see the same date and event.
     */
    private val viewModel: JournalViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val adapter = JournalItemsAdapter(context) { viewModel.event.value = it }
        val calendar = ImageButton(context).apply {
            id = R.id.my_journal_date_ib
            setImageResource(R.drawable.ic_calendar)
            setOnClickListener {
                // The picker opens on the day shown, or on now; clear() zeroes the time fields, so
                // the new date is the start of the chosen day.
                DatePickerDialog(context, viewModel.date.value ?: Date()) { year, month, day ->
                    viewModel.date.value = Calendar.getInstance().apply { clear(); set(year, month, day) }.time
                }.dialog.show()
            }
        }
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The argument applies only while date is unset, so a day already chosen survives the view
        // being rebuilt.
        if (viewModel.date.value == null) viewModel.date.value = arguments?.getSerializable("selected_date_argument") as Date? ?: Date()
        // Tied to the view's lifecycle, so a rebuilt view does not leave the old adapter
        // observing.
        viewModel.items.observe(viewLifecycleOwner) { adapter.updateList(it) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(calendar)
            addView(list)
        }
    }
}
