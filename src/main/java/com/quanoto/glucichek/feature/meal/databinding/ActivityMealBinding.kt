/*
 * Binds the meal screen's date, food list and delete button to MealViewModel; date and foods
 * follow their LiveData, while the delete button is decided once.
 */
package com.quanoto.glucichek.feature.meal.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.core.ui.meal.formatEntryDate
import com.quanoto.glucichek.core.ui.meal.showFoods
import lib.app.modules.features.meal.MealViewModel
import lib.app.modules.features.meal.R

/**
 * Binding of activity_meal: the meal's moment and foods; delete only for a stored meal.
 */
class ActivityMealBinding(component: DataBindingComponent?, root: View) : LayoutBinding<MealViewModel>(component, root) {

    override fun bind(viewModel: MealViewModel, owner: LifecycleOwner) {
        val date = root.findViewById<TextView>(R.id.mealDate)
        // The !! expects selectedDate never to emit null.
        observe(viewModel.selectedDate) { date.text = formatEntryDate(it!!.time) }
        val foods = root.findViewById<LinearLayout>(R.id.mealFoods)
        // A null food list shows as empty.
        observe(viewModel.foods) { foods.showFoods(it.orEmpty()) }
        // isEdit is read only here, at bind.
        root.findViewById<View>(R.id.deleteButton).isVisible = viewModel.isEdit
    }
}
