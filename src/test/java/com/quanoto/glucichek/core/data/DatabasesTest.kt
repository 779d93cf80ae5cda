/*
 * Checks the app's Room databases against a real SQLite on Robolectric. The user and food
 * databases from DatabaseProvider must store and read rows. The bundled and legacy databases must
 * open, read rows and call their RoomDatabase callbacks. The user database must migrate from a
 * hand-built first-version file. Two smaller checks cover the authorization URL and token request
 * builders sharing one redirect URI, and the JSON adapter that stores a Bluetooth device as its
 * address.
 */
package com.quanoto.glucichek.core.data

import android.bluetooth.BluetoothManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.shared.base.core.data.provider.DatabaseProvider
import app.shared.base.core.util.ble.BleAdapterFacade
import com.quanoto.glucichek.core.data.bluetooth.BluetoothDeviceJsonAdapter
import com.quanoto.glucichek.core.data.database.DefaultDatabase
import com.quanoto.glucichek.core.data.migration.database.LegacyDatabase
import com.quanoto.glucichek.core.data.model.Event
import com.quanoto.glucichek.core.data.model.Food
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaAuthRequest
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaAuthorizationUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabasesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun userAndFoodDatabasesOpenValidateAndStoreRows() {
        // Each test builds its own provider from the application context.
        val provider = DatabaseProvider(context)
        val events = provider.userDatabase.eventDao()
        val id = events.insert(Event(date = 1000, type = "BLOOD_SUGAR", foreignKey = 7, updatedAt = 1000))
        // The fields not passed get their defaults, 0 in fifth place and null last; the id is the
        // one insert returned.
        assertEquals(Event(id, 1000, "BLOOD_SUGAR", 7, 0, 1000, null), events.getById(id))
        // An unused id gives null rather than an exception.
        assertNull(events.getById(id + 1))

        val foods = provider.foodDatabase.foodItemDao()
        foods.insert(Food(ref = "apple", isCustom = false, title = "Apple", portionUnit = "g", carbohydrates = 12.5))
        assertEquals("Apple", foods.getByRef("apple")!!.title)
        // A food inserted without a language reads back with "en".
        assertEquals("en", foods.getByRef("apple")!!.language)
    }

    @Test
    fun bundledAndLegacyDatabasesOpenValidateAndReadRows() {
        val bundled = DatabaseProvider(context).defaultDatabase
        // The rows are inserted with rank 2 first; getAll returns rank 1 ahead of it, so the list
        // comes back in rank order rather than insertion order.
        bundled.openHelper.writableDatabase.execSQL(
            "INSERT INTO food_portion (rank, value, photo_name, food_ref) VALUES (2, 150, 'b.jpg', 'apple'), (1, 80, 'a.jpg', 'apple')"
        )
        assertEquals(listOf("a.jpg", "b.jpg"), bundled.foodPortionDao().getAll().map { it.photoName })

        val legacy = LegacyDatabase.getInstance(context)
        // The legacy event table generates its own id, so only the other columns are given.
        legacy.openHelper.writableDatabase.execSQL("INSERT INTO event (date, type, foreign_key) VALUES (5, 'MEAL', 3)")
        assertEquals(listOf("MEAL"), legacy.eventDao().getAll().map { it.type })
    }

    @Test
    fun bundledAndLegacyDatabasesTellTheirCallbacksOfCreateAndOpen() {
        val heard = mutableListOf<String>()
        // A single callback records the calls from both databases in order.
        val callback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) { heard += "create" }
            override fun onOpen(db: SupportSQLiteDatabase) { heard += "open" }
        }
        listOf(DefaultDatabase::class.java, LegacyDatabase::class.java).forEach {
            // Every database gets a file named after its class and is opened once for writing, so
            // each first runs onCreate and then onOpen.
            Room.databaseBuilder(context, it, "${it.simpleName}.db").addCallback(callback).build().openHelper.writableDatabase
        }
        assertEquals(listOf("create", "open", "create", "open"), heard)
    }

    @Test
    fun userDatabaseMigratesFromItsFirstVersion() {
        // The databases directory may not exist yet, so it is created before SQLite writes the
        // file.
        val file = context.getDatabasePath(DatabaseProvider.USER_DATABASE_NAME).apply { parentFile!!.mkdirs() }
        // Builds the first-version schema and one event by hand, with user_version 1, so that
        // opening it through the provider runs Room's migrations up to the current version.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `type` TEXT NOT NULL, `foreign_key` INTEGER NOT NULL)",
                "CREATE TABLE `blood_sugar_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` REAL NOT NULL, `type` INTEGER, `note` TEXT, `id_measurement` INTEGER, `address_meter` TEXT, `data_measurement` TEXT NOT NULL, `sync` INTEGER NOT NULL)",
                "CREATE TABLE `insulin_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` REAL NOT NULL, `type` INTEGER NOT NULL, `note` TEXT)",
                "CREATE TABLE `meal_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meal_type` INTEGER NOT NULL)",
                "CREATE TABLE `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL, `rank` INTEGER NOT NULL)",
                "CREATE TABLE `blood_sugar_event_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blood_sugar_event_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, FOREIGN KEY(`blood_sugar_event_id`) REFERENCES `blood_sugar_event`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
                "CREATE TABLE `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `dataDevice` TEXT NOT NULL, `targetRanges` TEXT NOT NULL, `features` TEXT NOT NULL, `remove` INTEGER NOT NULL)",
                "INSERT INTO event (date, type, foreign_key) VALUES (42, 'INSULIN', 1)",
                "PRAGMA user_version = 1"
            ).forEach(db::execSQL)
        }
        // After migration, event 1 keeps its date; createdAt is 0 and removedAt is null.
        val event = DatabaseProvider(context).userDatabase.eventDao().getById(1)!!
        assertEquals(42L, event.date)
        assertEquals(0L, event.createdAt)
        assertNull(event.removedAt)
    }

    @Test
    fun gigyaBuildersShareTheRedirectUri() {
        val url = GigyaAuthorizationUrl.Builder().withBaseUrl("https://auth.local/").withClientId("client").withApiKey("key").build()
        // The redirect URI is the base URL followed by oidc/success.
        assertEquals("https://auth.local/oidc/authorize?apiKey=key&redirect_uri=https://auth.local/oidc/success&client_id=client", url.url)
        val request = GigyaAuthRequest.Builder().requestAccessToken().withAuthenticationCode("c0de").withRedirectBaseUrl("https://auth.local/").build()
        // The token request built from the same base gets the same redirect URI.
        assertEquals("https://auth.local/oidc/success", request.redirectUri)
        assertEquals(GigyaAuthRequest.Builder.TOKEN_TYPE_CODE, request.tokenType)
        // Calling refreshAccessToken after requestAccessToken switches the token type to REFRESH;
        // the later call wins.
        assertEquals("REFRESH", GigyaAuthRequest.Builder().requestAccessToken().refreshAccessToken().withAuthenticationCode("t").withRedirectBaseUrl("b/").build().tokenType)
    }

    @Test
    fun bluetoothDeviceIsStoredAsItsAddress() {
        val adapter = BluetoothDeviceJsonAdapter(BleAdapterFacade(context))
        val device = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice("00:11:22:33:AA:BB")
        // A device is written as a JSON string holding its address, and reading it back rebuilds a
        // device with that address through the adapter facade.
        val json = adapter.toJson(device)
        assertEquals("\"00:11:22:33:AA:BB\"", json)
        assertEquals("00:11:22:33:AA:BB", adapter.fromJson(json)!!.address)
        // Null maps to the JSON literal null and back again.
        assertEquals("null", adapter.toJson(null))
        assertNull(adapter.fromJson("null"))
    }
}
