package com.quanoto.glucichek.core.data.migration.model

/**
 * An event row of the previous app's database.
 */
data class EventLegacy(val id: Long, val date: Long?, val type: String?, val foreignKey: Long?)
