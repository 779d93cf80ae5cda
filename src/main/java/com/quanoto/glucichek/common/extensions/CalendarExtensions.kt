package com.quanoto.glucichek.common.extensions

import java.util.Calendar

/** The number of days of the calendar's month. */
fun Calendar.daysInMonth() = getActualMaximum(Calendar.DAY_OF_MONTH)

/** A day of the month as a value on the month graph's x axis. */
fun Int.toAxisValue() = toFloat()
