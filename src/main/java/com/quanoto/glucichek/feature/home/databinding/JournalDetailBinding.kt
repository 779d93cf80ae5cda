/*
 * Gives the journal screen's binding a typed viewModel property over the base class's untyped
 * variable slot.
 */
package com.quanoto.glucichek.feature.home.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.feature.home.journaldetail.JournalViewModel

/** Binding of activity_journal_detail, whose views the screen looks up itself. */
class JournalDetailBinding(component: DataBindingComponent?, root: View) : LayoutBinding.Plain(component, root) {
    /**
     * The getter casts the stored variable, so anything other than a JournalViewModel held there
     * makes reads throw.
     */
    var viewModel: JournalViewModel?
        get() = variable as JournalViewModel?
        set(value) {
            variable = value
        }
}
