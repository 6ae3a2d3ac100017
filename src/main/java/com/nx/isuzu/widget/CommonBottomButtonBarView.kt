/*
 * A bottom bar that holds a horizontal row of two CommonPrimaryButtonView instances, with the
 * secondary button first and the primary button second. Reading or assigning buttonCount sets what
 * is shown: 0 hides the whole bar, 1 shows only the primary button at full width, and 2 shows both
 * buttons at equal widths with a gap between them. Background color and padding are kept in fields
 * so that configure() can leave any argument it is not given unchanged. Padding is applied again
 * each time window insets are dispatched, and attaching the view to a window asks for that
 * dispatch.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.nx.isuzu.R

class CommonBottomButtonBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Used when cbb_backgroundColor is absent.
     */
    private val defaultBackgroundColor = Color.parseColor("#F6F7F8")
    private val topPaddingPx = dp(12f)
    private val defaultHorizontalPaddingPx = dp(20f)
    private val defaultBottomPaddingPx = dp(28f)
    private val buttonSpacingPx = dp(18f)

    private val buttonRow = LinearLayout(context)
    private var currentBackgroundColor: Int = defaultBackgroundColor
    private var currentHorizontalPaddingPx: Int = defaultHorizontalPaddingPx
    private var currentBottomPaddingPx: Int = defaultBottomPaddingPx

    /**
     * Renames the Java getter to primaryButton() so it does not clash with the explicit
     * getPrimaryButtonView() below.
     */
    @get:JvmName("primaryButton")
    val primaryButtonView = CommonPrimaryButtonView(context)
    @get:JvmName("secondaryButton")
    val secondaryButtonView = CommonPrimaryButtonView(context)

    fun getPrimaryButtonView(): CommonPrimaryButtonView = primaryButtonView

    fun getSecondaryButtonView(): CommonPrimaryButtonView = secondaryButtonView

    /**
     * Any value other than 0 or 2 becomes 1. For example, 5 or -1 is stored as 1.
     */
    var buttonCount: Int = BUTTON_COUNT_SINGLE
        set(value) {
            val normalizedValue = when (value) {
                BUTTON_COUNT_NONE -> BUTTON_COUNT_NONE
                BUTTON_COUNT_DOUBLE -> BUTTON_COUNT_DOUBLE
                else -> BUTTON_COUNT_SINGLE
            }
            // Assigning the current value still runs updateButtonLayout(), so the visibility and
            // layout params are applied again.
            if (field == normalizedValue) {
                updateButtonLayout()
                return
            }
            field = normalizedValue
            updateButtonLayout()
        }

    init {
        // Lets the buttons draw into the padding area instead of being clipped at it.
        clipToPadding = false
        clipChildren = false
        buttonRow.orientation = LinearLayout.HORIZONTAL
        addView(buttonRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Because of this add order, the secondary button sits at the start of the row.
        buttonRow.addView(secondaryButtonView)
        buttonRow.addView(primaryButtonView)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonBottomButtonBarView)
        currentBackgroundColor = typedArray.getColor(
            R.styleable.CommonBottomButtonBarView_cbb_backgroundColor,
            defaultBackgroundColor
        )
        currentHorizontalPaddingPx = typedArray.getDimensionPixelSize(
            R.styleable.CommonBottomButtonBarView_cbb_horizontalPadding,
            defaultHorizontalPaddingPx
        )
        // This goes through the setter, so the layout is applied here; the views it needs are
        // already built because their initializers run before this block.
        buttonCount = typedArray.getInt(
            R.styleable.CommonBottomButtonBarView_cbb_buttonCount,
            BUTTON_COUNT_SINGLE
        )
        typedArray.recycle()

        // Bottom padding is not read from XML. It starts at the 28dp default and changes only
        // through configure().
        applyPadding()
        setBackgroundColor(currentBackgroundColor)
        updateButtonLayout()
        bindWindowInsets()
    }

    /**
     * Each default is the current state. The count is assigned last, so the button layout is
     * applied after the color and padding.
     */
    fun configure(
        buttonCount: Int = this.buttonCount,
        backgroundColor: Int = currentBackgroundColor,
        bottomPaddingPx: Int = currentBottomPaddingPx
    ) {
        setBackgroundColor(backgroundColor)
        currentBottomPaddingPx = bottomPaddingPx
        applyPadding()
        this.buttonCount = buttonCount
    }

    /**
     * Records the color so that a later configure() with no color argument keeps it.
     */
    override fun setBackgroundColor(color: Int) {
        currentBackgroundColor = color
        super.setBackgroundColor(color)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Makes the insets listener run, which applies the stored padding again.
        ViewCompat.requestApplyInsets(this)
    }

    private fun bindWindowInsets() {
        // Replaces the view's own inset handling. Padding goes back to the stored values and is
        // not adjusted by the insets, and the insets are returned as received.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            applyPadding()
            insets
        }
    }

    private fun applyPadding() {
        setPadding(
            currentHorizontalPaddingPx,
            topPaddingPx,
            currentHorizontalPaddingPx,
            currentBottomPaddingPx
        )
    }

    private fun updateButtonLayout() {
        // A count of 0 hides the bar and returns early, so the buttons keep their previous params.
        visibility = if (buttonCount == BUTTON_COUNT_NONE) GONE else VISIBLE
        if (buttonCount == BUTTON_COUNT_NONE) {
            return
        }
        // With 2 buttons, both get width 0 and weight 1 and share the row equally after the 18dp
        // margin. For example, a 375dp bar leaves a 335dp row, and each button gets (335 - 18) / 2
        // = 158.5dp.
        secondaryButtonView.visibility = if (buttonCount == BUTTON_COUNT_DOUBLE) VISIBLE else GONE
        secondaryButtonView.layoutParams = LinearLayout.LayoutParams(
            if (buttonCount == BUTTON_COUNT_DOUBLE) 0 else LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            weight = if (buttonCount == BUTTON_COUNT_DOUBLE) 1f else 0f
            // Only the first child needs the margin to separate the two buttons.
            marginEnd = if (buttonCount == BUTTON_COUNT_DOUBLE) buttonSpacingPx else 0
        }
        primaryButtonView.layoutParams = LinearLayout.LayoutParams(
            if (buttonCount == BUTTON_COUNT_DOUBLE) 0 else LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            weight = if (buttonCount == BUTTON_COUNT_DOUBLE) 1f else 0f
        }
    }

    /**
     * Truncates instead of rounding. For example, 18dp at density 2.75 gives 49.5, which becomes
     * 49px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        // The only values the buttonCount setter stores; the XML attribute is passed through the
        // same setter.
        const val BUTTON_COUNT_NONE = 0
        const val BUTTON_COUNT_SINGLE = 1
        const val BUTTON_COUNT_DOUBLE = 2
    }
}
