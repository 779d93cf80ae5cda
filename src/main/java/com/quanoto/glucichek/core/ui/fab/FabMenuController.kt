/*
 * Drives the add button's pop-up menu. A tap on the add button toggles the menu, a tap on the
 * cover closes it, and a tap on an entry closes it at once and starts that entry's screen. isOpen
 * is the one piece of state and changes only through setMenuState and close. setShown fades views
 * in or out and always leaves alpha at 1 once a view settles, so a later change that skips the
 * animation never leaves a view invisible.
 */
package com.quanoto.glucichek.core.ui.fab

import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import com.quanoto.glucichek.R

/**
 * The add button's menu (the dashboard calls it FabMenu): the add button opens or closes it, the
 * screen cover behind the open menu closes it, and each entry starts its entry screen.
 */
class FabMenuController(fabAdd: View, private val sections: List<View>, private val screenCover: View) {

    var isOpen = false
        private set

    init {
        fabAdd.setOnClickListener { setMenuState(show = !isOpen, animate = true) }
        screenCover.setOnClickListener { close(animate = true, showScreenCover = false) }
        sections.forEach { section ->
            section.setOnClickListener {
                // The menu closes without animation before the next screen starts, so it is
                // already gone when the user returns.
                close(animate = false, showScreenCover = false)
                it.context.startActivity(entryIntent(it))
            }
        }
    }

    fun setMenuState(show: Boolean, animate: Boolean) {
        if (show) {
            isOpen = true
            sections.forEach { it.setShown(true, animate) }
            screenCover.setShown(true, animate)
        } else {
            // Closing through here always hides the cover too.
            close(animate, showScreenCover = false)
        }
    }

    fun close(animate: Boolean, showScreenCover: Boolean) {
        isOpen = false
        sections.forEach { it.setShown(false, animate) }
        // A caller may keep the cover showing while the entries close.
        screenCover.setShown(showScreenCover, animate)
    }

    private fun View.setShown(shown: Boolean, animate: Boolean) {
        // Cancelling a running fade stops its end action from overriding the new state.
        animate().cancel()
        alpha = 1f
        // With no animation, or no change of visibility, the view is set directly.
        if (!animate || shown == isVisible) {
            isVisible = shown
            return
        }
        if (shown) {
            // A fade-in starts fully transparent but already visible.
            alpha = 0f
            isVisible = true
        }
        animate().alpha(if (shown) 1f else 0f).setDuration(ANIMATION_MS).withEndAction {
            // A fade-out ends as GONE with alpha back at 1.
            isVisible = shown
            alpha = 1f
        }
    }

    /** The entry screens are started by class, as the dashboard starts them; food is a new meal. */
    private fun entryIntent(section: View): Intent = when (section.id) {
        // Food starts its screen through an action; every other entry's id must be a key of
        // ENTRIES, or getValue throws.
        R.id.fabFood -> Intent("com.quanoto.glucichek.action.meal")
        else -> Intent().setClassName(section.context, ENTRIES.getValue(section.id))
    }

    private companion object {
        const val ANIMATION_MS = 200L
        val ENTRIES = mapOf(
            R.id.fabBg to "com.quanoto.glucichek.feature.bgresult.BgResultActivity",
            R.id.fabInsulin to "com.quanoto.glucichek.feature.insulin.views.InsulinActivity",
            R.id.fabMockedInsulin to "com.quanoto.glucichek.feature.insulin.views.MockedInsulinActivity"
        )
    }
}
