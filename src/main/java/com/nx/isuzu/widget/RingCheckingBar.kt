package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring, or an arc of it, drawn clockwise from 12 o'clock. The health check shows a full ring in
 * the state colour behind a 120-degree arc that it spins with a rotate animation while checking.
 */
class RingCheckingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 6 * resources.displayMetrics.density
    }
    private val arcBounds = RectF()

    var bgColor: Int = Color.parseColor("#14303233")
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Degrees of the ring that are drawn, 0 to 360.
     */
    var sweepAngle: Float = 360f
        set(value) {
            field = value.coerceIn(0f, 360f)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the arc, so half of it is kept inside the view on every side.
        val inset = paint.strokeWidth / 2f
        arcBounds.set(
            paddingLeft + inset,
            paddingTop + inset,
            width - paddingRight - inset,
            height - paddingBottom - inset
        )
        paint.color = bgColor
        canvas.drawArc(arcBounds, -90f, sweepAngle, false, paint)
    }
}
