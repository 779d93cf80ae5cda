/*
 * Binds the food detail to FoodDetailViewModel. The food fills the title and up to three portion
 * tabs, while the selected tab and the labels follow their own LiveData. The custom portion field
 * is kept in step without fighting the user's typing. isForMeal is fixed, so the add buttons'
 * visibility is set once, except the last-meal button, which also waits for lastMealId.
 */
package com.quanoto.glucichek.feature.foodsearch.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.glucose.app.feature.foodsearch.R
import com.glucose.app.feature.foodsearch.detail.FoodDetailViewModel
import com.quanoto.glucichek.core.ui.binding.LayoutBinding

/** Binding of activity_food_detail: food, portion tabs, custom portion, carbs, the add buttons that fit. */
class ActivityFoodDetailBinding(component: DataBindingComponent?, root: View) :
    LayoutBinding<FoodDetailViewModel>(component, root) {

    override fun bind(viewModel: FoodDetailViewModel, owner: LifecycleOwner) {
        val tabs = listOf(R.id.portion0, R.id.portion1, R.id.portion2).map { root.findViewById<TextView>(it) }
        val custom = listOf(R.id.editButton, R.id.deleteButton).map { root.findViewById<View>(it) }
        val title = root.findViewById<TextView>(R.id.foodTitle)
        // A null food clears the title and hides every tab and the edit and delete buttons.
        observe(viewModel.food) { food ->
            title.text = food?.title
            tabs.forEachIndexed { i, tab ->
                val value = food?.portions?.get(i)?.value
                tab.isVisible = value != null
                // A shown tab reads as the value, a space and the food's unit.
                tab.text = "$value ${food?.unit}"
            }
            custom.forEach { it.isVisible = food?.isCustom == true }
        }
        // A tab click only reports its index. The selection is drawn when portionTab emits.
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { viewModel.selectPortion(i) } }
        observe(viewModel.portionTab) { selected -> tabs.forEachIndexed { i, tab -> tab.isSelected = i == selected } }
        label(R.id.carbsLabel, viewModel.carbsLabel)
        label(R.id.portionLabel, viewModel.portionLabel)
        label(R.id.customPortionLabel, viewModel.customPortionLabel)
        val edit = root.findViewById<EditText>(R.id.portionEditText)
        observe(viewModel.customPortionText) { text ->
            if (edit.text.toString() == text) return@observe
            // The cursor stays after the number, before the unit.
            edit.setText(text)
            // With "120 g" the digits run to index 3, so the selection lands there. Null text puts
            // it at 0.
            edit.setSelection(text.orEmpty().takeWhile { it.isDigit() }.length)
        }

        val toMeal = root.findViewById<View>(R.id.addToMealButton)
        val toLastMeal = root.findViewById<View>(R.id.addToLastMealButton)
        val toNewMeal = root.findViewById<View>(R.id.addToNewMealButton)
        toMeal.isVisible = viewModel.isForMeal
        toNewMeal.isVisible = !viewModel.isForMeal
        // The last-meal button needs both a screen not opened for a meal and a known last meal.
        observe(viewModel.lastMealId) { toLastMeal.isVisible = !viewModel.isForMeal && it != null }
        // Every add button is disabled while customPortion is null.
        observe(viewModel.customPortion) { quantity -> listOf(toMeal, toLastMeal, toNewMeal).forEach { it.isEnabled = quantity != null } }
        custom[0].setOnClickListener { viewModel.editFood() }
    }

    /**
     * Makes a label show each value of its LiveData.
     */
    private fun label(id: Int, text: LiveData<String>) {
        val view = root.findViewById<TextView>(id)
        observe(text) { view.text = it }
    }
}
