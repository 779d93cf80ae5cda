/*
 * A base for settings screens that routes the system back key, the dialog's back key and the
 * toolbar's close button through one chain of overridable methods. That chain ends in navigation
 * to the settings screen. Koin supplies the navigator and the analytics tracker lazily. setToolbar
 * wires the close button, setupViews sets the status bar, and onPauseView fires only when the
 * parent fragment is detached.
 */
package lib.app.modules.core.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import app.glucose.diary.core.navigation.Navigator
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import org.koin.android.ext.android.inject

/**
 * The fragment the settings screens extend. It is a DialogFragment: shown as a dialog its back
 * key and close button call onBackPressed and onCloseClicked; embedded, the activity's back does.
 */
abstract class BaseFragment : DialogFragment() {

    val navigator: Navigator by inject()
    val analyticsTracker: AnalyticsTracker by inject()

    var toolbar: Toolbar? = null
        private set

    protected val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as owner, the callback only intercepts back while the
        // fragment is at least started, and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : AppCompatDialog(requireContext(), theme) {
        // As a dialog, back goes to the dialog window, so it is forwarded to the same chain.
        override fun onBackPressed() = this@BaseFragment.onBackPressed()
    }

    /**
     * The fragment's header: its navigation (close) button calls onCloseClicked.
     */
    fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        toolbar.setNavigationOnClickListener { onCloseClicked() }
    }

    /**
     * Back runs onBackPressed, then onBackRequested, then navigateBack; override the step that
     * should change.
     */
    open fun onBackPressed() = onBackRequested()

    open fun onBackRequested() = navigateBack()

    open fun onCloseClicked() = close()

    open fun navigateBack() = navigator.navigate(this, Navigator.Destination.OPEN_SETTINGS)

    /** Shown as a dialog it is dismissed; embedded in the settings graph it goes back. */
    open fun close() = if (showsDialog) dismiss() else navigateBack()

    /** The screen's views are laid out: the status bar takes the header's colour. */
    open fun setupViews(view: View) {
        setStatusBarColor(R.color.blueberry_three)
        setLightStatusBar(false)
    }

    /** The screen is paused because its tab was left (its navigation host is detached). */
    open fun onPauseView() {}

    override fun onPause() {
        super.onPause()
        // Plain pauses, such as the app going to the background, do not call it.
        if (parentFragment?.isDetached == true) onPauseView()
    }
}
