/*
 * Walks through the app the way a first-time user would, starting from the launcher intent and
 * ending when no further screen is started. Each pass resolves the intent to an activity class and
 * builds it with Robolectric. It runs the main looper, prints the texts of every visible view, and
 * lets actAsUser tap through that screen. It then asks nextIntent for the activity the app started
 * next. The loop ends when no activity starts within the wait, or when an intent's action matches
 * no activity in the manifest.
 */
package com.quanoto.glucichek

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.forEach
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quanoto.glucichek.core.ui.tutorial.TutorialActivity
import com.quanoto.glucichek.feature.dashboard.DashboardActivity
import com.quanoto.glucichek.feature.settings.view.DataConsentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (see README): boots the application, launches the splash and follows where
 * the app leads as a first-time user would, printing each screen reached and its visible texts.
 * It is left out of the test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            // Explicit intents name their activity directly; implicit ones, such as the dashboard
            // action, are resolved through the manifest's intent filters.
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let {
                android.content.ComponentName(it.packageName, it.name)
            }
            if (component == null) {
                println("== ${intent.action}: no screen of this build answers it yet")
                return
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<out Activity>
            // setup() creates, starts and resumes the activity, and makes it visible, so its views
            // are laid out before they are read.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Advances the virtual clock by four seconds so that delayed work, such as a splash
            // timer or posted navigation, has run before the screen is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            // Runs the main looper once more; the condition already holds, so this returns after
            // that single pass.
            waitUntil { true }
            println("== ${type.simpleName}")
            texts(activity.window.decorView).forEach { println("   $it") }
            actAsUser(activity)
            intent = nextIntent()
        }
    }

    /**
     * Polls for up to 300 rounds, advancing the virtual clock one second per round with a 10 ms
     * real pause, so background threads can post their results. It returns null when nothing has
     * started, which ends the loop in start.
     */
    private fun nextIntent(): Intent? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Robolectric's queue of started activities is consumed here, so each intent is
            // returned only once.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    /** What a first-time user does on each screen. */
    private fun actAsUser(activity: Activity) {
        when (activity) {
            is DataConsentActivity -> {
                // Both switches must be on before the continue button moves on, so they are
                // checked first.
                listOf(R.id.terms_of_use_switch, R.id.privacy_policy_switch).forEach {
                    activity.findViewById<CompoundButton>(it).isChecked = true
                }
                activity.findViewById<View>(R.id.consent_continue_button).performClick()
            }
            is TutorialActivity -> activity.findViewById<View>(R.id.tutorial_skip_btn).performClick()
            is DashboardActivity -> activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).let { tabs ->
                tabs.menu.forEach {
                    // Selects every bottom tab in menu order and gives each a virtual second to
                    // swap its fragment in before the host container is read.
                    tabs.selectedItemId = it.itemId
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    println("== ${activity.javaClass.simpleName}: ${it.title} tab")
                    texts(activity.findViewById(R.id.nav_host_container)).forEach { text -> println("   $text") }
                }
            }
        }
    }

    private fun texts(view: View): List<String> = when {
        // An invisible or gone view hides its whole subtree, so none of its children's texts are
        // collected.
        view.visibility != View.VISIBLE -> emptyList()
        // Buttons and edit fields are TextViews too, so their labels and contents are included;
        // blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        // Children are visited depth-first in child order, so the printed texts follow the layout
        // order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
