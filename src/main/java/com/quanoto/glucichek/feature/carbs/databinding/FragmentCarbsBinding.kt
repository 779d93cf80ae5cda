/*
 * Shows the selected day, its meal cards and their carb total from CarbsViewModel. The previous
 * and next buttons don't change the day themselves: they compute the neighbouring date and pass it
 * to dateListener, which the host sets. The meal list is rebuilt on each emission of dayMeals, and
 * listener and itemListener are handed to every card. Those listeners should therefore be set
 * before meals arrive.
 */
package com.quanoto.glucichek.feature.carbs.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.core.ui.meal.DateSelectionListener
import com.quanoto.glucichek.core.ui.meal.MealEditListener
import com.quanoto.glucichek.core.ui.meal.MealItemListener
import com.quanoto.glucichek.core.ui.meal.addMealCard
import com.quanoto.glucichek.feature.carbs.CarbsViewModel
import com.quanoto.glucichek.feature.carbs.R
import java.text.DateFormat
import java.util.Calendar

/** Binding of fragment_carbs: the day (previous/next buttons), its meals and their carbs. */
class FragmentCarbsBinding(component: DataBindingComponent?, root: View) :
    LayoutBinding<CarbsViewModel>(component, root) {

    /**
     * A named view of the LayoutBinding variable.
     */
    var viewModel: CarbsViewModel?
        get() = variable
        set(value) {
            variable = value
        }
    var listener: MealEditListener? = null
    var dateListener: DateSelectionListener? = null
    var itemListener: MealItemListener? = null

    override fun bind(viewModel: CarbsViewModel, owner: LifecycleOwner) {
        val day = root.findViewById<TextView>(R.id.carbsDay)
        observe(viewModel.selectedDate) { day.text = DateFormat.getDateInstance().format(it) }
        listOf(R.id.previousDay to -1, R.id.nextDay to 1).forEach { (id, step) ->
            root.findViewById<View>(id).setOnClickListener {
                val date = Calendar.getInstance().apply {
                    // selectedDate is created with a value in CarbsViewModel. Stepping by day of
                    // month rolls across month and year ends, so 31 December plus one gives 1
                    // January.
                    timeInMillis = viewModel.selectedDate.value!!
                    add(Calendar.DAY_OF_MONTH, step)
                }
                // The month is Calendar's zero-based month, so January is 0.
                dateListener?.onDateSelected(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
            }
        }
        val meals = root.findViewById<LinearLayout>(R.id.meals)
        val total = root.findViewById<TextView>(R.id.carbsTotal)
        observe(viewModel.dayMeals) { list ->
            meals.removeAllViews()
            list.orEmpty().forEach { meals.addMealCard(it, listener, itemListener) }
            // A null list counts as empty, giving a total of 0.
            total.text = root.context.getString(R.string.carbs_total, list.orEmpty().sumOf { it.carbs })
        }
    }
}
