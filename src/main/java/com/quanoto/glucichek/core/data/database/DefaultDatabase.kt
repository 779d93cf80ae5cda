/*
 * Declares an abstract Room database whose generated implementation supplies DAOs for families,
 * foods, food portions, the food search index and tags.
 */
package com.quanoto.glucichek.core.data.database

import androidx.room.RoomDatabase
import app.core.data.food.storage.legacy.dao.FamilyDao
import app.core.data.food.storage.legacy.dao.FoodDao
import app.core.data.food.storage.legacy.dao.FoodPortionDao
import app.core.data.food.storage.legacy.dao.FoodSearchIndexDao
import app.core.data.food.storage.legacy.dao.TagDao

abstract class DefaultDatabase : RoomDatabase() {
    companion object {
        /**
         * Holds one shared database object. It starts null and any caller may set or replace it,
         * so every reader must handle null.
         */
        var instance: DefaultDatabase? = null
    }

    abstract fun familyDao(): FamilyDao
    abstract fun foodPortionDao(): FoodPortionDao
    abstract fun foodSearchIndexDao(): FoodSearchIndexDao
    abstract fun tagDao(): TagDao
    abstract fun foodDao(): FoodDao
}
