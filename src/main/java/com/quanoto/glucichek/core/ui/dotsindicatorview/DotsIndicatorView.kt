/*
 * Draws one circle per adapter page of a ViewPager, colouring the current one. setupWithViewPager
 * keeps the pager and registers listeners that redraw on page selection and on adapter data
 * changes. onDraw reads count and selected from the pager on each draw, so there is no cached
 * state to keep in sync.
 */
package com.quanoto.glucichek.core.ui.dotsindicatorview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.quanoto.glucichek.core.ui.R

/**
 * A dot for each page of a ViewPager, the current one highlighted.
 */
class DotsIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The radius is 4 dp in pixels, e.g. 8 px at density 2.
     */
    private val radius = resources.displayMetrics.density * 4
    private var viewPager: ViewPager? = null

    /**
     * With no pager or adapter this is 0, so onDraw draws nothing.
     */
    val count get() = viewPager?.adapter?.count ?: 0
    val selected get() = viewPager?.currentItem ?: 0

    fun setupWithViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        // Only the adapter present at this call is observed.
        pager.adapter?.registerDataSetObserver(object : android.database.DataSetObserver() {
            override fun onChanged() = invalidate()
        })
    }

    override fun onDraw(canvas: Canvas) {
        // Circle centres sit four radii apart and the row is centred horizontally. For example,
        // with radius 8 px, spacing 32 and width 200 showing 3 dots: start = (200 − 64) / 2 = 68,
        // giving centres at 68, 100 and 132.
        val spacing = radius * 4
        val start = (width - spacing * (count - 1)) / 2f
        for (index in 0 until count) {
            paint.color = ContextCompat.getColor(context, if (index == selected) R.color.blueberry_three else R.color.grey_light)
            canvas.drawCircle(start + index * spacing, height / 2f, radius, paint)
        }
    }
}
