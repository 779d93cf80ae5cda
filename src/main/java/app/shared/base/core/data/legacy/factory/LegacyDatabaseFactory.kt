/*
 * Opens the legacy Room database by its file name; each call builds a new instance on the
 * application context, so no activity is held.
 */
package app.shared.base.core.data.legacy.factory

import android.content.Context
import androidx.room.Room
import com.quanoto.glucichek.core.data.migration.database.LegacyDatabase

/**
 * Opens the previous app's database file, which is only read to migrate its data.
 */
object LegacyDatabaseFactory : (Context) -> LegacyDatabase {
    const val DATABASE_NAME = "glucichek.db"

    override fun invoke(context: Context): LegacyDatabase =
        Room.databaseBuilder(context.applicationContext, LegacyDatabase::class.java, DATABASE_NAME)
            .allowMainThreadQueries()
            .build()
}
