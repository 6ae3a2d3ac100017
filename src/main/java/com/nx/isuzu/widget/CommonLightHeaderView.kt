/*
 * Builds a light top bar from an inflated layout: a back button on the left, a title with an
 * optional icon, and on the right a text entry and up to two icons. The constructor reads styled
 * attributes and passes each one through the same public setters that callers use later, then
 * hooks window insets. When the caller opts in, the status bar height is kept in
 * statusBarInsetTop, and updateHeaderLayout adds it to the content's top margin. After each layout
 * pass with a nonzero header, the title block is measured and placed by hand so it stays centered
 * on the full header width.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nx.isuzu.R

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

class CommonLightHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Fixed height of the content row. The back button's padding, the minimum header height and
     * the default back icon size all come from it. dp() truncates, so at density 2.625 this is 115
     * px, not 115.5.
     */
    private val contentHeightPx = dp(44f)
    private val topSpacingPx = dp(8f)
    private val titleSideSpacingPx = dp(8f)
    private val defaultTitleIconSizePx = dp(18f)
    private val defaultActionIconSizePx = dp(20f)
    /**
     * Equal to the row height, so the default back icon gets zero padding in setBackIconSize.
     */
    private val defaultBackIconSizePx = contentHeightPx
    private val defaultBackStartMarginPx = 0

    private val headerContentView: RelativeLayout
    private val backView: View
    private val titleContainer: LinearLayout
    private val titleView: TextView
    private val titleIconContainer: FrameLayout
    private val titleIconView: AppCompatImageView
    private val rightContainer: LinearLayout
    private val rightTextView: TextView
    private val rightFirstContainer: FrameLayout
    private val rightSecondContainer: FrameLayout
    private val rightFirstIconView: AppCompatImageView
    private val rightSecondIconView: AppCompatImageView

    /**
     * Last top system-window inset seen by the insets listener. It only counts toward the layout
     * while applyStatusBarInset is true.
     */
    private var statusBarInsetTop = 0
    private var applyStatusBarInset = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_common_light_header, this, true)

        headerContentView = findViewById(R.id.headerContent)
        backView = findViewById(R.id.ivBack)
        titleContainer = findViewById(R.id.titleContainer)
        titleView = findViewById(R.id.tvTitle)
        titleIconContainer = findViewById(R.id.titleIconContainer)
        titleIconView = findViewById(R.id.ivTitleIcon)
        rightContainer = findViewById(R.id.rightContainer)
        rightTextView = findViewById(R.id.tvRightText)
        rightFirstContainer = findViewById(R.id.rightFirstIconContainer)
        rightSecondContainer = findViewById(R.id.rightSecondIconContainer)
        rightFirstIconView = findViewById(R.id.ivRightFirstIcon)
        rightSecondIconView = findViewById(R.id.ivRightSecondIcon)

        // The text stays on one line with horizontal scrolling and no ellipsis, so long right text
        // is cut off rather than wrapped or ended with an ellipsis.
        rightTextView.setSingleLine(true)
        rightTextView.setHorizontallyScrolling(true)
        rightTextView.ellipsize = null

        // Attributes are read by numeric index into the CommonLightHeaderView styleable array, so
        // each index must match the order in which that array is generated.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CommonLightHeaderView
        )
        setTitle(typedArray.getString(12))
        setTitleIconSize(
            typedArray.getDimensionPixelSize(
                14,
                defaultTitleIconSizePx
            )
        )
        // A missing attribute yields 0, which hides the title icon container.
        setTitleIcon(
            typedArray.getResourceId(
                13,
                0
            )
        )
        setBackVisible(
            typedArray.getBoolean(
                11,
                true
            )
        )
        setBackIconSize(
            typedArray.getDimensionPixelSize(
                2,
                defaultBackIconSizePx
            )
        )
        setBackStartMargin(
            typedArray.getDimensionPixelSize(
                3,
                defaultBackStartMarginPx
            )
        )
        setHeaderBackgroundColor(
            typedArray.getColor(
                4,
                ContextCompat.getColor(context, R.color.trip_page_bg)
            )
        )
        setBackIcon(
            typedArray.getResourceId(
                1,
                R.mipmap.arrow_back_icon
            )
        )
        setRightText(
            typedArray.getString(9)
        )
        setRightTextEndMargin(
            typedArray.getDimensionPixelSize(
                10,
                0
            )
        )
        setRightFirstIconSize(
            typedArray.getDimensionPixelSize(
                6,
                defaultActionIconSizePx
            )
        )
        setRightFirstIcon(
            typedArray.getResourceId(
                5,
                0
            )
        )
        setRightSecondIconSize(
            typedArray.getDimensionPixelSize(
                8,
                defaultActionIconSizePx
            )
        )
        setRightSecondIcon(
            typedArray.getResourceId(
                7,
                0
            )
        )
        // applyStatusBarInset already starts false, so a false attribute returns early without a
        // layout update. The updateHeaderLayout call below covers that case.
        setApplyStatusBarInset(
            typedArray.getBoolean(
                0,
                false
            )
        )
        typedArray.recycle()

        // The listener is installed here, but inset values only arrive once the view is attached;
        // see onAttachedToWindow.
        bindWindowInsets()
        updateHeaderLayout()
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title ?: ""
    }

    fun setTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    /**
     * Shares bindRightIcon with the right-side icons. Resource 0 hides the title icon container,
     * and any other value shows it.
     */
    fun setTitleIcon(@DrawableRes iconResId: Int) {
        bindRightIcon(titleIconContainer, titleIconView, iconResId)
    }

    fun setTitleIconSize(iconSizePx: Int) {
        updateIconSize(titleIconView, iconSizePx)
    }

    fun setBackVisible(visible: Boolean) {
        backView.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * A value of 0 leaves the current image. If backView is not an AppCompatImageView, the call
     * does nothing.
     */
    fun setBackIcon(@DrawableRes iconResId: Int) {
        if (iconResId == 0) {
            return
        }
        (backView as? AppCompatImageView)?.setImageResource(iconResId)
    }

    /**
     * The size is applied as equal padding inside the back view instead of resizing the view.
     * Example at density 2: the row is 88 px, and a request of 40 px gives (88 - 40) / 2 = 24 px
     * on every side. Values are first clamped to 1..88, so 0 or oversized requests still give
     * valid padding.
     */
    fun setBackIconSize(iconSizePx: Int) {
        val resolvedIconSize = iconSizePx.coerceIn(1, contentHeightPx)
        val horizontalInset = (contentHeightPx - resolvedIconSize) / 2
        backView.setPadding(horizontalInset, horizontalInset, horizontalInset, horizontalInset)
    }

    fun setBackStartMargin(startMarginPx: Int) {
        // LayoutParams here is RelativeLayout's, so backView must sit directly in a
        // RelativeLayout. Negative margins are raised to 0.
        val layoutParams = backView.layoutParams as LayoutParams
        layoutParams.marginStart = if (startMarginPx < 0) 0 else startMarginPx
        backView.layoutParams = layoutParams
    }

    fun setHeaderBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setApplyStatusBarInset(apply: Boolean) {
        // An unchanged value returns early, so repeated calls cause no extra layout pass or insets
        // request.
        if (applyStatusBarInset == apply) {
            return
        }
        applyStatusBarInset = apply
        updateHeaderLayout()
        // Asks for insets again so the listener in bindWindowInsets refreshes statusBarInsetTop.
        ViewCompat.requestApplyInsets(this)
    }

    fun setRightText(text: CharSequence?) {
        rightTextView.text = text ?: ""
        // null hides the view; empty text leaves a blank tappable entry (the login screen's hidden switch).
        rightTextView.visibility = if (text == null) GONE else VISIBLE
    }

    fun setRightTextColor(color: Int) {
        rightTextView.setTextColor(color)
    }

    fun setRightTextEndMargin(endMarginPx: Int) {
        val layoutParams = rightTextView.layoutParams as LinearLayout.LayoutParams
        // Zero and negative values both become 0. The cast requires the text to sit in a
        // LinearLayout.
        layoutParams.marginEnd = if (endMarginPx <= 0) 0 else endMarginPx
        rightTextView.layoutParams = layoutParams
    }

    fun setRightFirstIcon(@DrawableRes iconResId: Int) {
        bindRightIcon(rightFirstContainer, rightFirstIconView, iconResId)
    }

    fun setRightFirstIconSize(iconSizePx: Int) {
        updateIconSize(rightFirstIconView, iconSizePx)
    }

    fun setRightSecondIcon(@DrawableRes iconResId: Int) {
        bindRightIcon(rightSecondContainer, rightSecondIconView, iconResId)
    }

    fun setRightSecondIconSize(iconSizePx: Int) {
        updateIconSize(rightSecondIconView, iconSizePx)
    }

    fun setOnBackActionClickListener(listener: (() -> Unit)?) {
        // A null listener is passed through as null, which removes the click handler. A non-null
        // one is wrapped in an OnClickListener that ignores the clicked view.
        backView.setOnClickListener(listener?.let { action ->
            OnClickListener { action() }
        })
    }

    fun setOnTitleIconClickListener(listener: (() -> Unit)?) {
        // The click target is the icon's container, not the image, so the whole container slot
        // responds.
        titleIconContainer.setOnClickListener(listener?.let { action ->
            OnClickListener { action() }
        })
    }

    fun setOnRightTextActionClickListener(listener: (() -> Unit)?) {
        rightTextView.setOnClickListener(listener?.let { action ->
            OnClickListener { action() }
        })
    }

    fun setOnRightFirstIconClickListener(listener: (() -> Unit)?) {
        rightFirstContainer.setOnClickListener(listener?.let { action ->
            OnClickListener { action() }
        })
    }

    fun setOnRightSecondIconClickListener(listener: (() -> Unit)?) {
        rightSecondContainer.setOnClickListener(listener?.let { action ->
            OnClickListener { action() }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Insets are dispatched only to attached views, so this request lets the listener see the
        // current status bar height.
        ViewCompat.requestApplyInsets(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super lays out all children first. syncCenteredTitleLayout then replaces the position
        // RelativeLayout gave titleContainer.
        super.onLayout(changed, left, top, right, bottom)
        syncCenteredTitleLayout()
    }

    private fun bindWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val nextInsetTop = insets.systemWindowInsetTop
            if (statusBarInsetTop != nextInsetTop) {
                statusBarInsetTop = nextInsetTop
                updateHeaderLayout()
            }
            insets
        }
    }

    private fun updateHeaderLayout() {
        // Example at density 3: 24 px of top spacing plus a 72 px status bar gives a 96 px top
        // margin and a minimum height of 96 + 132 = 228 px. Without the inset flag, the status bar
        // value is ignored.
        val contentTopMargin = topSpacingPx + if (applyStatusBarInset) statusBarInsetTop else 0
        val layoutParams = headerContentView.layoutParams as MarginLayoutParams
        layoutParams.height = contentHeightPx
        layoutParams.topMargin = contentTopMargin
        headerContentView.layoutParams = layoutParams
        // minimumHeight keeps the header from being measured shorter than the top margin plus the
        // row height.
        minimumHeight = contentTopMargin + contentHeightPx
        requestLayout()
    }

    /**
     * Used for the title icon as well as both right icons. Visibility is set on the container, so
     * a GONE slot disappears and stops taking clicks.
     */
    private fun bindRightIcon(
        container: FrameLayout,
        iconView: AppCompatImageView,
        @DrawableRes iconResId: Int
    ) {
        if (iconResId == 0) {
            container.visibility = GONE
            return
        }

        container.visibility = VISIBLE
        iconView.setImageResource(iconResId)
    }

    private fun updateIconSize(iconView: AppCompatImageView, iconSizePx: Int) {
        // Non-positive sizes fall back to the action icon default. This applies even to the title
        // icon, whose attribute default is defaultTitleIconSizePx.
        val resolvedIconSize = if (iconSizePx <= 0) {
            defaultActionIconSizePx
        } else {
            iconSizePx
        }
        // The cast requires each icon image to sit in a FrameLayout.
        val layoutParams = iconView.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = resolvedIconSize
        layoutParams.height = resolvedIconSize
        iconView.layoutParams = layoutParams
    }

    // Keeps the title centered in the header, limited by the back button and the right actions.
    private fun syncCenteredTitleLayout() {
        val headerWidth = headerContentView.width
        val headerHeight = headerContentView.height
        // Before the first layout the header has no size, so nothing is placed yet.
        if (headerWidth <= 0 || headerHeight <= 0) {
            return
        }

        val centerX = headerWidth / 2f
        // backView.right and rightContainer.left are compared against headerContentView's width,
        // so all three are treated as positions in the same horizontal space.
        val leftBoundary = when {
            backView.visibility == VISIBLE -> backView.right.toFloat() + titleSideSpacingPx
            else -> titleSideSpacingPx.toFloat()
        }
        val rightBoundary = when {
            hasVisibleRightAction() -> rightContainer.left.toFloat() - titleSideSpacingPx
            else -> headerWidth - titleSideSpacingPx.toFloat()
        }
        // The width is twice the smaller distance from the center to a boundary, so the block can
        // stay centered without crossing either side. Example: width 1080, back right edge 132,
        // spacing 24 and right container left edge 900 give boundaries 156 and 876. The distances
        // are 384 and 336, so the result is 672 px.
        val availableWidth = (minOf(
            centerX - leftBoundary,
            rightBoundary - centerX
        ).coerceAtLeast(0f) * 2f).toInt()

        // The text gets what is left after the icon's start margin and width. With a 12 px margin
        // and a 54 px icon, 672 leaves 606.
        val titleMaxWidth = (availableWidth - resolveTitleIconOccupiedWidth()).coerceAtLeast(0)
        // setMaxWidth requests a new layout, so writing it only on change keeps onLayout from
        // scheduling a pass every time.
        if (titleView.maxWidth != titleMaxWidth) {
            titleView.maxWidth = titleMaxWidth
        }

        val titleWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST)
        val titleHeightSpec = MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.AT_MOST)
        titleContainer.measure(titleWidthSpec, titleHeightSpec)

        // The width is clamped again in case the container measures wider than allowed. A 500 px
        // block in a 1080 px header starts at (1080 - 500) / 2 = 290.
        val titleWidth = titleContainer.measuredWidth.coerceAtMost(availableWidth)
        val titleHeight = titleContainer.measuredHeight
        val left = ((headerWidth - titleWidth) / 2f).toInt()
        val top = ((headerHeight - titleHeight) / 2f).toInt()
        titleContainer.layout(left, top, left + titleWidth, top + titleHeight)
    }

    private fun resolveTitleIconOccupiedWidth(): Int {
        if (titleIconContainer.visibility != VISIBLE) {
            return 0
        }
        val layoutParams = titleIconContainer.layoutParams as LinearLayout.LayoutParams
        // coerceAtLeast(0) turns the negative MATCH_PARENT and WRAP_CONTENT constants into 0, so
        // only a fixed icon width counts.
        return layoutParams.marginStart + titleIconView.layoutParams.width.coerceAtLeast(0)
    }

    private fun hasVisibleRightAction(): Boolean {
        // Checks the three entries rather than rightContainer itself. If the container is shown
        // but all its entries are gone, the title can still use the full right side.
        return rightTextView.visibility == VISIBLE ||
            rightFirstContainer.visibility == VISIBLE ||
            rightSecondContainer.visibility == VISIBLE
    }

    private fun dp(value: Float): Int {
        // toInt truncates toward zero, so fractional pixel results round down for positive values.
        return (value * resources.displayMetrics.density).toInt()
    }
}
