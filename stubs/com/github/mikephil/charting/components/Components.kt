/*
 * Stand-in for MPAndroidChart's chart components (the library is not served here): they keep
 * what the app sets, for a renderer that draws nothing of them.
 */
package com.github.mikephil.charting.components

import android.graphics.DashPathEffect
import android.graphics.Typeface
import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
    /**
     * The default 0 is transparent, whereas MPAndroidChart starts text in black.
     */
    var textColor = 0
    var textSize = 10f
    var typeface: Typeface? = null
}

/** A horizontal line at limit on the y axis. */
class LimitLine(val limit: Float) {
    var lineColor = 0
}

open class AxisBase : ComponentBase() {
    var gridColor = 0
    var gridLineWidth = 1f
    var granularity = 1f
    var isGranularityEnabled = false
    var valueFormatter: ValueFormatter? = null
    var gridDashPathEffect: DashPathEffect? = null
        private set
    var isDrawGridLinesEnabled = true
        private set
    var isDrawAxisLineEnabled = true
        private set
    var labelCount = 6
        private set
    var isForceLabelsEnabled = false
        private set
    var isCenterAxisLabelsEnabled = false
        private set
    var isAxisMaxCustom = false
        private set
    var axisMinimum = 0f
    /**
     * Only a custom maximum is tracked. MPAndroidChart also flags a custom minimum when
     * axisMinimum is set.
     */
    var axisMaximum = 0f
        set(value) {
            field = value
            isAxisMaxCustom = true
        }
    val limitLines = mutableListOf<LimitLine>()

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
    fun setDrawAxisLine(enabled: Boolean) { isDrawAxisLineEnabled = enabled }
    fun setCenterAxisLabels(enabled: Boolean) { isCenterAxisLabelsEnabled = enabled }
    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        gridDashPathEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    /**
     * The count is stored as given, whereas MPAndroidChart clamps it to between 2 and 25.
     */
    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
        isForceLabelsEnabled = force
    }

    /** The maximum follows the data again. */
    fun resetAxisMaximum() { isAxisMaxCustom = false }
    fun addLimitLine(line: LimitLine) { limitLines.add(line) }
    fun removeAllLimitLines() = limitLines.clear()
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase() {
    var minWidth = 10f
    var isDrawTopYLabelEntryEnabled = true
        private set

    fun setDrawTopYLabelEntry(enabled: Boolean) { isDrawTopYLabelEntryEnabled = enabled }
}
