/*
 * Rejects keystrokes that would turn a field's text into an invalid or too large decimal.
 */
package com.quanoto.glucichek.feature.insulin.input

import android.text.InputFilter
import android.text.Spanned
import com.quanoto.glucichek.core.ui.event.asAmount

/** Lets a text become only a number of up to intDigits digits and fractionDigits decimals, at most max. */
class DecimalInputFilter(intDigits: Int, fractionDigits: Int, private val max: Double) : InputFilter {
    private val pattern = Regex("\\d{0,$intDigits}([.,]\\d{0,$fractionDigits})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        // Null keeps the edit and an empty result drops it; with intDigits 2, "12." passes the
        // pattern and "123" fails; text asAmount cannot read counts as 0.0.
        return if (pattern.matches(text) && (text.asAmount() ?: 0.0) <= max) null else ""
    }
}
