/*
 * Models of the user database's diary rows. A diary entry is an Event, holding the date and kind,
 * plus one row of that kind's own table, which foreignKey points to. The kind-specific classes
 * carry only their own columns. Ids default to 0 so a new object can be inserted and given an id
 * by the database, and Rows.kt maps each class to and from cursors and ContentValues.
 */
package com.quanoto.glucichek.core.data.model

/**
 * A row of the user database's event table: when something happened, its kind (a
 * JournalEventType's type), and the id of its row in that kind's own table (blood_sugar_event,
 * insulin_event or meal_event).
 */
data class Event(
    val id: Long = 0,
    val date: Long,
    val type: String,
    val foreignKey: Long,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val removedAt: Long? = null
)

/**
 * A blood-glucose reading; value in mg/dL. idMeasurement and addressMeter are set for readings a
 * meter sent, sync once it was shared.
 */
data class BloodSugarEvent(
    val id: Long = 0,
    val value: Double,
    val type: Int? = null,
    val note: String? = null,
    val idMeasurement: Long? = null,
    val addressMeter: String? = null,
    val dataMeasurement: String = "",
    val sync: Boolean = false,
    val bgUnitId: Int = 0,
    val operationId: String? = null
)

/** A blood-glucose reading with its event's id and date; value in mg/dL. */
data class BloodSugarReading(val eventId: Long, val date: Long, val value: Double)

/**
 * An insulin dose in units. address and idInjection are set for the injections a pen sent.
 */
data class InsulinEvent(
    val id: Long = 0,
    val value: Double,
    val type: Int = 0,
    val note: String? = null,
    val sync: Boolean = false,
    val priming: Boolean = false,
    val injectorInsulinId: String? = null,
    val operationId: String? = null,
    val address: String? = null,
    val idInjection: String? = null
)

/**
 * MealRepository.save inserts one with the defaults, and the meal's foods refer to its id.
 */
data class MealEvent(val id: Long = 0, val mealType: Int = 0)

/**
 * A food of a meal: quantity in the food's portion unit; mealId is the meal_event row.
 */
data class MealFood(val id: Long = 0, val quantity: Int, val mealId: Long, val foodRef: String)
