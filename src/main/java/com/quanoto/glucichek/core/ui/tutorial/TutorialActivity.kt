/*
 * Hosts the onboarding pages in a TutorialView and logs each page shown. Skipping, or finishing on
 * the last page, stores the tutorial as completed. It then starts the dashboard in a fresh task
 * and closes this activity.
 */
package com.quanoto.glucichek.core.ui.tutorial

import android.content.Intent
import android.os.Bundle
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.tutorialview.TutorialView
import org.koin.android.ext.android.inject

/**
 * The onboarding tutorial (action "tutorial"). Skipping it or reaching its end marks it completed
 * and opens the dashboard.
 */
class TutorialActivity : BaseActivity(), PageListener {

    private val preferences: PreferenceStore by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        findViewById<TutorialView>(R.id.tutorial_view).run {
            setup(supportFragmentManager, this@TutorialActivity)
            setPages(listOf(
                TutorialPage(getString(R.string.tutorial_diary_title), getString(R.string.tutorial_diary_text), R.drawable.tutorial_diary, "onboarding_diary"),
                TutorialPage(getString(R.string.tutorial_food_title), getString(R.string.tutorial_food_text), R.drawable.tutorial_food, "onboarding_food"),
                TutorialPage(getString(R.string.tutorial_devices_title), getString(R.string.tutorial_devices_text), R.drawable.tutorial_devices, "onboarding_devices")
            ))
        }
    }

    override fun onPageChanged(page: TutorialPage) {
        // Pages without a screen name are not logged.
        page.screenName?.let { analytics.trackScreen(this, it) }
    }

    /**
     * Skip and the last page's button end the same way; page and isLastPage are not used.
     */
    override fun onSkipClicked(page: TutorialPage, isLastPage: Boolean) {
        preferences.setTutorialCompleted(true)
        // CLEAR_TASK with NEW_TASK removes this activity's task, so Back from the dashboard does
        // not lead back here.
        startActivity(Intent("com.quanoto.glucichek.action.dashboard").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
