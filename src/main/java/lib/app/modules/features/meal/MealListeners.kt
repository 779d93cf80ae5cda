/*
 * Small listener and observer classes that forward MealActivity's clicks, dialog buttons and
 * LiveData changes to MealViewModel and back to the activity; each fetches the view model through
 * getViewModel on every use.
 */
package lib.app.modules.features.meal

import android.view.View
import androidx.lifecycle.Observer
import com.glucose.app.core.ui.state.SaveState
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener
import com.quanoto.glucichek.feature.meal.MealActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Date

/*
 * The listeners and observers of MealActivity.
 */

private val MealActivity.viewModel get() = getViewModel<MealViewModel>()

/** Mode 0 ("now") takes the current moment; 1 (calendar) opens the pickers. */
class ModeClickListener(private val mode: Int, private val activity: MealActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any mode other than 1 falls through to take the current moment, not just 0; clearing
        // calendarSelected makes save use the current time.
        if (mode == 1) return activity.notifyPresenter()
        activity.viewModel.calendarSelected.value = false
        activity.viewModel.selectedDate.value = Date()
    }
}

class SaveClickListener(private val activity: MealActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.viewModel.save()
    }
}

class SaveStatusObserver(private val activity: MealActivity) : Observer<SaveState> {
    /**
     * DELETED comes from delete and closes the screen; null and any other state do nothing.
     */
    override fun onChanged(state: SaveState?) = when (state) {
        SaveState.SAVED -> activity.showSaveSuccess()
        SaveState.DELETED -> activity.finish()
        SaveState.ERROR -> activity.showSaveErrorDialog()
        else -> Unit
    }
}

class CalendarSelectionObserver(private val activity: MealActivity) : Observer<Boolean> {
    /**
     * A null value counts as not selected.
     */
    override fun onChanged(selected: Boolean?) = activity.showCalendarIconState(selected == true)
}

class DeleteConfirmListener(private val activity: MealActivity) : DialogButtonListener {
    override fun onButtonClicked(dialog: AlertDialogFragment) {
        activity.viewModel.delete()
    }
}

/** A button that only closes its dialog. */
class DeleteCancelListener : DialogButtonListener {
    override fun onButtonClicked(dialog: AlertDialogFragment) = Unit
}

/**
 * The save-error dialog's button reuses the same do-nothing listener.
 */
typealias SaveErrorListener = DeleteCancelListener
