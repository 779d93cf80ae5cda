/*
 * Pieces of an insulin picker. SelectionDialog carries the list, the open dialog and the selection
 * callback. Small callable classes forward a pick to that callback or straight to an
 * InsulinSelectBoxView, or dismiss the dialog. InsulinAdapter renders one row per insulin and
 * marks the selected one.
 */
package com.quanoto.glucichek.core.ui.insulinselection

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.core.data.model.MallyaInsulin
import com.quanoto.glucichek.core.ui.R
import com.quanoto.glucichek.core.ui.insulinselectboxview.InsulinSelectBoxView

/** The list of insulins shown in dialog; onSelected hears the one picked. */
class SelectionDialog(val context: Context, val onSelected: (MallyaInsulin?) -> Unit) {
    var items: List<MallyaInsulin> = emptyList()
    /**
     * Whoever shows the dialog stores it here so that DismissListener can close it. While it is
     * null, dismissing does nothing.
     */
    var dialog: Dialog? = null
}

class SelectionCallback(private val selection: SelectionDialog) : (MallyaInsulin) -> Unit {
    /**
     * Forwards the pick as non-null, though onSelected also accepts null.
     */
    override fun invoke(insulin: MallyaInsulin) = selection.onSelected(insulin)
}

class DismissListener(private val selection: SelectionDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        selection.dialog?.dismiss()
    }
}

/** Without a confirmation asked, a change of insulin is applied at once. */
class SelectionHandler(private val view: InsulinSelectBoxView) : (MallyaInsulin) -> Unit {
    override fun invoke(insulin: MallyaInsulin) = view.selectItem(insulin)
}

/** A row per insulin, the selected one marked; a click on a row goes to onClick. */
class InsulinAdapter(
    private val context: Context,
    private val items: List<MallyaInsulin>,
    private val selected: MallyaInsulin?,
    private val onClick: (MallyaInsulin) -> Unit
) : RecyclerView.Adapter<InsulinAdapter.Holder>() {

    /**
     * The row is the holder's whole view.
     */
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The padding is in pixels.
        setPadding(32, 32, 32, 32)
        // This background reacts to isSelected, set in onBindViewHolder.
        setBackgroundResource(R.drawable.bg_selectable)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val insulin = items[position]
        holder.view.text = insulin.name
        // Selection is decided by equals against the one passed in.
        holder.view.isSelected = insulin == selected
        // The listener is replaced on each bind, so a recycled row reports its current insulin.
        holder.view.setOnClickListener { onClick(insulin) }
    }
}
