/*
 * Hand-written bindings for the insulin screens, each looking up views by id under root and wiring
 * them in bind to its view model. DoseViewModel is the plain dose-entry model of the viewmodel
 * package, InsulinViewModel the pen-injection model of the viewmodels package, and
 * MockedInsulinViewModel backs the mocked injection screen.
 */
package com.quanoto.glucichek.feature.insulin.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import com.quanoto.glucichek.core.bleuiframework.databinding.ActivityBleuiFrameworkBinding.NavigationHeader
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.core.ui.insulinselectboxview.InsulinSelectBoxView
import com.quanoto.glucichek.core.ui.meal.formatEntryDate
import com.quanoto.glucichek.feature.insulin.R
import com.quanoto.glucichek.feature.insulin.viewmodel.InsulinViewModel as DoseViewModel
import com.quanoto.glucichek.feature.insulin.viewmodels.InsulinViewModel
import com.quanoto.glucichek.feature.insulin.viewmodels.MockedInsulinViewModel

/** Binding of activity_insulin: the moment, and delete for a stored dose. */
class ActivityInsulinBinding(component: DataBindingComponent?, root: View) : LayoutBinding<DoseViewModel>(component, root) {

    override fun bind(viewModel: DoseViewModel, owner: LifecycleOwner) {
        val date = root.findViewById<TextView>(R.id.entryDate)
        // The !! expects date never to hold null; DoseViewModel creates it with a value.
        observe(viewModel.date) { date.text = formatEntryDate(it!!.time) }
        root.findViewById<View>(R.id.deleteButton).apply {
            // Visibility is set once, from isEditMode fixed when the view model was built; the
            // click only asks, and askDelete picks which dialog follows.
            isVisible = viewModel.isEditMode
            setOnClickListener { viewModel.askDelete() }
        }
    }
}

/** Binding of activity_mallya_insulin: the units (two-way); a click on the insulin opens the choice. */
class ActivityMallyaInsulinBinding(component: DataBindingComponent?, root: View) : LayoutBinding<InsulinViewModel>(component, root) {
    /**
     * Every view is found when the binding is constructed, so a layout lacking one of these ids
     * fails here rather than later.
     */
    val navigationHeader = NavigationHeader(root.findViewById(R.id.navigationHeader))
    val closeButton: View = root.findViewById(R.id.closeButton)
    val container: View = root.findViewById(R.id.container)
    val entriesTitle: TextView = root.findViewById(R.id.entriesTitle)
    val mallyaInsulinInjectionDatetimeIv: ImageView = root.findViewById(R.id.mallyaInsulinInjectionDatetimeIv)
    val mallyaInsulinInjectionDatetimeHeaderTv: TextView = root.findViewById(R.id.mallyaInsulinInjectionDatetimeHeaderTv)
    val mallyaInsulinInjectionDatetimeDateTv: TextView = root.findViewById(R.id.mallyaInsulinInjectionDatetimeDateTv)
    val mallyaInsulinInjectionDatetimeTimeTv: TextView = root.findViewById(R.id.mallyaInsulinInjectionDatetimeTimeTv)
    val unitsHint: TextView = root.findViewById(R.id.unitsHint)
    val insulinET: EditText = root.findViewById(R.id.insulinET)
    val unitsLabel: TextView = root.findViewById(R.id.unitsLabel)
    val rdButtonInjection: RadioButton = root.findViewById(R.id.rdButtonInjection)
    val rdButtonPriming: RadioButton = root.findViewById(R.id.rdButtonPriming)
    val mallyaInsulinTitle: TextView = root.findViewById(R.id.mallyaInsulinTitle)
    val selMallyaInsulin: InsulinSelectBoxView = root.findViewById(R.id.selMallyaInsulin)
    val editTextView: TextView = root.findViewById(R.id.editTextView)
    val saveButton: View = root.findViewById(R.id.saveButton)
    val deleteButton: View = root.findViewById(R.id.deleteButton)

    override fun bind(viewModel: InsulinViewModel, owner: LifecycleOwner) {
        bindText(insulinET, viewModel.units)
        // chooseInsulin sends MallyaInsulin.all through selectionEvent for an observer such as
        // SelectionObserver to put into this box.
        selMallyaInsulin.setOnClickListener { viewModel.chooseInsulin() }
    }
}

/** Binding of activity_mocked_insulin: the units (two-way). */
class ActivityMockedInsulinBinding(component: DataBindingComponent?, root: View) : LayoutBinding<MockedInsulinViewModel>(component, root) {
    /**
     * Only the units field is wired, and it is looked up again on each bind.
     */
    override fun bind(viewModel: MockedInsulinViewModel, owner: LifecycleOwner) = bindText(root.findViewById(R.id.insulinET), viewModel.units)
}
