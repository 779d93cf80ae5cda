/*
 * Base of the device guides that the JSON documentation is parsed into, together with the subjects
 * a guide can cover.
 */
package com.quanoto.glucichek.core.bleuiframework.documentation

import com.quanoto.glucichek.core.bleuiframework.model.DeviceGuide
import java.io.Serializable

/**
 * A guide to a device on one subject; its JSON "type" picks the kind (typeMap).
 */
abstract class DeviceDocumentation : Serializable {
    abstract val subject: DeviceDocumentationSubject

    companion object {
        /**
         * Maps a guide's JSON type string to the concrete class to build.
         */
        val typeMap = mapOf("steps" to DeviceGuide.Documentation::class.java, "tutorial" to DeviceGuide.Tutorial::class.java)
    }
}

enum class DeviceDocumentationSubject(val jsonValue: String) {
    PAIRING("pairing"),
    UNPAIRING("unpairing"),
    RESET("reset")
}
