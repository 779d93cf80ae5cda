package com.quanoto.glucichek.core.data.model

/**
 * A row of the user database's event table: when something happened, its kind, and the id of its
 * row in that kind's own table (blood_sugar_event, insulin_event or meal_event).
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
