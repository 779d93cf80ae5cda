/*
 * The fixed list of insulins a Mallya pen can be set up with, looked up by id.
 */
package com.quanoto.glucichek.core.data.model

/**
 * An insulin a Mallya pen can be set up with; id is what device and insulin event rows store.
 */
data class MallyaInsulin(val id: String, val name: String) {
    companion object {
        val all = listOf(
            MallyaInsulin("aspart", "Insulin aspart"),
            MallyaInsulin("lispro", "Insulin lispro"),
            MallyaInsulin("glulisine", "Insulin glulisine"),
            MallyaInsulin("regular", "Regular human insulin"),
            MallyaInsulin("glargine", "Insulin glargine"),
            MallyaInsulin("degludec", "Insulin degludec")
        )

        /**
         * Returns null for a null id or one not in all; the ids are unique, so the first match is
         * the only one.
         */
        fun byId(id: String?) = all.firstOrNull { it.id == id }
    }
}
