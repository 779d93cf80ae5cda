/*
 * Binds a fixed list of feedback items to rows inflated from the given layout, setting each row's
 * title and the screen-reader texts of title and arrow, and forwards a row tap to
 * FeedbackViewModel.onFeedbackClick.
 */
package app.main.modules.features.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.main.modules.features.settings.model.FeedbackItem
import app.main.modules.features.settings.viewmodel.FeedbackViewModel
import com.quanoto.glucichek.R

/**
 * The feedback rows; a tap tells the view model the row's position.
 */
class FeedbackAdapter(
    private val items: List<FeedbackItem>,
    @LayoutRes private val layoutId: Int,
    private val viewModel: FeedbackViewModel
) : RecyclerView.Adapter<FeedbackAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.feedback_title)
        /**
         * The layout must contain both views; a missing one fails when the holder is created.
         */
        val arrow: View = view.findViewById(R.id.feedback_arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.title.contentDescription = item.contentDescriptions.title
        holder.arrow.contentDescription = item.contentDescriptions.arrow
        // The item's own position is sent, not the adapter position, so the action stays with the
        // item.
        holder.itemView.setOnClickListener { viewModel.onFeedbackClick(item.position) }
    }
}
