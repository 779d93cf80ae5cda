/*
 * Gives every list item the same padding on each side, converted from dp to pixels once.
 */
package com.quanoto.glucichek.core.ui.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space (dp) left and right (horizontal) and above and below (vertical) each item of a list. */
class SpacingItemDecoration(context: Context, horizontal: Int, vertical: Int) : RecyclerView.ItemDecoration() {
    private val density = context.resources.displayMetrics.density
    private val horizontal = (horizontal * density).toInt()
    /**
     * The pixel value is truncated: 5 dp at density 2.75 gives 13.75, which becomes 13 px.
     */
    private val vertical = (vertical * density).toInt()

    /**
     * Each item pads all four sides, so the gap between two neighbours is twice the value, e.g. 26
     * px.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        outRect.set(horizontal, vertical, horizontal, vertical)
}
