package com.quanoto.glucichek

/**
 * Ids of the binding variables, as the data-binding compiler would generate them.
 */
object BR {
    const val _all = 0
    const val viewModel = 31
    // stage 3

    // stage 4

    // stage 5

    // stage 6

    // stage 7

    // stage 8

    // stage 9

}
