/*
 * Finishes the activity it holds when a dialog's button is pressed, whichever dialog or button
 * calls it.
 */
package common.core.app

import android.app.Activity
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener

/**
 * The app does not run on a rooted device: closing the warning closes the screen.
 */
class RootedDeviceDialogListener(private val activity: Activity) : DialogButtonListener {
    override fun onButtonClicked(dialog: AlertDialogFragment) {
        activity.finish()
    }
}
