/*
 * Reports each Glide load's outcome to onDone, and logs a failure with its exception and model
 * before reporting it. Both callbacks return false, which leaves setting the drawable or the error
 * image on the target to Glide.
 */
package com.glucose.app.core.ui.util

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import timber.log.Timber

/** Tells onDone whether the image loaded; Glide then goes on as usual. */
class ImageRequestListener(private val onDone: (Boolean) -> Unit) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        Timber.w(e, "image %s not loaded", model)
        onDone(false)
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        onDone(true)
        return false
    }
}
