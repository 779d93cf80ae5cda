/*
 * Builds the dialog once, when the loader is constructed, so every show reuses the same padded
 * spinner. Because the user cannot dismiss it, whoever shows it must also dismiss it.
 */
package com.quanoto.glucichek.core.uicomponents.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import com.quanoto.glucichek.core.uicomponents.R

/**
 * A spinner alone in a dialog that cannot be cancelled, for its owner to show while work runs.
 */
class LoaderDialog(val context: Context) {
    val dialog: Dialog? = Dialog(context).apply {
        val padding = context.resources.getDimensionPixelSize(R.dimen.custom_loader_padding)
        setContentView(ProgressBar(context).apply { setPadding(padding, padding, padding, padding) })
        setCancelable(false)
        // A transparent window background leaves only the spinner visible, without the usual
        // dialog panel behind it.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
