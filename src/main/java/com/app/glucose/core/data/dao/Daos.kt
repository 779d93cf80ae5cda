package com.app.glucose.core.data.dao

import android.content.ContentValues
import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.insertRow
import app.shared.base.core.data.provider.long
import app.shared.base.core.data.provider.queryFirst
import app.shared.base.core.data.provider.string
import com.quanoto.glucichek.core.data.model.Event

/*
 * DAOs of the user's diary (UserDatabase).
 */

interface BloodSugarEventDao
interface BloodSugarEventTagDao
interface InsulinEventDao
interface TagDao
interface DeviceDao
interface MealFoodDao
interface MealEventDao

class DeviceDao_Impl(db: RoomDatabase) : DeviceDao
class MealFoodDao_Impl(db: RoomDatabase) : MealFoodDao
class MealEventDao_Impl(db: RoomDatabase) : MealEventDao

interface EventDao {
    fun insert(event: Event): Long
    fun getById(id: Long): Event?
}

class EventDao_Impl(private val db: RoomDatabase) : EventDao {
    override fun insert(event: Event) = db.insertRow("event", ContentValues().apply {
        if (event.id != 0L) put("id", event.id)
        put("date", event.date)
        put("type", event.type)
        put("foreign_key", event.foreignKey)
        put("created_at", event.createdAt)
        put("updated_at", event.updatedAt)
        put("removed_at", event.removedAt)
    })

    override fun getById(id: Long) = db.queryFirst("SELECT * FROM event WHERE id = ?", id) {
        Event(
            it.long("id")!!, it.long("date")!!, it.string("type")!!, it.long("foreign_key")!!,
            it.long("created_at")!!, it.long("updated_at")!!, it.long("removed_at")
        )
    }
}
