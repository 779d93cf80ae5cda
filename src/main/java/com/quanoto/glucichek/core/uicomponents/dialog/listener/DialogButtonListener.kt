/*
 * Callbacks for AlertDialogFragment. The positive and negative variants route onButtonClicked to
 * onClick, so a lambda typed as either can be passed wherever a DialogButtonListener is taken.
 */
package com.quanoto.glucichek.core.uicomponents.dialog.listener

import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment

/**
 * A button of an AlertDialogFragment was pressed (or the dialog was dismissed).
 */
fun interface DialogButtonListener {
    fun onButtonClicked(dialog: AlertDialogFragment)
}

fun interface DialogPositiveListener : DialogButtonListener {
    fun onClick(dialog: AlertDialogFragment)
    /**
     * This default implementation leaves onClick as the single abstract method, which makes the
     * interface usable with a lambda.
     */
    override fun onButtonClicked(dialog: AlertDialogFragment) = onClick(dialog)
}

fun interface DialogNegativeListener : DialogButtonListener {
    fun onClick(dialog: AlertDialogFragment)
    override fun onButtonClicked(dialog: AlertDialogFragment) = onClick(dialog)
}
