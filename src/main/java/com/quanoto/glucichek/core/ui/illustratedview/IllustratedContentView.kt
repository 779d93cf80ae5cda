/*
 * A ConstraintLayout that inflates its own layout with an illustration image and a content
 * container, and sets the image from the illustrationSrc XML attribute. Afterwards, any child
 * added with an id other than those two is placed inside the content container, so children
 * declared inside this view in XML fill the container.
 */
package com.quanoto.glucichek.core.ui.illustratedview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quanoto.glucichek.core.ui.R

class IllustratedContentView(context: Context, attrs: AttributeSet?):
        ConstraintLayout(context, attrs, 0) {

    val illustrationImage: ImageView
    val contentContainer: ViewGroup

    init {
        // With attachToRoot true, the inflated top-level views are added through the addView
        // override below.
        LayoutInflater.from(context).inflate(R.layout.illustrated_content_view, this, true)

        illustrationImage = findViewById(R.id.icv_illustration_img)
        contentContainer = findViewById(R.id.icv_content_vg)

        val attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.IllustratedContentView, 0, 0)
        // getDrawable returns null when the attribute is absent, which leaves the image empty.
        illustrationImage.setImageDrawable(attributeArray.getDrawable(
                R.styleable.IllustratedContentView_illustrationSrc))
        // The TypedArray is recycled as soon as the drawable has been read.
        attributeArray.recycle()
    }

    /**
     * Children added without their own params get full width and wrapped height, and the override
     * passes these params on to the content container.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    // Only the view's own parts are added directly; any other child goes into the content container.
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        // A child with no id (View.NO_ID) also takes the else branch.
        when (child.id) {
            R.id.icv_illustration_img, R.id.icv_content_vg -> super.addView(child, index, params)
            else -> contentContainer.addView(child, index, params)
        }
    }

}
