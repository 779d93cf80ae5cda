/*
 * A one-method listener with no arguments and no return value.
 */
package common.core.sdk.settings

/**
 * Told when the startup checks of BaseActivity are over and the screen may go on.
 */
interface SettingsListener {
    fun onStartupFinished()
}
