package lib.util.android.view.common.ext

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog as show

/**
 * View helpers the screens call through this object; each hands on to the app's own helper.
 */
object DpConverter {
    fun showAlertDialog(activity: FragmentActivity, config: AlertDialogConfig, listener: DialogButtonListener?, negativeListener: DialogButtonListener? = null) =
        activity.show(config, listener, negativeListener)

    /** An alert with up to three buttons, each with its listener. */
    fun showDialog(activity: FragmentActivity, config: AlertDialogConfig, listener: DialogButtonListener?, negativeListener: DialogButtonListener?, neutralListener: DialogButtonListener?) =
        activity.show(config, listener, negativeListener, neutralListener)

    fun setViewVisibility(view: View?, visibility: Int) {
        view?.visibility = visibility
    }
}
