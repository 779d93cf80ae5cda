package com.lanvotor.accuchek.sync.main.peripheralManager.model

/**
 * Every case is a payload-free object, so one instance exists per case and a `when` over this
 * sealed hierarchy must cover each branch. Names like ChecksumFailed and DecodingFailed recur
 * across groups as distinct types, so match them by qualified name.
 */
sealed class MallyaError {

    /**
     * DeviceIsDisconnected and BLEEncryptionIsBroken are nested here but extend MallyaError
     * directly, so a check for ConnectionError does not match them.
     */
    sealed class ConnectionError: MallyaError() {

        /**
         * Checksum Failed
         */
        object ChecksumFailed : ConnectionError()

        /**
         * Device Id verification failed
         */
        object DeviceIdVerificationFailed : ConnectionError()

        /**
         * Pairing Failed
         */
        object PairingFailed : ConnectionError()

        /**
         * Registration Failed
         */
        object RegistrationFailed : ConnectionError()

        /**
         * Disconnection Error
         */
        object DeviceIsDisconnected : MallyaError()

        /**
         * BLE encryption error
         */
        object BLEEncryptionIsBroken : MallyaError()
    }

    /**
     * ChecksumError here is a different type from the ChecksumFailed cases in the other groups.
     */
    sealed class InjectionError: MallyaError() {

        /**
         * Checksum Failed
         */
        object ChecksumError: InjectionError()

        /**
         * Device Id verification failed
         */
        object DeviceIdVerificationFailed : InjectionError()

        /**
         * Invalid Injection Identifier
         */
        object InvalidInjectionIdentifier : InjectionError()

        /**
         * Decoding Failed
         */
        object DecodingFailed : InjectionError()
    }

    sealed class BatteryError: MallyaError() {

        /**
         * Checksum Failed
         */
        object ChecksumFailed : BatteryError()

        /**
         * Not Available Error
         */
        object NotAvailable : BatteryError()

        /**
         * Decoding Failed
         */
        object DecodingFailed : BatteryError()
    }

    sealed class TraceEventError: MallyaError() {

        /**
         * Checksum Failed
         */
        object ChecksumError : TraceEventError()

        /**
         * Decoding Failed
         */
        object DecodingFailed : TraceEventError()

        /**
         * Not Available Error
         */
        object NotAvailable : TraceEventError()
    }

    sealed class DeviceInformationError: MallyaError() {

        /**
         * Decoding Failed
         */
        object DecodingFailed : DeviceInformationError()

    }

    sealed class DeviceStatusError: MallyaError() {

        /**
         * Decoding Failed
         */
        object DecodingFailed : DeviceStatusError()

        /**
         * Checksum Failed
         */
        object ChecksumFailed : DeviceStatusError()
    }
}
