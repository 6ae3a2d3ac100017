/*
 * Draws a four-step horizontal progress bar. Each step gets an icon and a text label as child
 * views, and the segments that connect the steps are painted straight onto the canvas.
 * setCurrentStage sets the stage that has been reached, moves the highlighted label back to it and
 * stores a callback. render then picks the icons and label colours and asks for a new layout and
 * draw. onLayout spreads the step centres evenly and records them in nodeCenters, which onDraw
 * uses to place the segments and onTouchEvent uses to find which step was tapped.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView

import com.nx.isuzu.R

import kotlin.math.abs

class RepairProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val labels = arrayOf(
        "等待",
        "维修开始",
        "维修结束",
        "待取车"
    )
    private val iconViews = ArrayList<AppCompatImageView>()
    private val labelViews = ArrayList<AppCompatTextView>()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Horizontal centre of each step in pixels, filled by onLayout; every entry stays 0 until the
     * first layout pass.
     */
    private val nodeCenters = FloatArray(labels.size)
    private val blue = Color.parseColor("#005EFF")
    private val futureBlue = Color.parseColor("#407586A6")
    private val gray = Color.parseColor("#80000000")
    /**
     * Stages are 1-based, and 0 means no stage has been reached (see normalizeStage).
     */
    private var currentStage = 1
    /**
     * The stage whose label is drawn in blue; a tap can move it below currentStage but never above
     * it.
     */
    private var selectedStage = 1
    private var onStageSelected: ((Int) -> Unit)? = null

    init {
        // FrameLayout skips onDraw by default, so without this the connecting segments would never
        // be painted.
        setWillNotDraw(false)
        isClickable = true
        linePaint.strokeWidth = dp(3f).toFloat()
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeCap = Paint.Cap.BUTT

        // One icon and one label are added per entry of labels, in step order, so index i in both
        // lists is stage i + 1.
        labels.forEach { label ->
            val iconView = AppCompatImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            val labelView = AppCompatTextView(context).apply {
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 1
                text = label
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = Typeface.DEFAULT
            }
            iconViews.add(iconView)
            labelViews.add(labelView)
            addView(iconView)
            addView(labelView)
        }
        // Applies the default stage 1 before any call to setCurrentStage.
        render()
    }

    fun setCurrentStage(stage: Int, listener: ((Int) -> Unit)? = null) {
        // An out-of-range stage becomes 0, which leaves every icon undone and every label gray,
        // since no label matches selectedStage 0.
        currentStage = normalizeStage(stage)
        selectedStage = currentStage
        // Passing no listener clears any earlier one, so taps still move the highlight but notify
        // nobody.
        onStageSelected = listener
        render()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is taken from the spec as given, whatever its mode; the height is 52dp unless
        // the parent imposes one.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = resolveSize(dp(52f), heightMeasureSpec)
        val iconSize = dp(24f)
        val labelWidth = dp(56f)
        val labelHeight = dp(20f)
        iconViews.forEachIndexed { index, iconView ->
            iconView.measure(
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
            )
            labelViews[index].measure(
                MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(labelHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val margin = dp(28f).toFloat()
        // For a view 1080 px wide at density 3, the margin is 84 px and the gap is (1080 - 168) /
        // 3 = 304 px, giving centres at 84, 388, 692 and 996.
        val gap = (right - left - margin * 2) / (labels.size - 1)
        // Icons are centred on this y, the same 12dp at which onDraw draws the segments, so the
        // line runs through the icon centres.
        val iconTop = dp(12f).toFloat()
        val labelTop = dp(32f)
        for (i in labels.indices) {
            val centerX = margin + gap * i
            nodeCenters[i] = centerX
            val iconView = iconViews[i]
            val iconLeft = (centerX - iconView.measuredWidth / 2f).toInt()
            val iconStartTop = (iconTop - iconView.measuredHeight / 2f).toInt()
            iconView.layout(
                iconLeft,
                iconStartTop,
                iconLeft + iconView.measuredWidth,
                iconStartTop + iconView.measuredHeight
            )
            val labelView = labelViews[i]
            val labelLeft = (centerX - labelView.measuredWidth / 2f).toInt()
            labelView.layout(
                labelLeft,
                labelTop,
                labelLeft + labelView.measuredWidth,
                labelTop + labelView.measuredHeight
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineY = dp(12f).toFloat()
        for (i in 0 until labels.size - 1) {
            // Segments before the current stage are solid blue. The segment leaving the current
            // stage is dashed blue, unless the current stage is the last one. Later segments are
            // dashed in the faint colour. With currentStage 2, segment 0 is solid, segment 1 is
            // dashed blue and segment 2 is dashed faint.
            val left = i < currentStage - 1
            val half = i == currentStage - 1 && currentStage < labels.size
            linePaint.color = if (left || half) blue else futureBlue
            linePaint.pathEffect = if (left) null else DashPathEffect(floatArrayOf(dp(3f).toFloat(), dp(3f).toFloat()), 0f)
            canvas.drawLine(nodeCenters[i], lineY, nodeCenters[i + 1], lineY, linePaint)
        }
        linePaint.pathEffect = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the release is examined; the true returned below keeps this view receiving the
        // gesture after ACTION_DOWN.
        if (event.action == MotionEvent.ACTION_UP) {
            var nearest = 0
            var minDistance = Float.MAX_VALUE
            nodeCenters.forEachIndexed { index, center ->
                val distance = abs(event.x - center)
                if (distance < minDistance) {
                    minDistance = distance
                    nearest = index
                }
            }
            val stage = nearest + 1
            // A tap counts only when progress is past stage 1, the step has already been reached,
            // and the tap is within 46dp horizontally of that step's centre. The listener then
            // gets the 1-based stage.
            if (currentStage > 1 && stage <= currentStage && minDistance <= dp(46f)) {
                selectedStage = stage
                render()
                onStageSelected?.invoke(stage)
                // Reports the handled tap as a click, so click listeners and accessibility
                // services see it.
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    private fun render() {
        iconViews.forEachIndexed { index, iconView ->
            val stage = index + 1
            iconView.setImageResource(
                when {
                    // The current stage shows the in-progress icon, earlier stages show the done
                    // icon and later stages show the undone icon.
                    stage == currentStage -> R.mipmap.progress_doing
                    stage < currentStage -> R.mipmap.progress_done
                    else -> R.mipmap.progress_undo
                }
            )
            labelViews[index].setTextColor(if (stage == selectedStage) blue else gray)
        }
        requestLayout()
        invalidate()
    }

    private fun normalizeStage(stage: Int): Int {
        // Maps anything outside 1..labels.size to 0 instead of clamping it to the nearest end.
        return if (1 > stage || labels.size < stage) 0 else stage
    }

    private fun dp(value: Float): Int {
        // Adds 0.5 before truncating to round to the nearest pixel: 3dp at density 2.75 gives 8.25
        // + 0.5 = 8.75, which truncates to 8 px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}
