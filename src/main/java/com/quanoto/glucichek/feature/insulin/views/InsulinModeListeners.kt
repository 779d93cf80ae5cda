/*
 * Connects the two moment buttons of InsulinActivity to the dose view model and back again.
 */
package com.quanoto.glucichek.feature.insulin.views

import android.view.View
import androidx.lifecycle.Observer

/*
 * The moment modes of InsulinActivity: 0 is now, 1 a moment picked in the calendar.
 */

class ModeClickListener(private val mode: Int, private val activity: InsulinActivity) : View.OnClickListener {
    override fun onClick(view: View?) = activity.viewModel.toggle(mode)
}

/** The mode highlighted at first. */
class SelectionObserver(private val mode: Int, private val activity: InsulinActivity) : Observer<Boolean> {
    override fun onChanged(selected: Boolean?) {
        // Only a true value acts, passing whether this is mode 0.
        if (selected == true) activity.updateSelectionState(mode == 0)
    }
}

/** Now takes the current moment; the calendar opens the picker. */
class ToggleObserver(private val mode: Int, private val activity: InsulinActivity) : Observer<Unit> {
    override fun onChanged(t: Unit?) {
        // Mode 1 only opens the date selector; any other mode sets the current time and highlights
        // now.
        if (mode == 1) return activity.dateSelector.start()
        activity.onDateChanged(System.currentTimeMillis(), false)
        activity.updateSelectionState(true)
    }
}
