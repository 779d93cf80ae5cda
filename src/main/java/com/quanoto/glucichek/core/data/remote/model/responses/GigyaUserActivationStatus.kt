/*
 * Names three Gigya user activation states, including UNKNOWN.
 */
package com.quanoto.glucichek.core.data.remote.model.responses

enum class GigyaUserActivationStatus {
    ACTIVE, DISABLED, UNKNOWN
}
