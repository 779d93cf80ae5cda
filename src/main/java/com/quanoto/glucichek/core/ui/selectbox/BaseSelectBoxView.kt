/*
 * Base of text views that show one chosen item. Subclasses turn an item into display text and take
 * the list to choose from. The selectedItem setter is the single place where text and the change
 * listener are updated.
 */
package com.quanoto.glucichek.core.ui.selectbox

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows the item selected; setItems offers items to choose from; setOnSelectionChange hears changes. */
abstract class BaseSelectBoxView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private var onSelectionChange: ((Any?) -> Unit)? = null

    var selectedItem: Any? = null
        set(value) {
            // Change is tested with equals, so an equal item refreshes the text without notifying
            // the listener.
            val changed = value != field
            field = value
            text = toDisplayString(value)
            if (changed) onSelectionChange?.invoke(value)
        }

    init {
        // This runs during base construction, before a subclass's own properties are initialized.
        text = toDisplayString(null)
    }

    abstract fun toDisplayString(item: Any?): String?

    abstract fun setItems(items: List<Any>)

    fun setOnSelectionChange(listener: (Any?) -> Unit) {
        // Holds one listener; a new one replaces the old.
        onSelectionChange = listener
    }
}
