package com.app.glucose.core.data.migration.dao

import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.long
import app.shared.base.core.data.provider.queryList
import app.shared.base.core.data.provider.string
import com.quanoto.glucichek.core.data.migration.model.EventLegacy

/*
 * DAOs of the previous app's database (LegacyDatabase), read once to migrate it.
 */

interface FoodDao
interface FamilyDao
interface FoodLinkDao
interface FoodPortionDao
interface LegacyDeviceDao
interface LegacyUserDao

class MeasurementDao(db: RoomDatabase)
class TagDao(db: RoomDatabase)
class NoteDao(db: RoomDatabase)
class LegacyProfileDao(db: RoomDatabase)
class LegacySettingsDao(db: RoomDatabase)
class LegacyDeviceDao_Impl(db: RoomDatabase) : LegacyDeviceDao
class LegacyUserDao_Impl(db: RoomDatabase) : LegacyUserDao

class EventDao(private val db: RoomDatabase) {
    fun getAll() = db.queryList("SELECT * FROM event ORDER BY date") {
        EventLegacy(it.long("id")!!, it.long("date"), it.string("type"), it.long("foreign_key"))
    }
}
