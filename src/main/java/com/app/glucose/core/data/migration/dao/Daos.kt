/*
 * Read-only access to the legacy database for the migration, with rows mapped by hand through the
 * nullable column readers. The value IS NOT NULL filters keep the value!! assertions from
 * throwing: such rows come back as null, as a missing id does. Events are listed oldest first, and
 * their foreign keys point into the tables read by getInsulin and MeasurementDao.getById. Most of
 * the declared DAO types have no members.
 */
package com.app.glucose.core.data.migration.dao

import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.double
import app.shared.base.core.data.provider.long
import app.shared.base.core.data.provider.queryFirst
import app.shared.base.core.data.provider.queryList
import app.shared.base.core.data.provider.string
import com.quanoto.glucichek.core.data.migration.model.EventLegacy
import com.quanoto.glucichek.core.data.model.BloodSugarEvent
import com.quanoto.glucichek.core.data.model.Food
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.data.model.toFood

/*
 * DAOs of the previous app's database (LegacyDatabase), read once to migrate it. Its columns are
 * nullable; rows without a value are skipped by the migration.
 */

interface FamilyDao
interface FoodLinkDao
interface FoodPortionDao
interface LegacyDeviceDao
interface LegacyUserDao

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

    fun getInsulin(id: Long) = db.queryFirst("SELECT * FROM insulin_event WHERE id = ? AND value IS NOT NULL", id) {
        // A missing type becomes 0, while note may stay null.
        InsulinEvent(value = it.double("value")!!, type = it.long("type")?.toInt() ?: 0, note = it.string("note"))
    }
}

/** Blood-glucose measurements. */
class MeasurementDao(private val db: RoomDatabase) {
    fun getById(id: Long) = db.queryFirst("SELECT * FROM blood_sugar_event WHERE id = ? AND value IS NOT NULL", id) {
        // Unlike insulin, a null type stays null here. A null data_measurement becomes empty, and
        // sync is true only when the column holds exactly 1, so null or any other number reads as
        // false.
        BloodSugarEvent(
            value = it.double("value")!!, type = it.long("type")?.toInt(), note = it.string("note"),
            idMeasurement = it.long("id_measurement"), addressMeter = it.string("address_meter"),
            dataMeasurement = it.string("data_measurement") ?: "", sync = it.long("sync") == 1L
        )
    }
}

interface FoodDao {
    fun getCustomFoods(): List<Food>
}

class FoodDao_Impl(private val db: RoomDatabase) : FoodDao {
    /**
     * Only custom foods that have a ref are read; rows with a null ref are left out.
     */
    override fun getCustomFoods() = db.queryList("SELECT * FROM food WHERE iscustom = 1 AND ref IS NOT NULL") { it.toFood() }
}
