/*
 * Listeners and observers connecting MallyaInsulinActivity's views to the pen-injection
 * InsulinViewModel, each built from an ActivityHolder and reaching the view model through Koin and
 * the views through the activity's binding. LoadingObserver disables the form while it loads,
 * StateObserver then fills it from the stored injection, the selection listeners set the view
 * model's insulin, and the save click runs saveEvent, whose success closes the screen through
 * SavedObserver. The three open base classes carry focus and keyboard behaviour shared with
 * InsulinActivity.
 */
package com.quanoto.glucichek.feature.insulin.listeners

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Observer
import com.quanoto.glucichek.core.data.model.MallyaInsulin
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.event.asInput
import com.quanoto.glucichek.core.ui.extensions.hideKeyboard
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.feature.insulin.R
import com.quanoto.glucichek.feature.insulin.viewmodels.InsulinViewModel
import com.quanoto.glucichek.feature.insulin.views.MallyaInsulinActivity.ActivityHolder
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.text.DateFormat
import java.util.Date

/* The listeners and observers of MallyaInsulinActivity; the first three serve InsulinActivity too. */

private val ActivityHolder.viewModel get() = activity.getViewModel<InsulinViewModel>()
/**
 * Both extensions resolve on every access; getViewModel returns the instance already held for the
 * activity.
 */
private val ActivityHolder.binding get() = activity.binding

/** Focus on the container hides the soft keyboard. */
open class KeyboardHider : View.OnFocusChangeListener {
    /**
     * Only gaining focus acts; losing it leaves the keyboard alone.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) view.hideKeyboard()
    }
}

/** The hint is cleared while the field has focus. */
open class HintSwap(private val hint: String) : View.OnFocusChangeListener {
    /**
     * The view must be a TextView; losing focus restores the hint given at construction.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        (view as TextView).hint = if (hasFocus) "" else hint
    }
}

/** Done on the keyboard moves the focus to the container, which hides the keyboard. */
open class DoneToContainer(private val container: View) : TextView.OnEditorActionListener {
    /**
     * Returns true only for Done, consuming it; focusing the container lets the container's own
     * focus listener hide the keyboard.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?) =
        (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) container.requestFocus() }
}

/**
 * The holder is ignored; this behaves as a plain KeyboardHider.
 */
class ContainerFocusListener(@Suppress("UNUSED_PARAMETER") holder: ActivityHolder) : KeyboardHider()

class InsulinFocusListener(holder: ActivityHolder) : HintSwap(holder.activity.getString(R.string.mallyaInsulin_unitsHint))

/**
 * The container is read once, so the activity's binding must exist before this is built.
 */
class InsulinEditorActionListener(holder: ActivityHolder) : DoneToContainer(holder.binding.container)

class SaveClickListener(private val holder: ActivityHolder) : View.OnClickListener {
    /**
     * Only triggers the Action; save reads the units, flags and stored injection from the view
     * model itself.
     */
    override fun onClick(view: View?) = holder.viewModel.saveEvent.call()
}

/** A change to another insulin is applied once confirmed. */
class ConfirmationListener(private val holder: ActivityHolder) : (MallyaInsulin) -> Unit {
    override fun invoke(insulin: MallyaInsulin) {
        val activity = holder.activity
        // The insulin reaches the select box only through the dialog listener passed here.
        activity.showAlertDialog(AlertDialogConfig(
            activity.getString(R.string.selectInsulin_confirm_title),
            activity.getString(R.string.selectInsulin_confirm_subtitle, insulin.name),
            activity.getString(R.string.ok),
            activity.getString(R.string.button_cancel)
        ), listener = { holder.binding.selMallyaInsulin.selectItem(insulin) })
    }
}

class SelectionChangeListener(private val holder: ActivityHolder) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        // Anything other than a MallyaInsulin or null throws here; null is later saved as no
        // insulin id.
        holder.viewModel.insulin = item as MallyaInsulin?
    }
}

class SelectionObserver(private val holder: ActivityHolder) : Observer<List<MallyaInsulin>> {
    /**
     * A null list empties the box.
     */
    override fun onChanged(insulins: List<MallyaInsulin>?) = holder.binding.selMallyaInsulin.setItems(insulins.orEmpty())
}

class ErrorObserver(private val holder: ActivityHolder) : Observer<Unit> {
    override fun onChanged(t: Unit?) = holder.activity.errorHandler.showGenericError()
}

/** While the injection loads, the form is disabled. */
class LoadingObserver(private val holder: ActivityHolder) : Observer<Boolean> {
    /**
     * Only true disables; false and null enable the container and all its descendants.
     */
    override fun onChanged(loading: Boolean?) = holder.binding.container.enableAll(loading != true)

    private fun View.enableAll(enabled: Boolean) {
        isEnabled = enabled
        (this as? ViewGroup)?.children?.forEach { it.enableAll(enabled) }
    }
}

class SavedObserver(private val holder: ActivityHolder) : Observer<Unit> {
    override fun onChanged(t: Unit?) = holder.activity.finish()
}

/** The stored injection fills the form. */
class StateObserver(private val holder: ActivityHolder) : Observer<InsulinViewModel.State> {
    override fun onChanged(state: InsulinViewModel.State?) = with(holder.binding) {
        // A null state leaves the form untouched.
        state ?: return
        val date = Date(state.date)
        mallyaInsulinInjectionDatetimeDateTv.text = DateFormat.getDateInstance().format(date)
        mallyaInsulinInjectionDatetimeTimeTv.text = DateFormat.getTimeInstance(DateFormat.SHORT).format(date)
        // After the units, the radio of the stored kind is checked and the stored insulin,
        // possibly null, is selected.
        insulinET.setText(state.units.asInput())
        (if (state.priming) rdButtonPriming else rdButtonInjection).isChecked = true
        selMallyaInsulin.selectItem(state.insulin)
    }
}
