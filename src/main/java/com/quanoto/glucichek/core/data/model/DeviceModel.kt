/*
 * Lists three device models. The companion keeps a model-name string for each, visible only within
 * this module.
 */
package com.quanoto.glucichek.core.data.model

enum class DeviceModel {

    ACCUCHEK_GUIDE,
    ACCUCHEK_MOBILE,
    MALLYA;

    companion object {

        internal const val MODEL_NAME_MALLYA = "Mallya"
        internal const val MODEL_NAME_ACCUCHEK_GUIDE = "Accu-Chek Guide"
        internal const val MODEL_NAME_ACCUCHEK_MOBILE = "Accu-Chek Mobile"
    }
}
