package com.quanoto.glucichek.utils

/**
 * The app's signing certificates could not be read.
 */
class FailedToGetSignaturesException(cause: Throwable? = null) : Exception("Failed to get the app signatures", cause)
