/*
 * Reads and writes meals. A meal is stored as an event row of the meal type that points at a
 * meal_event row, and its meal_food rows name foods of the food database by ref. Reads turn these
 * rows into MealItem values, with carbohydrates worked out per food. Writes go through write, so
 * each one runs as a single transaction.
 */
package com.quanoto.glucichek.core.data.meal

import androidx.lifecycle.LiveData
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.provider.DatabaseProvider
import app.shared.base.core.data.provider.liveQuery
import com.quanoto.glucichek.core.data.model.Event
import com.quanoto.glucichek.core.data.model.MealEvent
import com.quanoto.glucichek.core.data.model.MealFood
import java.util.Calendar

/** A food of a meal: its quantity in the food's unit and the carbohydrates (g) that makes. */
data class MealFoodItem(val id: Long, val foodId: Long, val ref: String, val title: String, val quantity: Int, val unit: String, val carbs: Double)

/** A meal, eventId being its event's id and mealId its meal_event row, with its foods. */
data class MealItem(val eventId: Int, val mealId: Long, val date: Long, val foods: List<MealFoodItem>) {
    val carbs get() = foods.sumOf { it.carbs }
}

/** The diary's meals (user database) with their foods (food database). */
class MealRepository(private val databases: DatabaseProvider) {

    /**
     * These are getters, so the DAO is fetched from the database on each use.
     */
    private val events get() = databases.userDatabase.eventDao()
    private val mealFoods get() = databases.userDatabase.mealFoodDao()

    /** The meals of the day starting at dayStart, kept up to date. */
    fun day(dayStart: Long): LiveData<List<MealItem>> = databases.userDatabase.liveQuery(arrayOf("event", "meal_food")) {
        // The end is one calendar day later in the default time zone, so a day with a
        // daylight-saving change spans 23 or 25 hours.
        val end = Calendar.getInstance().apply { timeInMillis = dayStart; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        events.getByType(MEAL, dayStart, end).map(::toMeal)
    }

    fun meal(eventId: Int) = mealEvent(eventId)?.let(::toMeal)

    fun lastMealId() = events.getLast(MEAL)?.id?.toInt()

    /** A food of the library as a meal food of that quantity, if there is such a food. */
    fun foodItem(ref: String, quantity: Int, id: Long = 0) = databases.foodDatabase.foodItemDao().getByRef(ref)?.let {
        // Carbohydrates are per 100 of the portion unit. For example, 150 g of a food with 20.0 g
        // per 100 g gives 20.0 * 150 / 100 = 30.0 g.
        MealFoodItem(id, it.id, ref, it.title, quantity, it.portionUnit, it.carbohydrates * quantity / 100)
    }

    private fun mealEvent(eventId: Int) = events.getEntry(eventId.toLong(), JournalEventType.MEAL_EVENT_TYPE)

    /**
     * Meal foods whose ref is no longer in the food library are dropped, so they count neither as
     * foods nor as carbs.
     */
    fun toMeal(event: Event) = MealItem(
        event.id.toInt(), event.foreignKey, event.date,
        mealFoods.getByMeal(event.foreignKey).mapNotNull { foodItem(it.foodRef, it.quantity, it.id) }
    )

    /** False when there is no such meal or it holds MAX_FOODS already. */
    fun addFood(eventId: Int, ref: String, quantity: Int) = write {
        val mealId = mealEvent(eventId)?.foreignKey
        // A meal that already holds MAX_FOODS foods refuses a new one, so the eleventh add returns
        // false.
        mealId != null && mealFoods.getByMeal(mealId).size < MAX_FOODS &&
            mealFoods.insert(MealFood(quantity = quantity, mealId = mealId, foodRef = ref)) > 0
    }

    fun updateFood(eventId: Int, mealFoodId: Int, ref: String, quantity: Int) = write {
        val mealId = mealEvent(eventId)?.foreignKey
        // Returns false when the meal is gone or no meal_food row was updated.
        mealId != null && mealFoods.update(MealFood(mealFoodId.toLong(), quantity, mealId, ref)) > 0
    }

    /** Stores a meal (a new one when eventId is none) with food; returns its event id. */
    fun save(eventId: Int, date: Long, food: MealFoodItem?) = write {
        val event = mealEvent(eventId)
        val id = event?.also { events.update(it.copy(date = date, updatedAt = System.currentTimeMillis())) }?.id
            ?: events.insertMeal(date, MealEvent())
        // addFood opens its own write inside this one, and when it returns false, check throws
        // IllegalStateException.
        check(food == null || addFood(id.toInt(), food.ref, food.quantity)) { "the meal holds $MAX_FOODS foods" }
        id.toInt()
    }

    /**
     * Returns null, doing nothing, when there is no such meal.
     */
    fun remove(eventId: Int) = write { mealEvent(eventId)?.let(events::remove) }

    /** Writes in a transaction, whose end tells the live queries. */
    private fun <T> write(block: () -> T): T = databases.userDatabase.runInTransaction<T>(block)

    companion object {
        const val MAX_FOODS = 10
        private val MEAL = JournalEventType.MEAL_EVENT_TYPE.type
    }
}
