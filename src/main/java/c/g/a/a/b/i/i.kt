package c.g.a.a.b.i

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import java.io.InputStream
import java.security.MessageDigest

/**
 * Helpers the screens call by this name; each hands on to the app's own helper.
 */
object i {
    /** The MD5 digest of a stream, as lower-case hex; the stream is closed. */
    @JvmStatic
    fun O2(stream: InputStream): String = stream.use {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(8192)
        while (true) {
            val read = it.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
        digest.digest().joinToString("") { byte -> "%02x".format(byte) }
    }

    @JvmStatic
    fun f2(activity: Activity, color: Int) = activity.setStatusBarColor(color)

    @JvmStatic
    fun h2(activity: Activity, light: Boolean) = activity.setLightStatusBar(light)

    /**
     * Shows the alert dialog; the last argument is the mask of the arguments left at their
     * defaults (8: onDismiss).
     */
    @JvmStatic
    fun n2(
        activity: FragmentActivity,
        config: AlertDialogConfig,
        listener: DialogButtonListener?,
        negativeListener: DialogButtonListener?,
        onDismiss: DialogButtonListener?,
        mask: Int
    ) = activity.showAlertDialog(config, listener, negativeListener, onDismiss = if (mask and 8 != 0) null else onDismiss)
}
