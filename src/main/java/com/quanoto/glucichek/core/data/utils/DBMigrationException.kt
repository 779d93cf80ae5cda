/*
 * Exception subclass that carries only a message, with no cause attached.
 */
package com.quanoto.glucichek.core.data.utils

class DBMigrationException(message: String) : Exception(message)
