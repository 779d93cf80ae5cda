/*
 * Detects what a previous app left behind and migrates it in two separate steps. DatabaseMigrator
 * copies custom foods and diary events and sets the flag that needsMigration reads, and
 * UserPreferencesMigrator copies settings and sets its own marker. Each migrator carries an IO
 * scope, but migrate runs on the calling thread.
 */
package common.core.app.shared.data

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.legacy.factory.LegacyDatabaseFactory
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.migration.database.LegacyDatabase
import com.quanoto.glucichek.core.data.model.MealEvent
import com.quanoto.glucichek.core.data.utils.DBMigrationException
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber

/**
 * What the previous app left behind, and the two migrations that bring it into this app.
 */
class DataManager(
    private val context: Context,
    val preferences: PreferenceStore,
    val databaseMigrator: DatabaseMigrator,
    val userPreferencesMigrator: UserPreferencesMigrator
) {
    /**
     * True while the previous app's database file exists and was not migrated yet.
     */
    fun needsMigration() = context.getDatabasePath(LegacyDatabaseFactory.DATABASE_NAME).exists() &&
        !preferences.sharedPreferences.getBoolean(context.getString(R.string.legacy_database_migrated), false)
}

/**
 * Copies the previous app's diary events and custom foods into the new databases, then tells the
 * splash through a local broadcast whether it worked.
 */
class DatabaseMigrator(
    private val context: Context,
    private val databases: DatabaseProvider,
    private val preferences: PreferenceStore
) {
    val scope = CoroutineScope(SupervisorJob() + AppDispatchers.io())

    fun migrate() {
        val action = try {
            val legacy = LegacyDatabase.getInstance(context)
            // The custom foods first: copying them again on a retry adds nothing. The events go in
            // one transaction, and the migration is marked done right after it.
            val foods = databases.foodDatabase.foodItemDao()
            // Matching by ref skips foods already present, and id = 0 keeps the old row's id from
            // being carried over.
            legacy.foodDao().getCustomFoods().forEach { if (foods.getByRef(it.ref) == null) foods.insert(it.copy(id = 0)) }
            val events = databases.userDatabase.eventDao()
            databases.userDatabase.runInTransaction {
                legacy.eventDao().getAll().forEach { event ->
                    val date = event.date ?: return@forEach
                    val id = event.foreignKey ?: return@forEach
                    // An unknown type throws, which ends the run in the catch below. The flag is
                    // then not set, ACTION_ERROR is sent, and needsMigration stays true so the
                    // migration can run again.
                    when (event.type) {
                        // A missing measurement or insulin row skips only that event. Events with
                        // no date or foreign key are skipped the same way.
                        JournalEventType.BLOOD_SUGAR_EVENT_TYPE.type ->
                            legacy.measurementDao().getById(id)?.let { events.insertBloodSugar(date, it) }
                        JournalEventType.INSULIN_EVENT_TYPE.type ->
                            legacy.eventDao().getInsulin(id)?.let { events.insertInsulin(date, it) }
                        // the previous app's meal rows hold no food this app can read
                        JournalEventType.MEAL_EVENT_TYPE.type -> events.insertMeal(date, MealEvent())
                        else -> throw DBMigrationException("Unknown event type ${event.type}")
                    }
                }
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so needsMigration sees the flag immediately.
            preferences.sharedPreferences.edit().putBoolean(context.getString(R.string.legacy_database_migrated), true).apply()
            ACTION_SUCCESS
        } catch (e: Exception) {
            Timber.e(e, "Legacy database migration failed")
            ACTION_ERROR
        }
        // Sent in both cases, so a listener hears exactly one of the two actions per run.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
    }

    companion object {
        const val ACTION_SUCCESS = "com.quanoto.glucichek.broadcast_receiver.action.db_migration_success"
        const val ACTION_ERROR = "com.quanoto.glucichek.broadcast_receiver.action.db_migration_error"
    }
}

/**
 * Copies the previous app's settings into this app's preferences, keeping any value already set
 * here, then marks them migrated.
 */
class UserPreferencesMigrator(private val context: Context, private val preferences: PreferenceStore) {
    val scope = CoroutineScope(SupervisorJob() + AppDispatchers.io())

    fun migrate() {
        val legacy = context.getSharedPreferences(LEGACY_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val target = preferences.sharedPreferences
        val editor = target.edit()
        // Only keys missing here are copied, so a key present in both keeps this app's value. A
        // set keeps just its String members, and values of other types are skipped.
        legacy.all.filterKeys { !target.contains(it) }.forEach { (key, value) ->
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
            }
        }
        // The marker goes through the same editor, so one apply saves it together with the copied
        // values. With no legacy keys, only the marker is written.
        editor.putBoolean(context.getString(R.string.shared_user_prefs_migrated), true).apply()
    }

    companion object {
        const val LEGACY_PREFERENCES_NAME = "user_preferences"
    }
}
