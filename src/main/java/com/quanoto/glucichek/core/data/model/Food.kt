package com.quanoto.glucichek.core.data.model

/**
 * A food of the library: its carbohydrates are per portion_unit (100 g or 100 ml).
 */
data class Food(
    val id: Long = 0,
    val ref: String,
    val isCustom: Boolean,
    val title: String,
    val portionUnit: String,
    val carbohydrates: Double,
    val portionName: String? = null,
    val portionWeight: Double? = null,
    val language: String = "en"
)

/**
 * A portion of a food, value in the food's portion unit, with the name of its picture.
 */
data class FoodPortion(
    val id: Long = 0,
    val rank: Long,
    val value: Double,
    val photoName: String?,
    val foodRef: String
)

/**
 * A search term that finds a food.
 */
data class FoodSearchIndex(val id: Long = 0, val language: String, val rank: Long, val term: String, val foodRef: String)
