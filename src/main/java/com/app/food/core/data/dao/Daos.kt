package com.app.food.core.data.dao

import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.insertRow
import app.shared.base.core.data.provider.queryFirst
import com.quanoto.glucichek.core.data.model.Food
import com.quanoto.glucichek.core.data.model.FoodPortion
import com.quanoto.glucichek.core.data.model.FoodSearchIndex
import com.quanoto.glucichek.core.data.model.toFood
import com.quanoto.glucichek.core.data.model.toValues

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

/**
 * Foods with their portions and search terms.
 */
interface FoodItemDao {
    fun insert(food: Food): Long
    fun getByRef(ref: String): Food?

    /**
     * Replaces the library's foods (not the user's custom ones) with these, in one transaction.
     */
    fun replaceLibrary(foods: List<Food>, portions: List<FoodPortion>, terms: List<FoodSearchIndex>)
}

class FoodItemDao_Impl(private val db: RoomDatabase) : FoodItemDao {
    override fun insert(food: Food) = db.insertRow("food", food.toValues())

    override fun getByRef(ref: String) = db.queryFirst("SELECT * FROM food WHERE ref = ?", ref) { it.toFood() }

    override fun replaceLibrary(foods: List<Food>, portions: List<FoodPortion>, terms: List<FoodSearchIndex>) = db.runInTransaction {
        val sql = db.openHelper.writableDatabase
        sql.execSQL("DELETE FROM food_portion WHERE food_ref IN (SELECT ref FROM food WHERE iscustom = 0)")
        sql.execSQL("DELETE FROM food_search_index WHERE food_ref IN (SELECT ref FROM food WHERE iscustom = 0)")
        sql.execSQL("DELETE FROM food WHERE iscustom = 0")
        foods.forEach { db.insertRow("food", it.copy(id = 0, isCustom = false).toValues()) }
        portions.forEach { db.insertRow("food_portion", it.copy(id = 0).toValues()) }
        terms.forEach { db.insertRow("food_search_index", it.copy(id = 0).toValues()) }
    }
}
