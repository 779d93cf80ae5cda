/*
 * Listeners and observers connecting InsulinActivity's views to the plain dose view model. The
 * save click passes the field's text to save; dialogEvent picks among the delete, cannot-edit and
 * cannot-remove dialogs, whose buttons delete or close; bindingState drives the save button and
 * closes the screen on success.
 */
package com.quanoto.glucichek.feature.insulin.views

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.glucose.app.core.ui.state.SaveState
import com.quanoto.glucichek.core.ui.event.asInput
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener
import com.quanoto.glucichek.feature.insulin.R
import com.quanoto.glucichek.feature.insulin.listeners.DoneToContainer
import com.quanoto.glucichek.feature.insulin.listeners.HintSwap
import com.quanoto.glucichek.feature.insulin.listeners.KeyboardHider
import com.quanoto.glucichek.feature.insulin.viewmodel.InsulinViewModel.Dialog

/* The listeners and observers of InsulinActivity. */

private val InsulinActivity.doseField get() = findCachedView(R.id.insulinET) as EditText

/**
 * The activity is ignored; this behaves as a plain KeyboardHider.
 */
class ContainerFocusListener(@Suppress("UNUSED_PARAMETER") activity: InsulinActivity) : KeyboardHider()

class InsulinFocusListener(activity: InsulinActivity) : HintSwap(activity.getString(R.string.insulin_insertValue))

/**
 * The container is looked up once, when this is built.
 */
class InsulinEditorListener(activity: InsulinActivity) : DoneToContainer(activity.findCachedView(R.id.container))

class SaveClickListener(private val activity: InsulinActivity) : View.OnClickListener {
    /**
     * The text is read at click time; save itself rejects text without a number.
     */
    override fun onClick(view: View?) = activity.viewModel.save(activity.doseField.text.toString())
}

class DialogEventObserver(private val activity: InsulinActivity) : Observer<Dialog> {
    override fun onChanged(dialog: Dialog?) {
        when (dialog) {
            // The event id comes from the activity, not from the view model.
            Dialog.DELETE -> InsulinActivity.showDeleteDialog(activity, InsulinActivity.getEventId(activity))
            Dialog.CANNOT_EDIT -> InsulinActivity.showCannotEditDialog(activity)
            Dialog.CANNOT_REMOVE -> InsulinActivity.showCannotRemoveDialog(activity)
            null -> Unit
        }
    }
}

/** Saving disables the save button; once saved or deleted, the screen closes. */
class BindingObserver(private val binding: ViewDataBinding) : Observer<SaveState> {
    override fun onChanged(state: SaveState?) {
        // Disabled only while SAVING; ERROR or null enable it again.
        binding.root.findViewById<View>(R.id.saveButton).isEnabled = state != SaveState.SAVING
        // The binding's lifecycleOwner must be a non-null Activity, or this cast throws.
        if (state == SaveState.SAVED || state == SaveState.DELETED) (binding.lifecycleOwner as Activity).finish()
    }
}

class ErrorEventObserver(private val activity: InsulinActivity) : Observer<Unit> {
    override fun onChanged(t: Unit?) {
        InsulinActivity.showGenericErrorDialog(activity)
    }
}

/** The stored dose fills the field. */
class EventObserver(private val activity: InsulinActivity) : Observer<Double?> {
    /**
     * Null units set null text, which a TextView shows as empty.
     */
    override fun onChanged(units: Double?) = activity.doseField.setText(units?.asInput())
}

class DeleteConfirmListener(private val activity: InsulinActivity, private val eventId: Int) : DialogButtonListener {
    override fun onButtonClicked(dialog: AlertDialogFragment) {
        // The id is the one given at construction; the view model fetches the entry again by it.
        activity.viewModel.delete(eventId)
    }
}

/** Closes the screen: an entry that may not be edited or removed. */
class CloseListener(private val activity: Activity) : DialogButtonListener {
    override fun onButtonClicked(dialog: AlertDialogFragment) = activity.finish()
}

/**
 * Both dialogs end the same way: the screen closes.
 */
typealias CannotEditListener = CloseListener
typealias CannotRemoveListener = CloseListener
