/*
 * Supplies the application class used in tests, along with the helpers the tests share. Each test
 * gets a fresh application, whose onCreate first clears the state left over from the previous test
 * and then runs the real startup. The helpers drive Robolectric's main looper and its queue of
 * started activities. With them, tests can wait for asynchronous results, follow navigation by
 * intent, launch the screen an intent leads to, and host a fragment in a themed activity.
 */
package com.quanoto.glucichek

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import common.core.app.SplashViewModel
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/**
 * The real application; Robolectric creates one for each test in the same class loader, so the
 * previous test's Koin is stopped first.
 */
class TestApplication : BaseApplication() {
    override fun onCreate() {
        // Koin refuses to start while a context is already running, so the previous test's context
        // is stopped before the base onCreate starts a new one.
        stopKoin()
        // Timber's trees are global across tests, so the debug tree is planted only once; planting
        // it every time would print each log line repeatedly.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        // Sends Android log output to standard output, so it appears in the test report.
        ShadowLog.stream = System.out
        super.onCreate()
    }
}

/**
 * Resolves the dependency from the global Koin context by its reified class; it throws when no
 * definition matches.
 */
inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

/** Runs the main looper until condition holds, giving background work up to twenty seconds. */
fun waitUntil(condition: () -> Boolean) {
    // Each of the 2000 rounds runs every main-looper task due at the current virtual time, without
    // advancing the clock, then sleeps 10 ms of real time. This gives about twenty seconds in all
    // before the test fails.
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    // fail throws an AssertionError, so callers never continue past an unmet condition.
    fail("condition not met in time")
}

/** Imports the bundled food library into the food database, as the splash does at first launch. */
fun importFoodLibrary() = SplashViewModel(RuntimeEnvironment.getApplication(), koin(), koin()).migrateDatabase()

/** The next activity the app started, waiting for it. */
fun nextStartedActivity(): Intent {
    var intent: Intent? = null
    // Each read removes the intent from Robolectric's queue, so consecutive calls return the
    // started activities in the order they were started.
    waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    // The non-null assertion holds because waitUntil returns only once an intent has been
    // captured.
    return intent!!
}

/** The activity class an intent starts: its component, else the one the manifest maps its action to. */
fun screenOf(intent: Intent): String =
    intent.component?.className ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name

/** The activity the intent leads to, created, started and resumed. */
fun launch(intent: Intent): AppCompatActivity =
    Robolectric.buildActivity(Class.forName(screenOf(intent)).asSubclass(AppCompatActivity::class.java), intent).setup().get()

/** A themed activity showing fragment alone, as a dashboard tab shows it. */
fun host(fragment: Fragment): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme is set before setup so that it is already in place when the activity is created
    // and its content is inflated.
    controller.get().setTheme(R.style.AppTheme)
    // commitNow attaches the fragment and its view synchronously, so callers can query its views
    // as soon as this returns.
    return controller.setup().get().also { it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow() }
}

/** The alert the activity shows, waiting for it. */
fun FragmentActivity.alertDialog(): AlertDialogFragment {
    // Waits until the fragment carrying the shared alert tag exists, then looks it up again to
    // return it.
    waitUntil { supportFragmentManager.findFragmentByTag(AlertDialogFragment.TAG) != null }
    return supportFragmentManager.findFragmentByTag(AlertDialogFragment.TAG) as AlertDialogFragment
}
