/*
 * Food library data access, written as SQL over the shared row helpers and mapping rows of food,
 * food_portion and food_search_index to models. Portions and search terms belong to their food
 * through its ref string, not its numeric id, so they can be written before or after the food row.
 * Writes spanning several tables run inside one Room transaction, so each lands whole or not at
 * all. The other interfaces, and the MealDao and NutritionDao implementations, declare no members.
 */
package com.app.food.core.data.dao

import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.deleteRows
import app.shared.base.core.data.provider.insertRow
import app.shared.base.core.data.provider.queryFirst
import app.shared.base.core.data.provider.queryList
import com.quanoto.glucichek.core.data.model.Food
import com.quanoto.glucichek.core.data.model.FoodPortion
import com.quanoto.glucichek.core.data.model.FoodSearchIndex
import com.quanoto.glucichek.core.data.model.toFood
import com.quanoto.glucichek.core.data.model.toFoodPortion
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
    fun getById(id: Long): Food?
    fun getPortions(ref: String): List<FoodPortion>

    /** The foods one of whose search terms holds text, best ranked term first. */
    fun search(text: String): List<Food>

    /**
     * Stores a custom food with its portion and search term; replacedRef, when given, is a food
     * no longer to be found by search (the food this one is an edited copy of). Returns the id.
     */
    fun insertCustom(food: Food, portion: FoodPortion, term: FoodSearchIndex, replacedRef: String?): Long

    /** Removes a food with its portions and search terms. */
    fun delete(ref: String)

    /**
     * Replaces the library's foods (not the user's custom ones) with these, in one transaction.
     */
    fun replaceLibrary(foods: List<Food>, portions: List<FoodPortion>, terms: List<FoodSearchIndex>)
}

class FoodItemDao_Impl(private val db: RoomDatabase) : FoodItemDao {
    override fun insert(food: Food) = db.insertRow("food", food.toValues())

    override fun getByRef(ref: String) = db.queryFirst("SELECT * FROM food WHERE ref = ?", ref) { it.toFood() }

    override fun getById(id: Long) = db.queryFirst("SELECT * FROM food WHERE id = ?", id) { it.toFood() }

    /**
     * The rank order is the order the food detail screen turns into its preset tabs, lowest rank
     * first.
     */
    override fun getPortions(ref: String) =
        db.queryList("SELECT * FROM food_portion WHERE food_ref = ? ORDER BY rank", ref) { it.toFoodPortion() }

    /**
     * The text is wrapped in % so it matches anywhere inside a term. A food with several matching
     * terms comes back once, through GROUP BY f.id, and sorts by its best (lowest) rank, then by
     * title. Example: terms "apple" at rank 2 and "green apple" at rank 5 for one food give a
     * single row sorted at rank 2.
     */
    override fun search(text: String) = db.queryList(
        "SELECT f.* FROM food f JOIN food_search_index s ON s.food_ref = f.ref WHERE s.term LIKE ? GROUP BY f.id ORDER BY MIN(s.rank), f.title",
        "%$text%"
    ) { it.toFood() }

    /**
     * Removing the replaced food's search terms hides the old copy from search while its food row
     * and portions stay. The new food row goes in last, and its id becomes the transaction's
     * result.
     */
    override fun insertCustom(food: Food, portion: FoodPortion, term: FoodSearchIndex, replacedRef: String?) = db.runInTransaction<Long> {
        if (replacedRef != null) db.deleteRows("food_search_index", "food_ref = ?", replacedRef)
        db.insertRow("food_portion", portion.toValues())
        db.insertRow("food_search_index", term.toValues())
        insert(food)
    }

    /**
     * Portions and terms go before the food row. A ref with no rows deletes nothing.
     */
    override fun delete(ref: String) = db.runInTransaction {
        listOf("food_portion", "food_search_index").forEach { db.deleteRows(it, "food_ref = ?", ref) }
        db.deleteRows("food", "ref = ?", ref)
    }

    /**
     * Custom foods (iscustom = 1) keep their portions and terms. Portions and terms must be
     * deleted before the food rows, because their subqueries find library refs through the food
     * table, which no longer holds them afterwards.
     */
    override fun replaceLibrary(foods: List<Food>, portions: List<FoodPortion>, terms: List<FoodSearchIndex>) = db.runInTransaction {
        val sql = db.openHelper.writableDatabase
        sql.execSQL("DELETE FROM food_portion WHERE food_ref IN (SELECT ref FROM food WHERE iscustom = 0)")
        sql.execSQL("DELETE FROM food_search_index WHERE food_ref IN (SELECT ref FROM food WHERE iscustom = 0)")
        sql.execSQL("DELETE FROM food WHERE iscustom = 0")
        // isCustom is forced false, so every incoming food counts as library and the next replace
        // deletes it again.
        foods.forEach { db.insertRow("food", it.copy(id = 0, isCustom = false).toValues()) }
        // Portions and terms keep their food_ref, which ties them to the foods just inserted; only
        // their own ids are reset.
        portions.forEach { db.insertRow("food_portion", it.copy(id = 0).toValues()) }
        terms.forEach { db.insertRow("food_search_index", it.copy(id = 0).toValues()) }
    }
}
