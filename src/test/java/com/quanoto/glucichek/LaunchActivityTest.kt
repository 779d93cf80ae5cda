/*
 * Robolectric tests of the launch screen's routing. They check whether the bundled food database
 * is imported, judged by its stored MD5 hash, and which consent, tutorial or dashboard screen
 * opens next. They also check how raised minimum consent versions in the remote config withdraw
 * given consents, and how a failed legacy database migration blocks the launch until a retry
 * succeeds. Each test seeds preferences or databases through Koin before building the activity,
 * then idles the main looper so delayed navigation runs.
 */
package com.quanoto.glucichek

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.common.extensions.md5
import com.quanoto.glucichek.core.data.migration.database.LegacyDatabase
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.SplashViewModel
import common.core.app.shared.config.remote.ConfigPreferencesManager
import common.core.app.shared.data.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so that Koin is only asked once the test runs.
     */
    private val preferences by lazy { koin<PreferenceStore>() }
    private val foods by lazy { koin<DatabaseProvider>().foodDatabase.foodItemDao() }

    /**
     * The hash of the bundled asset as the app would store it; setting it beforehand marks the
     * library as already imported.
     */
    private fun bundledHash() = app.assets.open(DatabaseProvider.DEFAULT_DATABASE_NAME).md5()

    /**
     * Marks the terms, analytics and crash-report consents accepted at the given version.
     */
    private fun acceptConsents(version: Int) = preferences.sharedPreferences.edit()
        .putInt(app.getString(R.string.tos_accepted_version), version)
        .putInt(app.getString(R.string.analytics_consent_accepted_version), version)
        .putInt(app.getString(R.string.crash_report_consent_accepted_version), version)
        .putBoolean(app.getString(R.string.analytics_consent_accepted), true)
        .putBoolean(app.getString(R.string.crash_report_consent_accepted), true)
        .apply()

    @Test
    fun firstLaunchImportsTheBundledFoodsAndOpensTheConsentForm() {
        // A fresh install: nothing is seeded, so the first-launch path runs.
        val splash = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals("com.quanoto.glucichek.action.data_conscent", nextStartedActivity().action)
        // A food from the bundled library proves the import ran.
        assertEquals("Banana", foods.getByRef("banana")!!.title)
        assertEquals(bundledHash(), preferences.getString(SplashViewModel.MD5_HASH_KEY))
        assertFalse(preferences.isFirstLaunch())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun unchangedLibraryIsNotImportedAgainAndACompletedTutorialLeadsToTheDashboard() {
        preferences.setFirstLaunch(false)
        preferences.putString(SplashViewModel.MD5_HASH_KEY, bundledHash())
        preferences.setTutorialCompleted(true)
        acceptConsents(1)
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // Three seconds of looper time lets the delayed navigation fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("com.quanoto.glucichek.action.dashboard", nextStartedActivity().action)
        // The library was skipped, so the bundled banana is absent.
        assertNull(foods.getByRef("banana"))
    }

    @Test
    fun raisedMinimumVersionsResetTheConsents() {
        preferences.setFirstLaunch(false)
        preferences.putString(SplashViewModel.MD5_HASH_KEY, bundledHash())
        acceptConsents(1)
        val config = app.getSharedPreferences(ConfigPreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Minimums are stored as strings; 2 is above the accepted 1, so that consent no longer
        // counts.
        config.edit().putString(app.getString(R.string.config_min_analytics_consent_version), "2").apply()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // only the analytics consent is withdrawn; the tutorial comes next
        assertEquals("com.quanoto.glucichek.action.tutorial", nextStartedActivity().action)
        assertFalse(preferences.isAnalyticsConsentAccepted())
        assertTrue(preferences.isCrashReportConsentAccepted())

        // Raising the terms minimum too sends the user back to the consent form and withdraws the
        // crash-report consent as well.
        config.edit().putString(app.getString(R.string.config_min_tos_version), "2").apply()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("com.quanoto.glucichek.action.data_conscent", nextStartedActivity().action)
        assertFalse(preferences.isCrashReportConsentAccepted())
    }

    @Test
    fun legacyDatabaseMigrationReportsItsErrorThenItsSuccessToTheSplash() {
        // the previous app's database, as it left it: an event of a kind this app does not know
        val legacy = LegacyDatabase.getInstance(app).openHelper.writableDatabase
        // A blood sugar row, an event pointing at it, and a custom food.
        legacy.execSQL("INSERT INTO blood_sugar_event (value, note) VALUES (142, 'after lunch')")
        legacy.execSQL("INSERT INTO event (date, type, foreign_key) VALUES (1700000000000, 'ketones', 1)")
        legacy.execSQL("INSERT INTO food (language, ref, iscustom, title, portion_unit, carbohydrates, carbohydrates_index) VALUES ('en', 'my_cake', 1, 'My cake', 'g', 55, 0)")
        val manager = koin<DataManager>()
        assertTrue(manager.needsMigration())

        val failed = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The loading text hides when the migration ends, here with its error.
        waitUntil { failed.findViewById<TextView>(R.id.loadingText).visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After a failed migration no screen is started and the launch activity stays open, with
        // nothing copied.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(failed.isFinishing)
        assertTrue(manager.needsMigration())
        assertNull(koin<DatabaseProvider>().userDatabase.eventDao().getById(1))

        // Giving the event a known type lets the next launch migrate it.
        legacy.execSQL("UPDATE event SET type = 'blood_sugar'")
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // the success broadcast leads to the hash check, so the import and the consent form follow
        assertEquals("com.quanoto.glucichek.action.data_conscent", nextStartedActivity().action)
        val events = koin<DatabaseProvider>().userDatabase.eventDao()
        val event = events.getById(1)!!
        // The event keeps its date and its link to the blood sugar row with its note.
        assertEquals(1700000000000, event.date)
        assertEquals("after lunch", events.getBloodSugarEvent(event.foreignKey)!!.note)
        assertTrue(foods.getByRef("my_cake")!!.isCustom)
        // The bundled library is imported after the migration as well.
        assertEquals("Banana", foods.getByRef("banana")!!.title)
        assertFalse(manager.needsMigration())
    }
}
