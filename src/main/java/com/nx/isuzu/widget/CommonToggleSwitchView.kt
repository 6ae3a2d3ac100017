/*
 * Draws an on/off switch as a rounded, colour-filled track with a thumb view that slides between
 * two rest positions. Size, thumb size, radius and both colours come from XML attributes with dp
 * defaults. After reading them, init places the thumb and calls syncUi, which repaints the track
 * and moves the thumb. Taps flip the state and notify the listener, while setChecked from code
 * notifies only when asked. Thumb travel depends on measuredWidth, so onSizeChanged re-syncs once
 * the real size is known.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.nx.isuzu.R

import kotlin.ranges.coerceAtLeast

/**
 * 通用切换开关。
 *
 * 开关外观由当前 View 自绘，滑块对齐、左右轨道、填充均匀性都由布局和参数直接控制。
 * 业务侧只需要两种颜色 token：
 * 1. 开（ON）轨道色
 * 2. 关（OFF）轨道色
 */
class CommonToggleSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val thumbView: View
    private var checkedChangeListener: ((Boolean) -> Unit)? = null
    private var isChecked: Boolean = false

    private var checkedColor: Int = ContextCompat.getColor(context, R.color.trip_switch_blue)
    private var uncheckedColor: Int = ContextCompat.getColor(context, R.color.trip_switch_off)

    /**
     * Defaults before XML overrides are a 52×32 dp track and a 28 dp thumb. They give a (32 − 28)
     * / 2 = 2 dp inset and 52 − 28 − 2·2 = 20 dp of travel.
     */
    private var toggleWidthPx: Int = dp(52f).toInt()
    private var toggleHeightPx: Int = dp(32f).toInt()
    private var thumbSizePx: Int = dp(28f).toInt()
    private var radiusPx: Float = dp(16f)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_common_toggle_switch, this, true)
        thumbView = findViewById(R.id.thumbView)

        // Each getter falls back to the value already held, so missing attributes keep the dp
        // defaults.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonToggleSwitchView)
        toggleWidthPx = typedArray.getDimensionPixelSize(
            R.styleable.CommonToggleSwitchView_commonSwitchWidth,
            toggleWidthPx
        )
        toggleHeightPx = typedArray.getDimensionPixelSize(
            R.styleable.CommonToggleSwitchView_commonSwitchHeight,
            toggleHeightPx
        )
        thumbSizePx = typedArray.getDimensionPixelSize(
            R.styleable.CommonToggleSwitchView_commonSwitchThumbSize,
            thumbSizePx
        )
        radiusPx = typedArray.getDimension(
            R.styleable.CommonToggleSwitchView_commonSwitchRadius,
            radiusPx
        )
        checkedColor = typedArray.getColor(
            R.styleable.CommonToggleSwitchView_commonSwitchCheckedColor,
            checkedColor
        )
        uncheckedColor = typedArray.getColor(
            R.styleable.CommonToggleSwitchView_commonSwitchUncheckedColor,
            uncheckedColor
        )
        typedArray.recycle()

        // Must follow attribute reading, because the thumb margin uses the final height and thumb
        // size.
        applyThumbLayout()
        isClickable = true
        isFocusable = true
        syncUi(animate = false)
        setOnClickListener { setChecked(!isChecked, notify = true) }
    }

    fun isChecked(): Boolean = isChecked

    fun setChecked(checked: Boolean, notify: Boolean = false) {
        // Setting the current value again only snaps the visuals into place and never calls the
        // listener.
        if (isChecked == checked) {
            syncUi(animate = false)
            return
        }
        isChecked = checked
        syncUi(animate = true)
        if (notify) {
            checkedChangeListener?.invoke(checked)
        }
    }

    fun setOnCheckedChangeListener(listener: ((Boolean) -> Unit)?) {
        checkedChangeListener = listener
    }

    /**
     * The track takes its preferred size clipped by the parent's spec, and only the thumb is
     * measured, as exactly thumbSizePx square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(toggleWidthPx, widthMeasureSpec),
            resolveSize(toggleHeightPx, heightMeasureSpec)
        )

        val thumbMeasureSpec = MeasureSpec.makeMeasureSpec(thumbSizePx, MeasureSpec.EXACTLY)
        thumbView.measure(thumbMeasureSpec, thumbMeasureSpec)
    }

    /**
     * Before the first measure, measuredWidth is 0, so a checked thumb sits at 0; syncing here
     * moves it to its real end.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        syncUi(animate = false)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.6f
    }

    private fun syncUi(animate: Boolean) {
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radiusPx
            setColor(if (isChecked) checkedColor else uncheckedColor)
        }

        val targetTranslationX = if (isChecked) {
            computeTravelDistance()
        } else {
            0f
        }

        // Cancelling first lets a quick second toggle start from wherever the thumb has reached.
        thumbView.animate().cancel()
        if (animate) {
            thumbView.animate()
                .translationX(targetTranslationX)
                .setDuration(180)
                .start()
        } else {
            thumbView.translationX = targetTranslationX
        }
    }

    private fun applyThumbLayout() {
        val horizontalInset = computeInset()
        thumbView.layoutParams = LayoutParams(thumbSizePx, thumbSizePx).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            leftMargin = horizontalInset
        }
    }

    /**
     * Clamped at 0 when the thumb is taller than the track. The same inset is also kept at the
     * right end, so the default switch shows a 2 dp gap at each side.
     */
    private fun computeInset(): Int = (((toggleHeightPx - thumbSizePx) / 2f).toInt()).coerceAtLeast(0)

    private fun computeTravelDistance(): Float {
        val horizontalInset = computeInset()
        // Uses the measured width rather than the preferred width, so travel follows any width the
        // parent forces.
        return (measuredWidth - thumbSizePx - horizontalInset * 2).toFloat().coerceAtLeast(0f)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
