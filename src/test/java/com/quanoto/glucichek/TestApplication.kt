package com.quanoto.glucichek

import android.content.Intent
import android.os.Looper
import common.core.app.SplashViewModel
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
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
        stopKoin()
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        ShadowLog.stream = System.out
        super.onCreate()
    }
}

inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

/** Runs the main looper until condition holds, giving background work up to twenty seconds. */
fun waitUntil(condition: () -> Boolean) {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met in time")
}

/** Imports the bundled food library into the food database, as the splash does at first launch. */
fun importFoodLibrary() = SplashViewModel(RuntimeEnvironment.getApplication(), koin(), koin()).migrateDatabase()

/** The next activity the app started, waiting for it. */
fun nextStartedActivity(): Intent {
    var intent: Intent? = null
    waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    return intent!!
}
