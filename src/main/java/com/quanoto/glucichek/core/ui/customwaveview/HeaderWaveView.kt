/*
 * Custom view that fills a header shape whose bottom corners curve inward, using a top-to-bottom
 * gradient. Colours and corner radii are read once from XML attributes at construction.
 * onSizeChanged rebuilds the shared paint shader and path for each non-zero size, and onDraw just
 * fills that cached path.
 */
package com.quanoto.glucichek.core.ui.customwaveview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.quanoto.glucichek.core.R

class HeaderWaveView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet
) :
    View(context, attributeSet) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    private var gradientStartColor = Color.WHITE
    private var gradientEndColor = Color.WHITE
    /**
     * Default radius in pixels, kept when the XML attribute is absent; getDimension below also
     * yields pixels.
     */
    private var leftArcRadius = 150f
    private var rightArcRadius = 150f

    init {
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderWaveView, 0, 0)
        gradientStartColor =
            a.getColor(R.styleable.HeaderWaveView_gradient_start_color, Color.WHITE)
        gradientEndColor = a.getColor(R.styleable.HeaderWaveView_gradient_end_color, Color.WHITE)

        leftArcRadius = a.getDimension(R.styleable.HeaderWaveView_left_arc_radius, leftArcRadius)
        rightArcRadius = a.getDimension(R.styleable.HeaderWaveView_right_arc_radius, rightArcRadius)

        // Returns the TypedArray to its pool, so it must not be read after this point.
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A zero width or height skips the rebuild, leaving the previous shader and path in place.
        if (w > 0 && h > 0) {
            paint.style = Paint.Style.FILL
            // The gradient spans y=0 to height, e.g. on a 200px-tall view the start colour sits at
            // the top edge and the end colour at the bottom; MIRROR matters only outside that
            // span.
            paint.shader = LinearGradient(
                0f,
                0f,
                0f,
                height.toFloat(),
                gradientStartColor,
                gradientEndColor,
                Shader.TileMode.MIRROR
            )

            // Outline with curved bottom corners, filled by a vertical gradient
            path.reset()
            path.moveTo(0f, 0f)
            // Both bottom corners curve inside the view: the left edge stops leftArcRadius above
            // the bottom and curves to (leftArcRadius, height), mirroring the right corner.
            path.lineTo(0f, height - leftArcRadius)
            path.cubicTo(
                0f,
                height - leftArcRadius,
                0f,
                height.toFloat(),
                leftArcRadius,
                height.toFloat()
            )
            // Straight bottom edge between the corners, e.g. with width 400 and both radii 150 it
            // runs from x=150 to x=250.
            path.lineTo(width - rightArcRadius, height.toFloat())
            path.cubicTo(
                width - rightArcRadius,
                height.toFloat(),
                width.toFloat(),
                height.toFloat(),
                width.toFloat(),
                height - rightArcRadius
            )
            path.lineTo(width.toFloat(), 0f)
            // Closing runs back along the top edge to (0,0), completing the filled outline.
            path.close()
        }
    }
}
