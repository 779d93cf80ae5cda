/*
 * Builds the user, food and bundled default databases with Room, each lazily on first access and
 * only once, and stores every built instance in its class's instance field for code that reaches
 * it statically. Main-thread queries are allowed on all three.
 */
package app.shared.base.core.data.provider

import android.content.Context
import androidx.room.Room
import com.quanoto.glucichek.core.data.database.DefaultDatabase
import com.quanoto.glucichek.core.data.database.FoodDatabase
import com.quanoto.glucichek.core.data.database.UserDatabase

/**
 * Builds each database once and publishes it as its class's instance.
 */
class DatabaseProvider(private val context: Context) {

    val userDatabase: UserDatabase by lazy {
        // Migrations come from UserDatabase; Room applies those that lead from the file's version
        // to the current one.
        Room.databaseBuilder(context, UserDatabase::class.java, USER_DATABASE_NAME)
            .addMigrations(*UserDatabase.migrations)
            .allowMainThreadQueries()
            .build()
            .also { UserDatabase.instance = it }
    }

    val foodDatabase: FoodDatabase by lazy {
        Room.databaseBuilder(context, FoodDatabase::class.java, FOOD_DATABASE_NAME)
            .addMigrations(FoodDatabase.migration1, FoodDatabase.migration2)
            .allowMainThreadQueries()
            .build()
            .also { FoodDatabase.instance = it }
    }

    /**
     * The bundled food library; the splash copies the asset over this file before importing it.
     */
    val defaultDatabase: DefaultDatabase by lazy {
        // No migrations are added, so Room cannot upgrade this file across a schema version
        // change.
        Room.databaseBuilder(context, DefaultDatabase::class.java, DEFAULT_DATABASE_NAME)
            .allowMainThreadQueries()
            .build()
            .also { DefaultDatabase.instance = it }
    }

    companion object {
        const val USER_DATABASE_NAME = "user.db"
        const val FOOD_DATABASE_NAME = "food.db"
        const val DEFAULT_DATABASE_NAME = "defaultDatabase.sqlite"
    }
}
