/*
 * The two kinds of paired device: Mallya peripherals are INSULIN_INJECTOR, and every other
 * peripheral is GLUCOMETER.
 */
package com.quanoto.glucichek.core.devices

enum class DeviceType { GLUCOMETER, INSULIN_INJECTOR }
