package app.main.modules.features.settings.model

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/** A row of a settings list: its title and, when it has one, its button's text. */
data class GuideItem(val title: String, val button: String? = null)

/**
 * What a SettingsListFragment shows: a title, an introduction and a footer (each left out when
 * null), one row per item inflated from itemLayout with its title in itemTitleId, and the screen's
 * analytics name.
 */
data class SettingsListContent(
    val title: String,
    val introduction: String?,
    val screenName: String,
    val items: List<GuideItem>,
    @LayoutRes val itemLayout: Int,
    @IdRes val itemTitleId: Int,
    val footer: String?
)

/** What a screen reader says for a feedback row's title and arrow. */
data class ContentDescriptions(val title: String, val arrow: String)

/** A feedback row: its title, its position (the action it starts) and content descriptions. */
data class FeedbackItem(val title: String, val position: Int, val contentDescriptions: ContentDescriptions)
