/*
 * setValue clamps to 0–100 and redraws; onDraw derives the stroke and bounds from the view size
 * each time, drawing the track first and the value arc over it, and subclasses change only the two
 * angles.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Gauge dial of the fuel level: a 270° track with the value (0–100) drawn over it from the
 * lower left.
 */
open class DialProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Canvas angles run clockwise from 3 o'clock, so 135° is lower left and the arc ends at 405°,
     * lower right.
     */
    protected open val startAngle = 135f
    protected open val sweepAngle = 270f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#33FFFFFF")
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF00BAFF")
    }
    private val bounds = RectF()

    /** The value shown, 0 to 100. */
    var value = 0f
        private set

    fun setValue(value: Float) {
        this.value = value.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A 120 by 120 view gets a 10 px stroke and bounds 10..110, leaving half the stroke as
        // margin.
        val stroke = minOf(width, height) / 12f
        trackPaint.strokeWidth = stroke
        valuePaint.strokeWidth = stroke
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(bounds, startAngle, sweepAngle, false, trackPaint)
        // A value of 50 sweeps 135°, ending at the top.
        canvas.drawArc(bounds, startAngle, sweepAngle * value / 100f, false, valuePaint)
    }
}
