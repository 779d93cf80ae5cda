package com.quanoto.glucichek.core.ui.dialog.config

/**
 * What an alert dialog shows: a title, a text and up to three buttons. A null button text leaves
 * that button out.
 */
data class AlertDialogConfig(
    val title: String,
    val text: CharSequence,
    val btnTextConfirm: String,
    val btnTextCancel: String? = null,
    val btnTextNeutral: String? = null
)
