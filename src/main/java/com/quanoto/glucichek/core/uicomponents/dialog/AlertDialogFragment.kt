/*
 * A DialogFragment showing an AlertDialogConfig with up to three buttons, each calling its own
 * listener. The dismiss listener runs on every close. The listeners live only in memory, so
 * showAlertDialog must set config and the listeners before show(). While the dialog is shown, a
 * hosting BaseActivity has isDialogShown set, and onDismiss clears it.
 */
package com.quanoto.glucichek.core.uicomponents.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogButtonListener

/**
 * The app's alert dialog. A button closes the dialog and then calls its listener; while it is
 * shown, the hosting BaseActivity reports isDialogShown.
 */
class AlertDialogFragment : DialogFragment() {

    var config: AlertDialogConfig? = null
    var positiveListener: DialogButtonListener? = null
    var negativeListener: DialogButtonListener? = null
    var neutralListener: DialogButtonListener? = null
    var dismissListener: DialogButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners cannot be restored, so a dialog recreated by the system closes itself.
        if (config == null) dismissAllowingStateLoss()
        // Back and outside taps do not close it; only a button does.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without config, a plain Dialog is returned; onCreate has already asked for dismissal.
        val config = config ?: return super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(config.title)
            .setMessage(config.text)
            .setPositiveButton(config.btnTextConfirm) { _, _ -> positiveListener?.onButtonClicked(this) }
        // Cancel and neutral buttons exist only when their texts are non-null; confirm always
        // exists.
        config.btnTextCancel?.let { builder.setNegativeButton(it) { _, _ -> negativeListener?.onButtonClicked(this) } }
        config.btnTextNeutral?.let { builder.setNeutralButton(it) { _, _ -> neutralListener?.onButtonClicked(this) } }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? BaseActivity)?.isDialogShown = false
        // This also runs after each button, because pressing a button dismisses the dialog.
        dismissListener?.onButtonClicked(this)
    }

    companion object {
        /**
         * Every alert uses this one tag.
         */
        const val TAG = "alert_dialog"
    }
}

/**
 * The fields are assigned before show() because the fragment reads them when it creates its
 * dialog.
 */
fun FragmentActivity.showAlertDialog(
    config: AlertDialogConfig,
    listener: DialogButtonListener? = null,
    cancelListener: DialogButtonListener? = null,
    neutralListener: DialogButtonListener? = null,
    onDismiss: DialogButtonListener? = null
): AlertDialogFragment = AlertDialogFragment().also {
    it.config = config
    it.positiveListener = listener
    it.negativeListener = cancelListener
    it.neutralListener = neutralListener
    it.dismissListener = onDismiss
    (this as? BaseActivity)?.isDialogShown = true
    // show() commits a fragment transaction, so the dialog appears after this returns.
    it.show(supportFragmentManager, AlertDialogFragment.TAG)
}

/**
 * Only the confirm and cancel listeners can be given from a fragment.
 */
fun Fragment.showAlertDialog(
    config: AlertDialogConfig,
    listener: DialogButtonListener? = null,
    cancelListener: DialogButtonListener? = null
) = requireActivity().showAlertDialog(config, listener, cancelListener)
