package com.quanoto.glucichek.core.data.database

import androidx.room.RoomDatabase
import app.shared.base.core.data.legacy.dao.AccountDao
import app.shared.base.core.data.legacy.dao.DeviceDao
import app.shared.base.core.data.legacy.dao.ReadingDao
import app.shared.base.core.data.legacy.dao.SettingsDao

abstract class DefaultDatabase : RoomDatabase() {
    companion object {
        /**
         * Null until assigned elsewhere, so callers must check it before use.
         */
        var instance: DefaultDatabase? = null
    }

    abstract fun deviceDao(): DeviceDao
    abstract fun readingDao(): ReadingDao
    abstract fun settingsDao(): SettingsDao
    abstract fun accountDao(): AccountDao
}
