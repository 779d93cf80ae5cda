/*
 * Runs the import on the calling thread and reports the outcome with postValue, so it may be
 * called off the main thread. It copies the asset over the bundled database's file, reads that
 * copy's rows into the food library, and then stores the asset's hash.
 */
package common.core.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.common.extensions.md5
import com.quanoto.glucichek.core.data.database.DefaultDatabase
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import timber.log.Timber

/**
 * Imports the food library that ships in the assets (defaultDatabase.sqlite) into the food
 * database, and remembers the MD5 of the imported file.
 */
class SplashViewModel(
    application: Application,
    private val databases: DatabaseProvider,
    private val preferences: PreferenceStore
) : AndroidViewModel(application) {

    /**
     * Cancelled in onCleared, which ends whatever callers launched in it.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + AppDispatchers.io())

    /** True once an import has finished; false when it failed. */
    val migrationResult = MutableLiveData<Boolean>()

    fun migrateDatabase() {
        val context = getApplication<Application>()
        val name = DatabaseProvider.DEFAULT_DATABASE_NAME
        val result = try {
            // The asset replaces the bundled database's file before it is opened.
            val file = context.getDatabasePath(name).apply { parentFile?.mkdirs() }
            // Any open instance of the bundled database is closed first, because its file is about
            // to be replaced.
            DefaultDatabase.instance?.close()
            context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
            val bundled = databases.defaultDatabase
            // replaceLibrary receives all foods, portions and search-index rows of the bundled
            // copy in one call.
            databases.foodDatabase.foodItemDao().replaceLibrary(
                bundled.foodDao().getAll(),
                bundled.foodPortionDao().getAll(),
                bundled.foodSearchIndexDao().getAll()
            )
            // The asset is opened a second time because the copy already consumed and closed the
            // first stream.
            preferences.putString(MD5_HASH_KEY, context.assets.open(name).md5())
            // Reached only when every step above succeeded. Any exception skips both writes, and
            // the result is false.
            preferences.setFirstLaunch(false)
            true
        } catch (e: Exception) {
            Timber.e(e, "Import of the bundled food database failed")
            false
        }
        migrationResult.postValue(result)
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }

    companion object {
        const val MD5_HASH_KEY = "md5_hash_key"
    }
}
