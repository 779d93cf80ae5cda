/*
 * Stand-in for MPAndroidChart's chart data (the library is not served here): entries and data
 * sets as the app builds them, kept for a renderer that draws nothing of them.
 */
package com.github.mikephil.charting.data

import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.formatter.IFillFormatter

open class Entry(var x: Float, var y: Float)

open class DataSet<T : Entry>(val values: List<T>, val label: String?) {
    var color = 0
    var isDrawValuesEnabled = true
        private set

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
}

class ScatterDataSet(values: List<Entry>, label: String?) : DataSet<Entry>(values, label) {
    /**
     * The library's ScatterDataSet starts with a square shape; this stub starts with CIRCLE.
     */
    var scatterShape = ScatterChart.ScatterShape.CIRCLE
    var scatterShapeSize = 15f
    var scatterShapeHoleRadius = 0f
    var scatterShapeHoleColor = 0
}

class LineDataSet(values: List<Entry>, label: String?) : DataSet<Entry>(values, label) {
    /**
     * The library's LineDataSet starts with a width of 2.5f and a default fill formatter; this
     * stub starts with 1f and a null formatter.
     */
    var lineWidth = 1f
    var fillAlpha = 85
    var fillColor = 0
    var fillFormatter: IFillFormatter? = null
    var isDrawCirclesEnabled = true
        private set
    var isDrawFilledEnabled = false
        private set

    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setDrawFilled(enabled: Boolean) { isDrawFilledEnabled = enabled }
}

class ScatterData(val dataSets: List<ScatterDataSet>)

class LineData(vararg sets: LineDataSet) {
    val dataSets = sets.toList()
}

/** Line and scatter data drawn in one chart. */
class CombinedData {
    var lineData: LineData? = null
        private set
    var scatterData: ScatterData? = null
        private set

    fun setData(data: LineData) { lineData = data }
    fun setData(data: ScatterData) { scatterData = data }
}
