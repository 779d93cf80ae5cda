/*
 * Returns Glide's activity-bound request manager, so image loads follow that activity's lifecycle.
 */
package com.glucose.app.core.ui.glide

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide

/** The app's entry to Glide (the class Glide's annotation processor would generate). */
object GlideApp {
    fun with(activity: FragmentActivity) = Glide.with(activity)
}
