/*
 * Stand-in for MPAndroidChart's charts (the library is not served here): a plain view that keeps
 * the settings, axes and data the app gives it and draws nothing of them.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData

/** A chart of line and scatter data sets together. */
class CombinedChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Nothing set on this chart is ever drawn, unlike MPAndroidChart's CombinedChart, which
     * renders its axes, legend and data.
     */
    val legend = ComponentBase()
    val description = ComponentBase()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var data: CombinedData? = null
    var extraRightOffset = 0f
    var noDataText: String? = "No chart data available."
        private set
    var isDrawGridBackgroundEnabled = false
        private set
    var isDrawBordersEnabled = false
        private set
    var isTouchEnabled = true
        private set
    var isScaleXEnabled = true
        private set
    var isDoubleTapToZoomEnabled = true
        private set

    fun setNoDataText(text: String?) { noDataText = text }
    fun setDrawGridBackground(enabled: Boolean) { isDrawGridBackgroundEnabled = enabled }
    fun setDrawBorders(enabled: Boolean) { isDrawBordersEnabled = enabled }
    fun setTouchEnabled(enabled: Boolean) { isTouchEnabled = enabled }
    fun setScaleXEnabled(enabled: Boolean) { isScaleXEnabled = enabled }
    fun setDoubleTapToZoomEnabled(enabled: Boolean) { isDoubleTapToZoomEnabled = enabled }

    /** Resets zoom and pan; the stand-in never zooms, so it only redraws the whole range. */
    fun fitScreen() = invalidate()
}

/** Holds the shapes of scatter data sets. */
class ScatterChart private constructor() {
    /**
     * MPAndroidChart's ScatterChart is a chart view and its ScatterShape also has SQUARE, CROSS, X
     * and chevrons. Here it cannot be built and offers only two shapes.
     */
    enum class ScatterShape { CIRCLE, TRIANGLE }
}
