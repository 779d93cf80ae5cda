/*
 * The two concrete guide kinds: numbered steps and illustrated tutorial pages. Both are
 * Serializable, so a DocumentationType can travel in a Parcel.
 */
package com.quanoto.glucichek.core.bleuiframework.model

import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentation
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import java.io.Serializable

sealed class DeviceGuide : DeviceDocumentation() {
    /** Steps shown in the pairing screens. */
    data class Documentation(override val subject: DeviceDocumentationSubject, val steps: List<String>) : DeviceGuide()

    /** Pages shown by DeviceTutorialActivity; image is a drawable's name. */
    data class Tutorial(override val subject: DeviceDocumentationSubject, val pages: List<Page>) : DeviceGuide()

    /**
     * Serializable by itself because Page is not a guide, yet it sits inside Tutorial's serialized
     * list.
     */
    data class Page(val title: String, val text: String, val image: String, val screenName: String?) : Serializable
}
