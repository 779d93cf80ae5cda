/*
 * Shows the journal's items as plain text rows built in code, one per item, in the order of the
 * list given to updateList. Each row reads as the item's short time plus a description chosen by
 * its event type, and a tap passes the item to the caller's onClick.
 */
package app.glucose.diary.feature.home.journal

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.glucose.diary.core.data.event.JournalEventType
import app.glucose.diary.feature.home.model.JournalItem
import com.quanoto.glucichek.R
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt

/** The journal's items, each its time, kind and value; a tap goes to onClick. */
class JournalItemsAdapter(private val context: Context, private val onClick: (JournalItem) -> Unit) :
    RecyclerView.Adapter<JournalItemsAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items = emptyList<JournalItem>()

    fun updateList(list: List<JournalItem>) {
        items = list
        /**
         * Every row is rebound, since the new list is not compared with the old one.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        // Margins and padding here are in pixels, not dp.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { setMargins(8, 8, 8, 8) }
        setPadding(24, 16, 24, 16)
        setBackgroundResource(R.color.lightGray)
        setTextColor(context.getColor(R.color.darkViolet))
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = context.getString(R.string.journal_item, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(item.date)), describe(context, item))
        // Set on every bind, so a recycled holder reports the item it now shows.
        holder.text.setOnClickListener { onClick(item) }
    }

    companion object {
        /** The kind and the value with its unit. */
        fun describe(context: Context, item: JournalItem): String {
            val value = item.value ?: 0.0
            return when (item.eventType) {
                // Blood sugar is rounded to a whole number, 120.5 giving 121; a missing value
                // shows as 0, and any type other than blood sugar or insulin, meal included, is
                // shown as carbs.
                JournalEventType.BLOOD_SUGAR_EVENT_TYPE.type -> context.getString(R.string.bg_reading_value, value.roundToInt())
                JournalEventType.INSULIN_EVENT_TYPE.type -> context.getString(R.string.journal_insulinUnits, value)
                else -> context.getString(R.string.foodDetail_carbs, value)
            }
        }
    }
}
