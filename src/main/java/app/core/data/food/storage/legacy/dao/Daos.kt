package app.core.data.food.storage.legacy.dao

import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.double
import app.shared.base.core.data.provider.long
import app.shared.base.core.data.provider.queryList
import app.shared.base.core.data.provider.string
import com.quanoto.glucichek.core.data.model.FoodPortion

/*
 * DAOs of the bundled food database (DefaultDatabase), which the app only reads.
 */

interface FoodDao
interface FoodFamilyDao
interface FoodLinkDao
interface FoodNoteDao
interface FoodSearchIndexDao

class FamilyDao(db: RoomDatabase)
class TagDao(db: RoomDatabase)
class FoodSearchIndexDao_Impl(db: RoomDatabase) : FoodSearchIndexDao

interface FoodPortionDao {
    fun getByFoodRef(ref: String): List<FoodPortion>
}

class FoodPortionDao_Impl(private val db: RoomDatabase) : FoodPortionDao {
    override fun getByFoodRef(ref: String) =
        db.queryList("SELECT * FROM food_portion WHERE food_ref = ? ORDER BY rank", ref) {
            FoodPortion(it.long("id")!!, it.long("rank") ?: 0, it.double("value")!!, it.string("photo_name"), it.string("food_ref")!!)
        }
}
