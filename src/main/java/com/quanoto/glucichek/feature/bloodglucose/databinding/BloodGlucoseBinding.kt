/*
 * Exposes the graph screen's date-picker icon and readings list to its host. It also keeps the
 * time-range radio group and timeRange in step in both directions. The map from range to button id
 * is the only link between them, so a range without an entry there cannot be selected or shown.
 */
package com.quanoto.glucichek.feature.bloodglucose.databinding

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseViewModel
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseViewModel.TimeRange

/** Binding of fragment_blood_glucose: the time-range choice, the date picker and the readings. */
class BloodGlucoseBinding(component: DataBindingComponent?, root: View) :
    LayoutBinding<BloodGlucoseViewModel>(component, root) {

    val graphDatePickerImg: ImageView = root.findViewById(R.id.graph_date_picker_img)
    /**
     * Wraps the included readings layout so its list is reached by name.
     */
    val readingsLayout = ReadingsLayout(root.findViewById(R.id.readings_layout))

    /**
     * A named view of the LayoutBinding variable.
     */
    var vm: BloodGlucoseViewModel?
        get() = variable
        set(value) {
            variable = value
        }

    override fun bind(viewModel: BloodGlucoseViewModel, owner: LifecycleOwner) {
        val group = root.findViewById<RadioGroup>(R.id.time_range_group)
        val ids = mapOf(
            TimeRange.DAY to R.id.time_range_day,
            TimeRange.WEEK to R.id.time_range_week,
            TimeRange.MONTH to R.id.time_range_month
        )
        // Both sides compare before changing, so a change from one side doesn't echo back. The
        // group is checked only when it disagrees, and timeRange is set only when it differs.
        observe(viewModel.timeRange) { range -> ids[range]?.let { if (group.checkedRadioButtonId != it) group.check(it) } }
        group.setOnCheckedChangeListener { _, id ->
            ids.entries.firstOrNull { it.value == id }?.let { if (viewModel.timeRange.value != it.key) viewModel.timeRange.value = it.key }
        }
    }

    class ReadingsLayout(root: View) {
        val readingList: RecyclerView = root.findViewById(R.id.reading_list)
    }
}
