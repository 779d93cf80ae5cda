/*
 * Shows the latest readings, one row per reading with its rounded value and its short date and
 * time. ListAdapter diffs each submitted list with Diff, so rows are matched by eventId and
 * redrawn only when a reading compares unequal.
 */
package com.quanoto.glucichek.feature.bloodglucose.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.model.BloodSugarReading
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt

/** The latest readings: value and date of each. */
class ReadingsAdapter : ListAdapter<BloodSugarReading, ReadingsAdapter.Holder>(Diff) {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.reading_value)
        val date: TextView = view.findViewById(R.id.reading_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bg_reading, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val reading = getItem(position)
        // The value is rounded to a whole number, so 112.6 shows as 113.
        holder.value.text = holder.itemView.context.getString(R.string.bg_reading_value, reading.value.roundToInt())
        // Date and time are formatted in the device's default locale, in short form.
        holder.date.text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(reading.date))
    }

    private object Diff : DiffUtil.ItemCallback<BloodSugarReading>() {
        /**
         * The same eventId means the same row, even if its value or date changed.
         */
        override fun areItemsTheSame(old: BloodSugarReading, new: BloodSugarReading) = old.eventId == new.eventId
        /**
         * Contents are compared with equals, so any differing property redraws the row.
         */
        override fun areContentsTheSame(old: BloodSugarReading, new: BloodSugarReading) = old == new
    }
}
