/*
 * Acts once on a feedback row's click flag, then resets it.
 */
package com.quanoto.glucichek.feature.settings.view

import androidx.lifecycle.Observer

/**
 * A feedback row was tapped: index 0 sends the e-mail, 1 opens the review page, 2 shares the app.
 */
class FeedbackObserver(private val index: Int, private val fragment: FeedbackFragment) : Observer<Boolean> {
    override fun onChanged(clicked: Boolean?) {
        if (clicked != true) return
        // Reset first, so a re-delivered true cannot repeat the action; any index above 1 shares
        // the app.
        fragment.viewModel.events[index].value = false
        when (index) {
            0 -> FeedbackFragment.sendFeedbackEmail(fragment)
            1 -> FeedbackFragment.openReviewPage(fragment)
            else -> FeedbackFragment.shareApp(fragment)
        }
    }
}
