package com.app.food.core.data.dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.double
import app.shared.base.core.data.provider.insertRow
import app.shared.base.core.data.provider.long
import app.shared.base.core.data.provider.queryFirst
import app.shared.base.core.data.provider.string
import com.quanoto.glucichek.core.data.model.Food

/*
 * DAOs of the food library (FoodDatabase).
 */

interface FoodDao
interface FamilyDao
interface FoodFamilyDao
interface FoodLinkDao
interface MealDao
interface NutritionDao

class MealDao_Impl(db: RoomDatabase) : MealDao
class NutritionDao_Impl(db: RoomDatabase) : NutritionDao

interface FoodItemDao {
    fun insert(food: Food): Long
    fun getByRef(ref: String): Food?
}

class FoodItemDao_Impl(private val db: RoomDatabase) : FoodItemDao {
    override fun insert(food: Food) = db.insertRow("food", ContentValues().apply {
        if (food.id != 0L) put("id", food.id)
        put("ref", food.ref)
        put("iscustom", food.isCustom)
        put("title", food.title)
        put("portion_unit", food.portionUnit)
        put("carbohydrates", food.carbohydrates)
        put("portion_name", food.portionName)
        put("portion_weight", food.portionWeight)
        put("language", food.language)
    })

    override fun getByRef(ref: String) = db.queryFirst("SELECT * FROM food WHERE ref = ?", ref) {
        Food(
            it.long("id")!!, it.string("ref")!!, it.long("iscustom") == 1L, it.string("title")!!,
            it.string("portion_unit")!!, it.double("carbohydrates")!!, it.string("portion_name"),
            it.double("portion_weight"), it.string("language")!!
        )
    }
}
