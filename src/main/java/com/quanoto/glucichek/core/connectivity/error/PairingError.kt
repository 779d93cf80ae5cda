/*
 * Pairing failures as tracking codes; a connection failure's code is "connection_" followed by the
 * SDK failure's simple class name.
 */
package com.quanoto.glucichek.core.connectivity.error

import com.peripheralsdk.ble.ConnectionFailure

sealed class PairingError {
    /** The code an error is tracked under. */
    abstract fun code(): String

    class Connection(private val failure: ConnectionFailure) : PairingError() {
        override fun code() = "connection_" + failure.javaClass.simpleName
    }
}
