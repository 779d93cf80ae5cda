package com.glucose.app.core.meal.model

/** Where adding a food to a meal started; sent as its ordinal. */
enum class AddFoodFrom {
    /** A meal of the carbs tab. */
    CARBS
}
