/*
 * View and window helpers used across screens: visibility, status bar colour and icon shade,
 * keyboard hiding, and a click listener that drops repeat taps.
 */
package com.quanoto.glucichek.core.ui.extensions

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun Activity.setStatusBarColor(@ColorRes color: Int) {
    window.statusBarColor = ContextCompat.getColor(this, color)
}

/**
 * Light status bar: dark icons, for light backgrounds.
 */
fun Activity.setLightStatusBar(light: Boolean) {
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
}

fun Fragment.setStatusBarColor(@ColorRes color: Int) = requireActivity().setStatusBarColor(color)

fun Fragment.setLightStatusBar(light: Boolean) = requireActivity().setLightStatusBar(light)

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/**
 * When nothing has focus, the decor view still supplies a window token for
 * hideSoftInputFromWindow.
 */
fun Activity.hideKeyboard() = (currentFocus ?: window.decorView).hideKeyboard()

/** Sets the visibility, if one is given. */
fun View.updateVisibility(visibility: Int?) {
    // A null value leaves the current visibility as it is.
    visibility?.let { this.visibility = it }
}

fun Fragment.hideKeyboard() = requireActivity().hideKeyboard()

/**
 * A click listener that lets one click a second through, so a double tap acts once.
 */
fun View.setSafeOnClickListener(listener: View.OnClickListener) {
    // Starting at −1000 lets the first click through, because elapsedRealtime is never negative.
    // Each view gets its own `last`.
    var last = -SAFE_CLICK_INTERVAL
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // The interval is measured from the last accepted click. For example, a click at 5000 ms
        // passes, one at 5600 is dropped, and one at 6000 passes.
        if (now - last >= SAFE_CLICK_INTERVAL) {
            last = now
            listener.onClick(it)
        }
    }
}

/**
 * The interval is in milliseconds of elapsedRealtime, which keeps running during sleep.
 */
private const val SAFE_CLICK_INTERVAL = 1000L

/** An input filter that keeps a text to a number of characters. */
typealias MaxLengthFilter = android.text.InputFilter.LengthFilter

/** Colours of a view: disabled when it is disabled, else enabled. */
fun disabledColorStateList(disabled: Int, enabled: Int) =
    android.content.res.ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(disabled, enabled))
