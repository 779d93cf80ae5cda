/*
 * A select box for insulins. The shown text is the selected insulin's name, or a prompt when
 * nothing is selected. setItems builds a full-screen dialog listing the items and shows it at
 * once, passing askConfirmation as the dialog's choice callback. Clearing the choice or picking
 * the current insulin again selects it directly. Any other insulin is handed to
 * onConfirmationAsked, whose default is a SelectionHandler for this view. selectItem stores the
 * choice and dismisses the dialog kept from the latest setItems call.
 */
package com.quanoto.glucichek.core.ui.insulinselectboxview

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.core.data.model.MallyaInsulin
import com.quanoto.glucichek.core.ui.R
import com.quanoto.glucichek.core.ui.decoration.SpacingItemDecoration
import com.quanoto.glucichek.core.ui.insulinselection.DismissListener
import com.quanoto.glucichek.core.ui.insulinselection.InsulinAdapter
import com.quanoto.glucichek.core.ui.insulinselection.SelectionCallback
import com.quanoto.glucichek.core.ui.insulinselection.SelectionDialog
import com.quanoto.glucichek.core.ui.insulinselection.SelectionHandler
import com.quanoto.glucichek.core.ui.selectbox.BaseSelectBoxView

class InsulinSelectBoxView(context: Context, attrs: AttributeSet?)
    : BaseSelectBoxView(context, attrs, R.attr.selectBoxViewStyle) {

    /**
     * A non-null item that is not a MallyaInsulin makes the cast throw a ClassCastException. A
     * null item shows the prompt string.
     */
    override fun toDisplayString(item: Any?): String? {
        return (item as MallyaInsulin?)?.name
                ?: context.getString(R.string.selectInsulin_choices_prompt)
    }
    private var selectionDialog: SelectionDialog? = null

    /**
     * This is replaceable. In this path askConfirmation does not select anything itself, so a
     * replacement that wants the choice applied has to call selectItem.
     */
    var onConfirmationAsked: ((insulin: MallyaInsulin) -> Unit) = SelectionHandler(this)

    // Re-selecting the current insulin or clearing is applied at once; a different insulin needs confirmation.
    private fun askConfirmation(insulin: MallyaInsulin?) {
        // Comparison uses MallyaInsulin equality, not identity.
        if (insulin == selectedItem || insulin == null) {
            selectItem(insulin)
        } else {
            onConfirmationAsked(insulin)
        }
    }

    /**
     * Every call builds and shows a new dialog. Only the latest one is kept, at the end, for
     * selectItem to dismiss.
     */
    override fun setItems(items: List<Any>) {
        @Suppress("UNCHECKED_CAST")
        val selection = SelectionDialog(context, ::askConfirmation).apply {
            // Nulls are dropped. The cast is unchecked, so a wrong element type only fails when an
            // element is read as MallyaInsulin.
            this.items = items.filterNotNull() as List<MallyaInsulin>
        }
        // The current selection is read before the dialog opens and is handed to the adapter.
        val selectedInsulin = selectedItem as MallyaInsulin?
        val view = LayoutInflater.from(selection.context)
                .inflate(R.layout.insulin_selection_dialog, null)
        view.findViewById<ImageButton>(R.id.btn_close)
                .setOnClickListener(DismissListener(selection))
        view.findViewById<RecyclerView>(R.id.rcv_insulins).let {
            it.layoutManager = LinearLayoutManager(selection.context)
            it.adapter = InsulinAdapter(selection.context, selection.items,
                    selectedInsulin, SelectionCallback(selection))
            it.addItemDecoration(SpacingItemDecoration(selection.context, 0, 2))
        }
        selection.dialog = Dialog(selection.context, R.style.FullScreenDialogStyle).apply {
            setContentView(view)
            show()
        }
        selectionDialog = selection
    }

    fun selectItem(insulin: MallyaInsulin?) {
        this.selectedItem = insulin

        // Clearing the dialog reference keeps a later selectItem from dismissing the same dialog
        // again. The SelectionDialog itself stays held.
        selectionDialog?.let {
            it.dialog?.dismiss()
            it.dialog = null
        }
    }

}
