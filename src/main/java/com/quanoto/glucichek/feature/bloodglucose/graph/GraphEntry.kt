/*
 * Carries each reading's status, together with the period's start and limits, from
 * BloodGlucoseViewModel to the chart code. Status.of is used only when both limits are set.
 */
package com.quanoto.glucichek.feature.bloodglucose.graph

import androidx.annotation.StringRes

/** A reading on the graph: its time, its value in mg/dL and its status. */
data class GraphEntry(val timeMillis: Long, val value: Float, val status: Status) {

    /**
     * Readings of zero or less don't count toward showing the graph.
     */
    val isValid get() = value > 0f

    enum class Status {
        None, InRange, Alarm, High, Low;

        companion object {
            /** Alarm is below ALARM_LIMIT, a serious low whatever the target range. */
            const val ALARM_LIMIT = 54

            /**
             * Alarm wins over the target range. With low 70 and high 180, a value of 50 is Alarm,
             * 60 is Low, 200 is High and 120 is InRange.
             */
            fun of(value: Float, low: Int, high: Int) = when {
                value < ALARM_LIMIT -> Alarm
                value < low -> Low
                value > high -> High
                else -> InRange
            }
        }
    }
}

/**
 * The graph of one period starting at timeMillis; bottomLimit and topLimit bound the target
 * range in mg/dL.
 */
data class GraphData(
    val entries: List<GraphEntry>,
    @StringRes val titleRes: Int,
    val timeMillis: Long,
    val bottomLimit: Int,
    val topLimit: Int,
    var visible: Boolean = true
)
