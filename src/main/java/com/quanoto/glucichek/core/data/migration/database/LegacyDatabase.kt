package com.quanoto.glucichek.core.data.migration.database

import android.content.Context
import androidx.room.RoomDatabase
import app.shared.base.core.data.legacy.dao.EventDao
import app.shared.base.core.data.legacy.dao.LegacyProfileDao
import app.shared.base.core.data.legacy.dao.LegacySettingsDao
import app.shared.base.core.data.legacy.dao.MeasurementDao
import app.shared.base.core.data.legacy.dao.NoteDao
import app.shared.base.core.data.legacy.dao.ReadingDao
import app.shared.base.core.data.legacy.dao.SettingsDao
import app.shared.base.core.data.legacy.dao.TagDao
import app.shared.base.core.data.legacy.factory.LegacyDatabaseFactory
import app.shared.base.core.util.holder.SingletonHolder

abstract class LegacyDatabase : RoomDatabase() {
    /**
     * The companion is the access point for the one instance. It inherits SingletonHolder, keyed
     * by Context, with LegacyDatabaseFactory passed as its creator.
     */
    companion object : SingletonHolder<LegacyDatabase, Context>(LegacyDatabaseFactory)

    abstract fun measurementDao(): MeasurementDao
    abstract fun eventDao(): EventDao
    abstract fun tagDao(): TagDao
    abstract fun noteDao(): NoteDao
    /**
     * Method names and types differ here: legacyDeviceDao returns ReadingDao and legacyUserDao
     * returns SettingsDao. Go by the type.
     */
    abstract fun legacyDeviceDao(): ReadingDao
    abstract fun legacyUserDao(): SettingsDao
    abstract fun legacyProfileDao(): LegacyProfileDao
    abstract fun legacySettingsDao(): LegacySettingsDao
}
