/*
 * Supplies a two-item guides list to SettingsListFragment and handles row taps by position.
 * buildContent gives the title, introduction, the "settings_guides" string, the items, and the row
 * layout and title ids. onItemClick gets the row index in the same order as that item list.
 * Position 0 writes two tutorial flags to the preference store and starts an activity by action
 * string, and position 1 navigates to the Mallya guides destination.
 */
package com.quanoto.glucichek.feature.settings.view

import android.content.Intent
import app.glucose.diary.core.navigation.Navigator
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.R.id as SettingsIds
import com.quanoto.glucichek.R.layout as SettingsLayouts
import com.quanoto.glucichek.R.string as SettingsStrings
import app.main.modules.features.settings.model.GuideItem
import app.main.modules.features.settings.model.SettingsListContent
import app.main.modules.features.settings.ui.SettingsListFragment
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Tailored overview UI for available guides definitions, delegating implementation to
 * [SettingsListFragment].
 */
class GuidesFragment : SettingsListFragment() {

    private val preferenceStore: PreferenceStore by inject()

    override fun buildContent(): SettingsListContent {
        return SettingsListContent(
            getString(SettingsStrings.settings_guides_title),
            getString(SettingsStrings.settings_guides_introduction),
            "settings_guides",
            listOf(
                GuideItem(
                    getString(SettingsStrings.settings_guides_item_glucichek_onboarding),
                    getString(SettingsStrings.guides_item_onboarding_btn)
                ),
                GuideItem(
                    getString(SettingsStrings.settings_guides_item_mallya),
                    getString(SettingsStrings.guides_item_mallya_guides_btn)
                )
            ),
            SettingsLayouts.item_settings_bordered,
            SettingsIds.item_settings_title,
            null
        )
    }

    /**
     * Positions follow the order of the GuideItem list in buildContent, so reordering one requires
     * reordering the other.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> {
                preferenceStore.run {
                    setTutorialStarted(true)
                    setTutorialVisible(false)
                }
                // If the fragment is detached, activity is null; the preferences are still
                // written, but nothing is started.
                activity?.let {
                    with(Intent("com.quanoto.glucichek.action.tutorial")) {
                        // NEW_TASK together with CLEAR_TASK discards the current task, so the
                        // started activity becomes the root and back does not return to settings.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        it.startActivity(this)
                    }
                }
            }
            1 -> navigator.navigate(this, Navigator.Destination.OPEN_MALLYA_GUIDES)
            else -> Timber.i("No navigation defined for position %d", position)
        }
    }
}
