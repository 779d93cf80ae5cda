/*
 * Stand-in for MPAndroidChart's formatters (the library is not served here).
 */
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.LineDataSet

/** Turns an axis value into its label. */
abstract class ValueFormatter {
    /**
     * This is abstract here; in the library's ValueFormatter it defaults to
     * getFormattedValue(value).
     */
    abstract fun getAxisLabel(value: Float, axis: AxisBase?): String
}

/** Where a line data set's fill ends on the y axis. */
fun interface IFillFormatter {
    fun getFillLinePosition(dataSet: LineDataSet): Float
}
