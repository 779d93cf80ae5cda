/*
 * Builds the settings list from one table of titles and ids. A tap goes to a destination of the
 * nav graph or, for an id that is no destination, to the legal-text detail with that id as its
 * argument.
 */
package com.quanoto.glucichek.feature.settings.view

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.main.modules.features.settings.model.GuideItem
import app.main.modules.features.settings.model.SettingsListContent
import app.main.modules.features.settings.ui.SettingsListFragment
import com.quanoto.glucichek.R

/**
 * The settings tab's start: devices, measurement settings, data sharing, guides, about, feedback
 * and the three legal texts.
 */
class SettingsFragment : SettingsListFragment() {

    /** Each entry's title and destination; for a legal text, the id LegalTextDetailFragment is given. */
    private val entries = listOf(
        R.string.settings_devices to R.id.devices,
        R.string.settings_measurement to R.id.measurementSettingsFragment,
        R.string.settings_data_sharing to R.id.authFragment,
        R.string.settings_guides_title to R.id.guidesFragment,
        R.string.settings_about to R.id.aboutFragment,
        R.string.settings_feedback to R.id.feedbackFragment,
        R.string.privacy_policy_detail_title to R.id.privacy_policy_title,
        R.string.terms_of_use_detail_title to R.id.terms_of_use_title,
        R.string.legal_statement_title to R.id.action_open_legal_statement
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab's start: back is the activity's (the dashboard's tabs).
        backCallback.isEnabled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the icon, the tab's first screen shows no back arrow.
        toolbar?.navigationIcon = null
    }

    /** The dashboard's navigate extra that selected this tab leads on to its entry, once. */
    override fun onResume() {
        super.onResume()
        val intent = requireActivity().intent
        // An unknown or missing value returns early and leaves the extra in place.
        val target = when (intent.getStringExtra("navigate")) {
            "pair_your_device", "connect_your_meter" -> R.id.devices
            "share_your_data" -> R.id.authFragment
            "measurement_settings" -> R.id.measurementSettingsFragment
            "settings-guides" -> R.id.guidesFragment
            "settings-mallya-guides" -> R.id.mallyaGuidesFragment
            else -> return
        }
        // The extra is removed before navigating, so the next onResume, such as the one after
        // coming back from the target, does not navigate again.
        intent.removeExtra("navigate")
        // The intent's remaining extras are passed as the destination's arguments.
        NavHostFragment.findNavController(this).navigate(target, intent.extras)
    }

    override fun buildContent() = SettingsListContent(
        getString(R.string.settings_title),
        null,
        "settings",
        entries.map { GuideItem(getString(it.first)) },
        R.layout.item_settings_bordered,
        R.id.item_settings_title,
        null
    )

    override fun onItemClick(position: Int) {
        val target = entries[position].second
        val navController = NavHostFragment.findNavController(this)
        // findNode only finds destinations, so view ids and action ids fall through to the else.
        // For example, privacy_policy_title at position 6 is not a node, so it opens
        // legalTextDetailFragment with viewId set to that id.
        if (navController.graph.findNode(target) != null) {
            navController.navigate(target)
        } else {
            navController.navigate(R.id.legalTextDetailFragment, bundleOf("viewId" to target))
        }
    }
}
