/*
 * Maps a portion's photo name to an asset path, which the food detail view model stores as each
 * portion tab's imagePath.
 */
package com.glucose.app.feature.foodsearch.detail.image

import android.content.Context

/**
 * Pictures of the library's portions, in the assets. Every photo name is shown by the one
 * placeholder picture.
 */
class FoodImageProvider(val context: Context) {

    /** The asset path of a portion's picture; null for a portion without one. */
    fun imagePath(photoName: String?) = photoName?.let { PLACEHOLDER }

    companion object {
        const val PLACEHOLDER = "food_images/portion.png"
    }
}
