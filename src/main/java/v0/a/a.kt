package v0.a

import timber.log.Timber

/**
 * Logging, handed on to Timber.
 */
object a {
    @JvmStatic
    fun a(message: String, vararg args: Any?) = Timber.d(message, *args)

    @JvmStatic
    fun g(message: String, vararg args: Any?) = Timber.w(message, *args)

    @JvmStatic
    fun f(t: Throwable, message: String, vararg args: Any?) = Timber.e(t, message, *args)
}
