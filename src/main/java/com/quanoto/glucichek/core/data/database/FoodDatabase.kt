/*
 * Declares an abstract Room database for food items, meals and nutrition. Its companion holds a
 * shared instance slot, a DatabaseProvider taken from Koin, and two food migration steps.
 */
package com.quanoto.glucichek.core.data.database

import androidx.room.RoomDatabase
import com.app.food.core.data.dao.FoodItemDao
import com.app.food.core.data.dao.MealDao
import com.app.food.core.data.dao.NutritionDao
import app.shared.base.core.data.db.migration.FoodMigrationStep1
import app.shared.base.core.data.db.migration.FoodMigrationStep2
import app.shared.base.core.data.provider.DatabaseProvider
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class FoodDatabase : RoomDatabase() {
    companion object : KoinComponent {
        var instance: FoodDatabase? = null

        /**
         * Koin's inject resolves this lazily on first read, so Koin must already be started by
         * then.
         */
        val database by inject<DatabaseProvider>()

        val migration1 = FoodMigrationStep1()
        val migration2 = FoodMigrationStep2()
    }

    abstract fun foodItemDao(): FoodItemDao
    abstract fun mealDao(): MealDao
    abstract fun nutritionDao(): NutritionDao
}
