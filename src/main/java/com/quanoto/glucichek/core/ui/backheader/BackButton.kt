/*
 * Button that takes its drawable state from its parent, so pressing the parent also shows this
 * button pressed.
 */
package com.quanoto.glucichek.core.ui.backheader

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class BackButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?) :
    AppCompatButton(context, attributeSet, 0) {

    init {
        isDuplicateParentStateEnabled = true
    }
}
