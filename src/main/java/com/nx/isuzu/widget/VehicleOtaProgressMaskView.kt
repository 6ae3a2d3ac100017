/*
 * Draws a rounded light-blue panel covered with diagonal stripes that slide sideways while
 * animation is allowed. onSizeChanged builds the rounded clip outline, and onDraw clips to it and
 * rebuilds the stripe shapes on every frame from stripeOffsetPx. The animator moves that offset
 * and asks for a redraw. The setter, attach, detach and both visibility callbacks all go through
 * updateAnimation or stopAnimation, so at most one animator exists at a time.
 */
package com.nx.isuzu.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class VehicleOtaProgressMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val cornerRadiusPx = dp(12f)
    private val stripeWidthPx = dp(9f)
    /**
     * One period is a stripe plus an equal gap. Cycling the offset from 0 to this value ends with
     * the pattern shifted by exactly one stripe, so the loop repeats without a jump.
     */
    private val stripePeriodPx = stripeWidthPx * 2f
    private val clipPath = Path()
    private val stripePath = Path()
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E8F1FF")
    }
    private val stripePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#D5E5FF")
    }

    var animationEnabled = false
        set(value) {
            field = value
            updateAnimation()
        }
    private var stripeOffsetPx = 0f
    private var stripeAnimator: ValueAnimator? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        clipPath.addRoundRect(
            RectF(0f, 0f, w.toFloat(), h.toFloat()),
            cornerRadiusPx,
            cornerRadiusPx,
            Path.Direction.CW,
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateAnimation()
    }

    private fun updateAnimation() {
        // All four conditions must hold. If any one fails, the animator is cancelled, so a hidden
        // or detached view stops invalidating itself every frame.
        val shouldAnimate = animationEnabled && isAttachedToWindow && isShown && windowVisibility == VISIBLE
        if (!shouldAnimate) {
            stopAnimation()
            return
        }
        // Several callbacks can fire while the view is already animating, and this check keeps
        // them from starting a second animator.
        if (stripeAnimator != null) return
        stripeAnimator = ValueAnimator.ofFloat(0f, stripePeriodPx).apply {
            duration = 900L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                stripeOffsetPx = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopAnimation() {
        stripeAnimator?.cancel()
        stripeAnimator = null
        // Resetting the offset draws the stripes at their resting position once the animation
        // stops.
        stripeOffsetPx = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return

        val save = canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        stripePath.reset()
        // Diagonal stripes, shifted by the animated offset
        var left = -height.toFloat() - stripePeriodPx + stripeOffsetPx
        while (left < width) {
            stripePath.moveTo(left, 0f)
            stripePath.lineTo(left + stripeWidthPx, 0f)
            // Each stripe is a parallelogram whose bottom edge is shifted right by the height,
            // which gives a 45-degree slant.
            stripePath.lineTo(left + stripeWidthPx + height.toFloat(), height.toFloat())
            stripePath.lineTo(left + height.toFloat(), height.toFloat())
            stripePath.close()
            left += stripePeriodPx
        }
        canvas.drawPath(stripePath, stripePaint)
        // Restoring the canvas removes the rounded clip, so later drawing on this canvas is not
        // clipped.
        canvas.restoreToCount(save)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
