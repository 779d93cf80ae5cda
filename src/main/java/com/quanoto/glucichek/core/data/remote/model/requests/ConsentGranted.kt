/*
 * Wraps one consent answer, which Gson writes under the key isConsentGranted.
 */
package com.quanoto.glucichek.core.data.remote.model.requests

import com.google.gson.annotations.SerializedName

internal data class ConsentGranted(
        @SerializedName("isConsentGranted")
        val granted: Boolean
)
