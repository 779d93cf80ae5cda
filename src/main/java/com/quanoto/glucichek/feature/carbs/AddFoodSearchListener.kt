/*
 * Handles picks in the food search of AddFoodActivity by starting the next screen with the meal's
 * extras attached. Both paths carry the same three extras. The food detail, whether opened
 * directly or after a custom food is created, therefore receives them.
 */
package com.quanoto.glucichek.feature.carbs

import android.content.Intent
import com.quanoto.glucichek.core.navigation.Navigation
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchListener

/**
 * A food picked to add to the meal of the AddFoodActivity opens its detail for that meal.
 */
class AddFoodSearchListener(private val activity: AddFoodActivity) : FoodSearchListener {

    /** The meal the food is for goes along, to the food's detail or through the custom-food screen. */
    private fun Intent.forMeal() = putExtra("com.quanoto.glucichek.param.meal_event_id", activity.getMealEventId())
        .putExtra("com.quanoto.glucichek.param.meal_food_is_create", true)
        .putExtra("com.quanoto.glucichek.param.add_food_from", activity.intent.getIntExtra("com.quanoto.glucichek.param.add_food_from", 0))

    /**
     * add_food_from is handed on as the activity received it, 0 when absent. meal_food_is_create
     * is true on both paths.
     */
    override fun onFoodSelected(foodId: Int) = activity.startActivity(Navigation.foodDetail(foodId).forMeal())

    /**
     * Custom-food creation is reached by action name. CustomFoodActivity copies these extras onto
     * the detail it opens.
     */
    override fun onAddCustomFood() = activity.startActivity(Intent("com.quanoto.glucichek.action.custom_food").forMeal())
}
