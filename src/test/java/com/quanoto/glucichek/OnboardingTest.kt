/*
 * Robolectric tests of onboarding. The first covers the consent screen: legal texts open as dialog
 * fragments, the continue button unlocks only after the required switches, and each accepted
 * consent's version is stored. The second covers the tutorial pager, whose last page turns skip
 * into a finish button that marks the tutorial completed and opens the dashboard.
 */
package com.quanoto.glucichek

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.core.ui.tutorial.TutorialActivity
import com.quanoto.glucichek.feature.settings.view.DataConsentActivity
import com.quanoto.glucichek.feature.settings.view.LegalTextDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private val app = RuntimeEnvironment.getApplication()
    private val preferences by lazy { koin<PreferenceStore>() }

    /**
     * Reads a stored consent version, 0 when none was saved.
     */
    private fun version(key: Int) = preferences.sharedPreferences.getInt(app.getString(key), 0)

    @Test
    fun legalTextsOpenAsDialogsAndAcceptingStoresTheConsentsAndOpensTheTutorial() {
        val activity = Robolectric.buildActivity(DataConsentActivity::class.java, Intent("com.quanoto.glucichek.action.data_conscent")).setup().get()
        val continueButton = activity.findViewById<Button>(R.id.consent_continue_button)
        // Nothing is accepted yet, so continue is disabled.
        assertFalse(continueButton.isEnabled)

        // Lets pending transactions run, reads the one open legal text's title, closes it through
        // onCloseClicked and lets the dismissal run.
        fun openedText(): String {
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = activity.supportFragmentManager.fragments.filterIsInstance<LegalTextDetailFragment>().single()
            val title = fragment.requireView().findViewById<TextView>(R.id.legal_text_title).text.toString()
            fragment.onCloseClicked()
            shadowOf(Looper.getMainLooper()).idle()
            return title
        }
        activity.findViewById<TextView>(R.id.terms_of_use_title).performClick()
        assertEquals("Terms of use", openedText())
        activity.findViewById<TextView>(R.id.privacy_policy_read).performClick()
        assertEquals("Privacy policy", openedText())
        // Closing each dialog removed its fragment.
        assertTrue(activity.supportFragmentManager.fragments.none { it is LegalTextDetailFragment })

        activity.findViewById<CompoundButton>(R.id.terms_of_use_switch).isChecked = true
        // Terms alone do not enable continue.
        assertFalse(continueButton.isEnabled)
        activity.findViewById<CompoundButton>(R.id.privacy_policy_switch).isChecked = true
        // The analytics switch stays off, so only that consent is left unstored.
        activity.findViewById<CompoundButton>(R.id.crash_report_consent_switch).isChecked = true
        assertTrue(continueButton.performClick())

        assertEquals("com.quanoto.glucichek.action.tutorial", shadowOf(app).nextStartedActivity.action)
        // Accepted consents are stored at version 1; the unaccepted analytics one keeps the
        // default 0.
        assertEquals(1, version(R.string.tos_accepted_version))
        assertEquals(1, version(R.string.crash_report_consent_accepted_version))
        assertEquals(0, version(R.string.analytics_consent_accepted_version))
        assertTrue(preferences.isCrashReportConsentAccepted())
        assertFalse(preferences.isAnalyticsConsentAccepted())
    }

    @Test
    fun tutorialPagesEndByMarkingItCompletedAndOpeningTheDashboard() {
        val activity = Robolectric.buildActivity(TutorialActivity::class.java, Intent("com.quanoto.glucichek.action.tutorial")).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.tutorial_vp)
        val next = activity.findViewById<ImageButton>(R.id.tutorial_next_btn)
        val skip = activity.findViewById<Button>(R.id.tutorial_skip_btn)
        // Three pages; two next clicks reach the last, index 2.
        assertEquals(3, pager.adapter!!.count)
        assertEquals("Skip", skip.text.toString())
        next.performClick()
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        // On the last page skip reads Got it and next is disabled, and nothing is stored yet.
        assertEquals("Got it", skip.text.toString())
        assertFalse(next.isEnabled)
        assertFalse(preferences.isTutorialCompleted())

        skip.performClick()
        // Skip on the last page completes the tutorial, opens the dashboard and finishes.
        assertTrue(preferences.isTutorialCompleted())
        assertEquals("com.quanoto.glucichek.action.dashboard", shadowOf(app).nextStartedActivity.action)
        assertTrue(activity.isFinishing)
    }
}
