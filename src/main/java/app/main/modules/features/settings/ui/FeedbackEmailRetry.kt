/*
 * Handles the dialog's button by checking again for an app that takes mailto links and, if one
 * exists, sending the feedback e-mail through FeedbackFragment.
 */
package app.main.modules.features.settings.ui

import android.content.Intent
import android.net.Uri
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener
import com.quanoto.glucichek.feature.settings.view.FeedbackFragment

/**
 * OK of the no-e-mail-app dialog: the e-mail is tried again if an e-mail app is there now (one
 * may have been set up meanwhile); otherwise the dialog just closes.
 */
class FeedbackEmailRetry(private val fragment: FeedbackFragment) : DialogButtonListener {
    override fun onButtonClicked(dialog: AlertDialogFragment) {
        // A fragment no longer attached has no context, and then nothing happens.
        val context = fragment.context ?: return
        if (Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(context.packageManager) != null) {
            FeedbackFragment.sendFeedbackEmail(fragment)
        }
    }
}
