/*
 * Declares an abstract Room database that exposes DAOs for measurements, events, tags, notes,
 * devices, users, profiles, settings and foods. Its generated implementation provides each
 * accessor, and no accessor can be used until an instance exists.
 */
package com.quanoto.glucichek.core.data.migration.database

import android.content.Context
import androidx.room.RoomDatabase
import app.shared.base.core.data.legacy.factory.LegacyDatabaseFactory
import app.shared.base.core.util.holder.SingletonHolder
import com.app.glucose.core.data.migration.dao.EventDao
import com.app.glucose.core.data.migration.dao.FoodDao
import com.app.glucose.core.data.migration.dao.LegacyDeviceDao
import com.app.glucose.core.data.migration.dao.LegacyProfileDao
import com.app.glucose.core.data.migration.dao.LegacySettingsDao
import com.app.glucose.core.data.migration.dao.LegacyUserDao
import com.app.glucose.core.data.migration.dao.MeasurementDao
import com.app.glucose.core.data.migration.dao.NoteDao
import com.app.glucose.core.data.migration.dao.TagDao

abstract class LegacyDatabase : RoomDatabase() {
    /**
     * Callers reach the database through this companion rather than a constructor. The companion
     * is a SingletonHolder built on LegacyDatabaseFactory, with Context as its argument type.
     */
    companion object : SingletonHolder<LegacyDatabase, Context>(LegacyDatabaseFactory)

    abstract fun measurementDao(): MeasurementDao
    abstract fun eventDao(): EventDao
    abstract fun tagDao(): TagDao
    abstract fun noteDao(): NoteDao
    abstract fun legacyDeviceDao(): LegacyDeviceDao
    abstract fun legacyUserDao(): LegacyUserDao
    abstract fun legacyProfileDao(): LegacyProfileDao
    abstract fun legacySettingsDao(): LegacySettingsDao
    abstract fun foodDao(): FoodDao
}
