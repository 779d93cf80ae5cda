/*
 * Connects the reading form to BgResultViewModel. The value field is bound both ways, and the date
 * label follows dateState and asks for a new date through dateChange. insulinEnabled is fixed when
 * the view model is built, so button visibility is set once rather than observed.
 */
package com.quanoto.glucichek.feature.bgresult.databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.core.ui.meal.formatEntryDate
import com.quanoto.glucichek.feature.bgresult.BgResultViewModel
import com.quanoto.glucichek.feature.bgresult.R

/** Binding of activity_bg_result: value (two-way), moment, and the buttons of a new or stored reading. */
class ActivityBgResultBinding(component: DataBindingComponent?, root: View) : LayoutBinding<BgResultViewModel>(component, root) {

    override fun bind(viewModel: BgResultViewModel, owner: LifecycleOwner) {
        bindText(root.findViewById(R.id.bgResultET), viewModel.bgValue)
        val date = root.findViewById<TextView>(R.id.entryDate)
        // dateState starts without a value, so the label keeps its layout text until a date is
        // posted or picked.
        observe(viewModel.dateState) { date.text = formatEntryDate(it!!.time) }
        date.setOnClickListener { viewModel.dateChange.call() }
        // A new reading offers save-and-insulin. A stored one offers delete instead, whose click
        // first asks the view model whether removal is allowed.
        root.findViewById<View>(R.id.saveAndEnterInsulinButton).isVisible = viewModel.insulinEnabled
        root.findViewById<View>(R.id.deleteButton).apply {
            isVisible = !viewModel.insulinEnabled
            setOnClickListener { viewModel.askDelete() }
        }
    }
}
