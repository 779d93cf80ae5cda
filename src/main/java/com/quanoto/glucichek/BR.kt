/*
 * Ids of binding variables, which the mapper turns back into names.
 */
package com.quanoto.glucichek

/**
 * Ids of the binding variables, as the data-binding compiler would generate them.
 */
object BR {
    const val _all = 0
    const val viewModel = 31
}
