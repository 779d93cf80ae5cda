/*
 * Maps rows of the bundled food database's food, portion and search-index tables into model
 * objects, each DAO reading a whole table at once through queryList with the row converter from
 * the model package. Rows whose reference column is null are left out, and each list comes back in
 * a fixed order.
 */
package app.core.data.food.storage.legacy.dao

import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.queryList
import com.quanoto.glucichek.core.data.model.Food
import com.quanoto.glucichek.core.data.model.FoodPortion
import com.quanoto.glucichek.core.data.model.FoodSearchIndex
import com.quanoto.glucichek.core.data.model.toFood
import com.quanoto.glucichek.core.data.model.toFoodPortion
import com.quanoto.glucichek.core.data.model.toFoodSearchIndex

/*
 * DAOs of the bundled food database (DefaultDatabase), which the app only reads.
 */

interface FoodFamilyDao
interface FoodLinkDao
interface FoodNoteDao

class FamilyDao(db: RoomDatabase)
class TagDao(db: RoomDatabase)

interface FoodDao {
    fun getAll(): List<Food>
}

class FoodDao_Impl(private val db: RoomDatabase) : FoodDao {
    override fun getAll() = db.queryList("SELECT * FROM food WHERE ref IS NOT NULL ORDER BY id") { it.toFood() }
}

interface FoodPortionDao {
    fun getAll(): List<FoodPortion>
}

class FoodPortionDao_Impl(private val db: RoomDatabase) : FoodPortionDao {
    /**
     * Sorted by food_ref first, so one food's portions sit together, in rank order within it.
     */
    override fun getAll() = db.queryList("SELECT * FROM food_portion WHERE food_ref IS NOT NULL ORDER BY food_ref, rank") { it.toFoodPortion() }
}

interface FoodSearchIndexDao {
    fun getAll(): List<FoodSearchIndex>
}

class FoodSearchIndexDao_Impl(private val db: RoomDatabase) : FoodSearchIndexDao {
    /**
     * Sorted by rank alone, across all foods.
     */
    override fun getAll() = db.queryList("SELECT * FROM food_search_index WHERE food_ref IS NOT NULL ORDER BY rank") { it.toFoodSearchIndex() }
}
