package com.quanoto.glucichek.core.navigation

import android.content.Intent

/**
 * Intents of the screens several others open.
 */
object Navigation {

    /**
     * The detail of a food; with mealEventId and mealFoodId, of that food of a meal, shown at its
     * quantity.
     */
    fun foodDetail(foodId: Int, mealEventId: Int = -1, mealFoodId: Int = -1, quantity: Int = -1) =
        Intent("com.quanoto.glucichek.action.food_detail")
            .putExtra("com.quanoto.glucichek.param.food_id", foodId)
            .putExtra("com.quanoto.glucichek.param.meal_event_id", mealEventId)
            .putExtra("com.quanoto.glucichek.param.food_meal_id", mealFoodId)
            .putExtra("com.quanoto.glucichek.param.food_quantity", quantity)
}
