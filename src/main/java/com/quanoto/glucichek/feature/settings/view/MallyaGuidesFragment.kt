/*
 * Lists two guides and opens each one by launching an implicit intent, using the action string
 * paired with the guide's title.
 */
package com.quanoto.glucichek.feature.settings.view

import android.content.Intent
import app.main.modules.features.settings.model.GuideItem
import app.main.modules.features.settings.model.SettingsListContent
import app.main.modules.features.settings.ui.SettingsListFragment
import com.quanoto.glucichek.R

/** The Mallya pen's guides, opened from the guides list: 0 is pairing, 1 is resetting the pen. */
class MallyaGuidesFragment : SettingsListFragment() {

    /**
     * A row's position is its index here: buildContent maps this list in order and onItemClick
     * indexes it, so the two stay aligned.
     */
    private val guides = listOf(
        R.string.settings_mallya_guides_pairing to "com.quanoto.glucichek.action.show_mallya_pairing_guide",
        R.string.settings_mallya_guides_reset to "com.quanoto.glucichek.action.show_mallya_reset_guide"
    )

    override fun buildContent() = SettingsListContent(
        getString(R.string.settings_guides_item_mallya),
        null,
        "settings_mallya_guides",
        guides.map { GuideItem(getString(it.first), getString(R.string.guides_item_mallya_guides_btn)) },
        R.layout.item_settings_bordered,
        R.id.item_settings_title,
        null
    )

    override fun onItemClick(position: Int) {
        // With no attached activity, nothing is launched.
        activity?.startActivity(Intent(guides[position].second))
    }
}
