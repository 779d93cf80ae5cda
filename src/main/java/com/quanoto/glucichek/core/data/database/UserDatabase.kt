/*
 * Declares an abstract Room database for events, devices, meal foods and meal events. Its
 * companion holds the eleven user migration steps, a nullable shared instance and a
 * DatabaseProvider resolved from Koin. A Room builder would take the steps from migrations and
 * could place the built database in instance.
 */
package com.quanoto.glucichek.core.data.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import app.shared.base.core.data.db.migration.UserMigrationStep1
import app.shared.base.core.data.db.migration.UserMigrationStep10
import app.shared.base.core.data.db.migration.UserMigrationStep11
import app.shared.base.core.data.db.migration.UserMigrationStep2
import app.shared.base.core.data.db.migration.UserMigrationStep3
import app.shared.base.core.data.db.migration.UserMigrationStep4
import app.shared.base.core.data.db.migration.UserMigrationStep5
import app.shared.base.core.data.db.migration.UserMigrationStep6
import app.shared.base.core.data.db.migration.UserMigrationStep7
import app.shared.base.core.data.db.migration.UserMigrationStep8
import app.shared.base.core.data.db.migration.UserMigrationStep9
import app.shared.base.core.data.provider.DatabaseProvider
import com.app.glucose.core.data.dao.DeviceDao
import com.app.glucose.core.data.dao.EventDao
import com.app.glucose.core.data.dao.MealEventDao
import com.app.glucose.core.data.dao.MealFoodDao
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class UserDatabase : RoomDatabase() {
    companion object : KoinComponent {
        /**
         * Kept in step order, 1 through 11. When handed to Room, each step is matched by its own
         * start and end versions, not by its place in the array. A new step therefore goes at the
         * end, and a gap between versions leaves Room no migration path across it.
         */
        val migrations = arrayOf<Migration>(
                UserMigrationStep1(),
                UserMigrationStep2(),
                UserMigrationStep3(),
                UserMigrationStep4(),
                UserMigrationStep5(),
                UserMigrationStep6(),
                UserMigrationStep7(),
                UserMigrationStep8(),
                UserMigrationStep9(),
                UserMigrationStep10(),
                UserMigrationStep11()
        )

        /**
         * Starts null; any caller may set or replace it, so readers must check for null.
         */
        var instance: UserDatabase? = null

        /**
         * Resolved lazily through Koin on first read, which fails if Koin has not been started.
         */
        val database by inject<DatabaseProvider>()
    }
    abstract fun eventDao(): EventDao
    abstract fun deviceDao(): DeviceDao
    abstract fun mealFoodDao(): MealFoodDao
    abstract fun mealEventDao(): MealEventDao
}
