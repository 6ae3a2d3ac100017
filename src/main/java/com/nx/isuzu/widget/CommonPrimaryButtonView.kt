/*
 * A rounded text button that rebuilds its background and text colour from two flags, disable and
 * plain, plus a few colours. It repaints when a flag or colour changes and when the view resizes.
 * The init block reads XML attributes for colours, padding, an optional fixed corner radius and
 * text size, then applies the flags. Every click first goes through an internal listener, which
 * drops it while the button is disabled or within 700 ms of the last accepted click; otherwise it
 * hands the click to the listener set with setOnClickListener. setEnabled and disable feed each
 * other, so either one keeps both states matched.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import com.nx.isuzu.R

class CommonPrimaryButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Holds the opposite of isEnabled; setting it also switches clickability and focusability,
     * then repaints.
     */
    var disable: Boolean = false
        @JvmName("applyDisable") set(value) {
            // When nothing would change, the setter still repaints, so calling it again always
            // refreshes the look.
            if (field == value && isEnabled == !value) {
                syncUi()
                return
            }
            field = value
            // Calls super.setEnabled, not the override, because the override writes disable back
            // and would recurse.
            super.setEnabled(!value)
            isClickable = !value
            isFocusable = !value
            syncUi()
        }

    var plain: Boolean = false
        @JvmName("applyPlain") set(value) {
            if (field == value) {
                syncUi()
                return
            }
            field = value
            syncUi()
        }

    /**
     * These pixel sizes are fixed once from the display density and truncated by dp(); at density
     * 2.0 they are 88, 44 and 48 px.
     */
    private val defaultHeightPx = dp(44F)
    private val defaultRadiusPx = dp(22F)
    private val defaultHorizontalPaddingPx = dp(24F)
    private val defaultDisabledBgColor = Color.parseColor("#E2E2E2")
    private val defaultDisabledTextColor = Color.parseColor("#40000000")

    private var enabledBgColor: Int = Color.BLACK
    private var enabledTextColor: Int = Color.WHITE
    private var plainColor: Int = Color.BLACK
    private var horizontalPaddingPx: Int = defaultHorizontalPaddingPx
    /**
     * Null means XML set no corner radius or text size, so syncUi uses half the height and the
     * text stays at 16sp.
     */
    private var configuredCornerRadiusPx: Int? = null
    private var configuredTextSizePx: Int? = null

    private var externalClickListener: View.OnClickListener? = null
    /**
     * The time of the last forwarded click on the elapsedRealtime clock, used to throttle repeated
     * clicks.
     */
    private var lastClickAt = 0L

    init {
        gravity = Gravity.CENTER
        includeFontPadding = false
        isAllCaps = false
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        setTypeface(typeface ?: Typeface.DEFAULT, Typeface.NORMAL)

        // Attribute indexes within R.styleable.CommonPrimaryButtonView
        context.obtainStyledAttributes(
            attrs,
            R.styleable.CommonPrimaryButtonView
        ).apply {
            enabledBgColor = getColor(3, enabledBgColor)
            enabledTextColor = getColor(4, enabledTextColor)
            plainColor = getColor(6, plainColor)
            horizontalPaddingPx = getDimensionPixelSize(5, defaultHorizontalPaddingPx)
            if (hasValue(2)) {
                configuredCornerRadiusPx = getDimensionPixelSize(2, defaultRadiusPx)
            }
            if (hasValue(7)) {
                configuredTextSizePx = getDimensionPixelSize(7, sp(16F))
            }
            // With no disable attribute, the state follows android:enabled, so enabled=false in
            // XML gives the disabled look; the flags are applied after the colours so syncUi uses
            // them.
            disable = getBoolean(0, !isEnabled)
            plain = getBoolean(1, false)
            recycle()
        }

        configuredTextSizePx?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
        setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0)

        // Ignores clicks that follow the previous one within 700 ms
        super.setOnClickListener {
            // Only accepted clicks reset lastClickAt, so clicks at 0, 500 and 800 ms forward only
            // the first and the third.
            if (disable || !isEnabled) return@setOnClickListener
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickAt < 700L) return@setOnClickListener
            lastClickAt = now
            externalClickListener?.onClick(this)
        }

        syncUi()
    }

    /**
     * Stores the target for the throttling listener installed on super; passing null stops
     * forwarding but keeps the throttle in place.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        externalClickListener = l
    }

    fun setDisable(disable: Boolean) {
        this.disable = disable
    }

    fun setPlain(plain: Boolean) {
        this.plain = plain
    }

    /**
     * super.setEnabled runs first, so the disable setter then finds isEnabled already matching and
     * may only repaint.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        disable = !enabled
    }

    fun setEnabledBackgroundColor(color: Int) {
        if (enabledBgColor == color) return
        enabledBgColor = color
        syncUi()
    }

    fun setEnabledTextColor(color: Int) {
        if (enabledTextColor == color) return
        enabledTextColor = color
        syncUi()
    }

    fun setPlainColor(color: Int) {
        if (plainColor == color) return
        plainColor = color
        syncUi()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // A wrap-content or at-most height below 44dp is raised to 44dp; an exact height from the
        // parent is kept as given.
        if (heightMode != View.MeasureSpec.EXACTLY && measuredHeight < defaultHeightPx) {
            setMeasuredDimension(measuredWidth, defaultHeightPx)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Repaints so that the default corner radius follows the new height.
        syncUi()
    }

    private fun syncUi() {
        // A radius from XML wins; otherwise half the height gives a pill shape, e.g. 88 px tall
        // gives 44 px, and before layout, while height is 0, 22dp is used.
        val radius = configuredCornerRadiusPx?.toFloat()
            ?: if (height > 0) height / 2F else defaultRadiusPx.toFloat()

        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            // Plain mode draws a 1dp outline in plainColor over a transparent fill and ignores the
            // disabled colours, relying on alpha instead.
            if (plain) {
                setColor(Color.TRANSPARENT)
                setStroke(dp(1F), plainColor)
            } else {
                setColor(if (disable) defaultDisabledBgColor else enabledBgColor)
            }
        }

        setTextColor(
            when {
                plain -> plainColor
                disable -> defaultDisabledTextColor
                else -> enabledTextColor
            }
        )
        // Only plain buttons are faded when disabled; filled disabled buttons use the grey colours
        // above.
        alpha = if (plain && disable) 0.25F else 1F
        overlay.clear()
    }

    /**
     * Multiplies by the density and truncates, so 1dp at density 1.5 becomes 1 px.
     */
    private fun dp(value: Float): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    private fun sp(value: Float): Int {
        return (value * resources.displayMetrics.scaledDensity).toInt()
    }
}
