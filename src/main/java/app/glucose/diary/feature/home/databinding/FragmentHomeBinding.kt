/*
 * Binds the home layout in three sections, each a LayoutBinding over its own subtree whose lambda
 * looks up its views and observes the home view model's LiveData under a lifecycle owner. The
 * outer binding binds nothing itself; it only hands its lifecycle owner on to the sections, so
 * their observers follow the same lifecycle.
 */
package app.glucose.diary.feature.home.databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import app.glucose.diary.feature.home.HomeViewModel
import app.glucose.diary.feature.home.R
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.feature.home.HomeFragment
import java.text.DateFormat

/**
 * Binding of fragment_home: its three sections (the journal, the measurement settings warning,
 * the average) each bind the home view model.
 */
class FragmentHomeBinding(component: DataBindingComponent?, root: View) :
    LayoutBinding<HomeViewModel>(component, root) {

    /** A section of the layout, bound by onBind. */
    class Section(root: View, private val onBind: (View, HomeViewModel, LifecycleOwner) -> Unit) :
        LayoutBinding<HomeViewModel>(null, root) {
        var viewModel: HomeViewModel?
            get() = variable
            set(value) {
                variable = value
            }

        /**
         * The owner passed here scopes every observer the lambda adds, so they stop when it is
         * destroyed.
         */
        override fun bind(viewModel: HomeViewModel, owner: LifecycleOwner) = onBind(root, viewModel, owner)
    }

    var handler: HomeFragment? = null
    var viewModel: HomeViewModel?
        get() = variable
        set(value) {
            variable = value
        }

    val sectionMyJournal = Section(root.findViewById(R.id.sectionMyJournal)) { view, vm, owner ->
        val date = view.findViewById<TextView>(R.id.my_journal_date)
        // Formatted in the default locale's medium date style.
        vm.selectedDate.observe(owner) { date.text = DateFormat.getDateInstance().format(it) }
        vm.journalEmpty.observe(owner) { view.findViewById<View>(R.id.my_journal_empty).isVisible = it }
    }
    val sectionMeasurementSettingsWarning = Section(root.findViewById(R.id.sectionMeasurementSettingsWarning)) { view, vm, owner ->
        vm.showMeasurementSettingsWarning.observe(owner) { view.isVisible = it }
    }
    val sectionAverageBg = Section(root.findViewById(R.id.sectionAverageBg)) { view, vm, owner ->
        val range = view.findViewById<TextView>(R.id.targetRangeText)
        vm.measurementSettings.observe(owner) {
            range.isVisible = it != null
            // The text gets the range's first and last values, both inclusive bounds; a null range
            // hides the text.
            if (it != null) range.text = view.context.getString(R.string.home_targetRange, it.first, it.last)
        }
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // Every section gets the same owner, null included, after the base class has taken it.
        listOf(sectionMyJournal, sectionMeasurementSettingsWarning, sectionAverageBg).forEach { it.lifecycleOwner = lifecycleOwner }
    }

    override fun bind(viewModel: HomeViewModel, owner: LifecycleOwner) = Unit
}
