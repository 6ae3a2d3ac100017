/*
 * Shows a horizontally scrolling strip of tabs in one of two styles: a segmented control, where
 * the selected tab gets a rounded filled background, or underline tabs, where a small bar marks
 * the selected tab. The tab data sits in tabItems. rebuildTabs turns each item into a FrameLayout,
 * with the TextView as child 0 and an optional indicator as child 1, and keeps these in tabViews.
 * syncSelection then restyles those views from _selectedIndex and the style fields. A setter that
 * changes view structure must call rebuildTabs before syncSelection, because syncSelection only
 * restyles views that already exist. onMeasure fixes the strip height, then either stretches the
 * tabs to share the width or gives each tab the minimum width so the strip scrolls.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R

class CommonTabsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    enum class Style {
        UNDERLINE,
        SEGMENTED
    }

    /**
     * A disabled item cannot be clicked or selected through selectTab and is drawn at 40% alpha;
     * contentDescription falls back to title when null.
     */
    data class TabItem(
        val title: CharSequence,
        val key: String? = null,
        val enabled: Boolean = true,
        val contentDescription: CharSequence? = null
    )

    companion object {
        /**
         * These mirror the integer values of ctvTabsStyle. Only 1 maps to SEGMENTED, and every
         * other value falls through to UNDERLINE.
         */
        private const val STYLE_UNDERLINE = 0
        private const val STYLE_SEGMENTED = 1
    }

    /**
     * The scroll view's single child; its width and height are rewritten on every measure pass by
     * updateTabItemLayout.
     */
    private val tabContainer = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    /**
     * tabItems and tabViews are parallel lists: the same index names the same tab in both. Only
     * rebuildTabs brings tabViews back in step after tabItems changes.
     */
    private val tabItems = ArrayList<TabItem>()
    private val tabViews = ArrayList<FrameLayout>()

    private var tabsStyle: Style = Style.SEGMENTED
    private var tabsHeightPx = dp(44f)
    private var minItemWidthPx = dp(90f)
    private var tabsBackgroundColor = Color.parseColor("#F6F7F8")
    private var selectedBackgroundColor = Color.WHITE
    private var selectedTextColor = Color.parseColor("#005EFF")
    private var unselectedTextColor = Color.parseColor("#80000000")
    private var textSizePx = sp(16f)
    private var cornerRadiusPx = dpFloat(10f)
    /**
     * Once true, a style change no longer resets the radius to the style default;
     * contentPaddingCustomized works the same way for padding.
     */
    private var cornerRadiusCustomized = false
    private var contentPaddingPx = dp(2f)
    private var contentPaddingCustomized = false
    private var itemHorizontalPaddingPx = dp(12f)
    private var selectedTextBold = false
    private var indicatorColor = Color.parseColor("#005EFF")
    private var indicatorWidthPx = dp(28f)
    private var indicatorHeightPx = dp(2f)
    private var indicatorBottomMarginPx = 0
    /**
     * -1 means no selection, so syncSelection marks every tab as unselected.
     */
    private var _selectedIndex = -1

    private var onTabSelectedListener: ((Int, TabItem) -> Unit)? = null

    val selectedIndex: Int
        get() = _selectedIndex

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        overScrollMode = OVER_SCROLL_NEVER

        context.obtainStyledAttributes(attrs, R.styleable.CommonTabsView).apply {
            // A missing attribute defaults to STYLE_SEGMENTED.
            tabsStyle = if (getInt(R.styleable.CommonTabsView_ctvTabsStyle, STYLE_SEGMENTED) == STYLE_SEGMENTED) {
                Style.SEGMENTED
            } else {
                Style.UNDERLINE
            }
            tabsHeightPx = getDimensionPixelSize(R.styleable.CommonTabsView_ctvTabsHeight, tabsHeightPx)
            minItemWidthPx = getDimensionPixelSize(R.styleable.CommonTabsView_ctvTabMinWidth, minItemWidthPx)
            tabsBackgroundColor = getColor(R.styleable.CommonTabsView_ctvTabsBackgroundColor, tabsBackgroundColor)
            selectedBackgroundColor = getColor(R.styleable.CommonTabsView_ctvSelectedBackgroundColor, selectedBackgroundColor)
            selectedTextColor = getColor(R.styleable.CommonTabsView_ctvTextSelectedColor, selectedTextColor)
            unselectedTextColor = getColor(R.styleable.CommonTabsView_ctvTextUnselectedColor, unselectedTextColor)
            textSizePx = getDimension(R.styleable.CommonTabsView_ctvTextSize, textSizePx)
            selectedTextBold = getBoolean(R.styleable.CommonTabsView_ctvSelectedTextBold, selectedTextBold)
            // hasValue separates an explicit value, even 0, from an absent one, so that only
            // absent values follow the style default.
            cornerRadiusCustomized = hasValue(R.styleable.CommonTabsView_ctvTabsCornerRadius)
            cornerRadiusPx = if (cornerRadiusCustomized) {
                getDimension(R.styleable.CommonTabsView_ctvTabsCornerRadius, 0f)
            } else {
                defaultCornerRadius(tabsStyle)
            }
            contentPaddingCustomized = hasValue(R.styleable.CommonTabsView_ctvTabsContentPadding)
            contentPaddingPx = if (contentPaddingCustomized) {
                getDimensionPixelSize(R.styleable.CommonTabsView_ctvTabsContentPadding, 0)
            } else {
                defaultContentPadding(tabsStyle)
            }
            itemHorizontalPaddingPx = getDimensionPixelSize(R.styleable.CommonTabsView_ctvTabItemHorizontalPadding, itemHorizontalPaddingPx)
            indicatorColor = getColor(R.styleable.CommonTabsView_ctvIndicatorColor, indicatorColor)
            indicatorWidthPx = getDimensionPixelSize(R.styleable.CommonTabsView_ctvIndicatorWidth, indicatorWidthPx)
            indicatorHeightPx = getDimensionPixelSize(R.styleable.CommonTabsView_ctvIndicatorHeight, indicatorHeightPx)
            indicatorBottomMarginPx = getDimensionPixelSize(R.styleable.CommonTabsView_ctvIndicatorBottomMargin, indicatorBottomMarginPx)
            // The TypedArray must be recycled after its last read; all attribute reads above come
            // before this call.
            recycle()
        }

        addView(
            tabContainer,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Background and padding go on the scroll view itself, so contentPaddingPx shrinks the
        // space left for tabContainer.
        applyContainerStyle()
    }

    /**
     * Views are rebuilt before the index is set so that syncSelection styles the new views. The
     * index is clamped but not checked for enabled: with 5 items, 9 becomes 4 and -3 becomes 0.
     * The listener is not invoked and nothing scrolls.
     */
    fun setTabs(items: List<TabItem>, initialSelectedIndex: Int = 0) {
        tabItems.clear()
        tabItems.addAll(items)
        rebuildTabs()
        _selectedIndex = if (items.isEmpty()) {
            -1
        } else {
            initialSelectedIndex.coerceIn(0, items.lastIndex)
        }
        syncSelection()
        requestLayout()
    }

    fun setTabTitles(titles: List<CharSequence>, initialSelectedIndex: Int = 0) {
        setTabs(titles.map { TabItem(it) }, initialSelectedIndex)
    }

    fun setOnTabSelectedListener(listener: ((index: Int, item: TabItem) -> Unit)?) {
        onTabSelectedListener = listener
    }

    /**
     * Out-of-range or disabled indices are ignored. Scrolling happens even when the index is
     * unchanged, while the listener fires only when notify is true and the selection actually
     * moved. Tab clicks call this with notify = true.
     */
    fun selectTab(index: Int, notify: Boolean = false) {
        if (index !in tabItems.indices || !tabItems[index].enabled) return
        val changed = _selectedIndex != index
        _selectedIndex = index
        syncSelection()
        scrollSelectedTabIntoView(index)
        if (notify && changed) {
            onTabSelectedListener?.invoke(index, tabItems[index])
        }
    }

    /**
     * A rebuild is needed because indicator views are created only in UNDERLINE style.
     */
    fun setTabsStyle(style: Style) {
        if (tabsStyle == style) return
        tabsStyle = style
        if (!cornerRadiusCustomized) {
            cornerRadiusPx = defaultCornerRadius(style)
        }
        if (!contentPaddingCustomized) {
            contentPaddingPx = defaultContentPadding(style)
        }
        applyContainerStyle()
        rebuildTabs()
        syncSelection()
    }

    /**
     * This value is used only when the parent does not impose an exact height; see
     * resolveTabsHeight.
     */
    fun setTabsHeight(heightPx: Int) {
        tabsHeightPx = heightPx.coerceAtLeast(0)
        requestLayout()
    }

    /**
     * Tab widths are recomputed in onMeasure, so a layout request is enough and no rebuild is
     * needed.
     */
    fun setMinimumTabWidth(widthPx: Int) {
        minItemWidthPx = widthPx.coerceAtLeast(0)
        requestLayout()
    }

    fun setTabsBackgroundColor(color: Int) {
        tabsBackgroundColor = color
        applyContainerStyle()
    }

    fun setSelectedTabBackgroundColor(color: Int) {
        selectedBackgroundColor = color
        syncSelection()
    }

    fun setTabTextColors(selectedColor: Int, unselectedColor: Int) {
        selectedTextColor = selectedColor
        unselectedTextColor = unselectedColor
        syncSelection()
    }

    fun setTabTextSizeSp(textSizeSp: Float) {
        // scaledDensity includes the user's font scale. syncSelection pushes the new size to every
        // TextView in pixels.
        textSizePx = spFloat(textSizeSp)
        syncSelection()
    }

    fun setSelectedTextBold(bold: Boolean) {
        selectedTextBold = bold
        syncSelection()
    }

    /**
     * The radius is shared by the container background and the selected segment background, so
     * both are redrawn.
     */
    fun setTabsCornerRadius(radiusPx: Float) {
        cornerRadiusCustomized = true
        cornerRadiusPx = radiusPx.coerceAtLeast(0f)
        applyContainerStyle()
        syncSelection()
    }

    /**
     * The padding is applied to the scroll view, and the layout request makes onMeasure recompute
     * the width and height available to tabs.
     */
    fun setTabsContentPadding(paddingPx: Int) {
        contentPaddingCustomized = true
        contentPaddingPx = paddingPx.coerceAtLeast(0)
        applyContainerStyle()
        requestLayout()
    }

    /**
     * The padding is baked into each TextView when it is created, so the tabs must be rebuilt.
     */
    fun setTabItemHorizontalPadding(paddingPx: Int) {
        itemHorizontalPaddingPx = paddingPx.coerceAtLeast(0)
        rebuildTabs()
        syncSelection()
    }

    /**
     * Indicator width, height and margin are fixed in layout params at creation, so a rebuild is
     * needed. Color and corner radius are applied later in syncSelection.
     */
    fun setIndicatorStyle(
        color: Int,
        widthPx: Int,
        heightPx: Int,
        bottomMarginPx: Int = 0
    ) {
        indicatorColor = color
        indicatorWidthPx = widthPx.coerceAtLeast(0)
        indicatorHeightPx = heightPx.coerceAtLeast(0)
        indicatorBottomMarginPx = bottomMarginPx.coerceAtLeast(0)
        rebuildTabs()
        syncSelection()
    }

    /**
     * 先把自身高度标准化，再把绝对高度同步给 tabContainer。
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The order matters: updateTabItemLayout writes the container and tab layout params before
        // super.onMeasure measures children with them, and the height passed on is forced to
        // EXACTLY.
        val resolvedHeight = resolveTabsHeight(heightMeasureSpec)
        updateTabItemLayout(widthMeasureSpec, resolvedHeight)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resolvedHeight, MeasureSpec.EXACTLY))
    }

    /**
     * A full rebuild drops all selection styling, so every caller follows it with syncSelection or
     * sets the selection first. The initial width minItemWidthPx is replaced on the next measure
     * pass.
     */
    private fun rebuildTabs() {
        tabContainer.removeAllViews()
        tabViews.clear()
        tabItems.forEachIndexed { index, item ->
            val tabView = createTabView(index, item)
            tabViews += tabView
            tabContainer.addView(tabView, LinearLayout.LayoutParams(minItemWidthPx, LayoutParams.MATCH_PARENT))
        }
        requestLayout()
    }

    /**
     * Child order is relied on by syncSelection: the TextView is always child 0, and the
     * indicator, when present, is child 1.
     */
    private fun createTabView(index: Int, item: TabItem): FrameLayout {
        return FrameLayout(context).apply {
            isClickable = item.enabled
            isFocusable = item.enabled
            isEnabled = item.enabled
            contentDescription = item.contentDescription ?: item.title
            // The captured index stays valid because any change to tabItems rebuilds every view
            // with fresh listeners.
            setOnClickListener { selectTab(index, notify = true) }

            val textView = TextView(context).apply {
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                text = item.title
                setPadding(itemHorizontalPaddingPx, 0, itemHorizontalPaddingPx, 0)
            }
            addView(
                textView,
                FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
            )

            if (tabsStyle == Style.UNDERLINE) {
                val indicatorView = View(context)
                addView(
                    indicatorView,
                    FrameLayout.LayoutParams(
                        indicatorWidthPx,
                        indicatorHeightPx,
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    ).apply {
                        bottomMargin = indicatorBottomMarginPx
                    }
                )
            }
        }
    }

    /**
     * New drawables are made on each call. Unselected tabs still get a transparent drawable, which
     * replaces any earlier selected background.
     */
    private fun syncSelection() {
        tabViews.forEachIndexed { index, tabView ->
            val selected = index == _selectedIndex
            tabView.isSelected = selected
            tabView.background = if (tabsStyle == Style.SEGMENTED && selected) {
                roundedDrawable(selectedBackgroundColor, cornerRadiusPx)
            } else {
                roundedDrawable(Color.TRANSPARENT, cornerRadiusPx)
            }

            val textView = tabView.getChildAt(0) as TextView
            textView.setTextColor(if (selected) selectedTextColor else unselectedTextColor)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            textView.setTypeface(null, if (selected && selectedTextBold) Typeface.BOLD else Typeface.NORMAL)
            // Alpha is set on the TextView only, so a disabled tab's frame background is
            // unaffected.
            textView.alpha = if (tabItems[index].enabled) 1f else 0.4f

            // The childCount check skips tabs built without an indicator.
            if (tabsStyle == Style.UNDERLINE && tabView.childCount > 1) {
                val indicatorView = tabView.getChildAt(1)
                indicatorView.visibility = if (selected) VISIBLE else INVISIBLE
                // Half the height as radius gives rounded ends: a 2dp bar at density 3 is 6px tall
                // and gets a 3px radius.
                indicatorView.background = roundedDrawable(indicatorColor, indicatorHeightPx / 2f)
            }
        }
    }

    private fun applyContainerStyle() {
        background = roundedDrawable(tabsBackgroundColor, cornerRadiusPx)
        setPadding(contentPaddingPx, contentPaddingPx, contentPaddingPx, contentPaddingPx)
    }

    /**
     * Example at density 3: width 1080 with 6px padding per side leaves 1068. Three tabs at a
     * 270px minimum need 810, which fits, so each tab gets weight 1 and about 356px. Four tabs
     * need 1080, which does not fit, so each keeps 270px, the container wraps its content and the
     * strip scrolls. When the width spec size is 0, canDistribute is false.
     */
    private fun updateTabItemLayout(widthMeasureSpec: Int, resolvedHeight: Int) {
        if (tabViews.isEmpty()) return

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val availableWidth = (widthSize - paddingLeft - paddingRight).coerceAtLeast(0)
        val availableHeight = (resolvedHeight - paddingTop - paddingBottom).coerceAtLeast(0)
        val canDistribute = availableWidth > 0 && tabViews.size * minItemWidthPx <= availableWidth

        tabContainer.layoutParams.apply {
            width = if (canDistribute) availableWidth else LayoutParams.WRAP_CONTENT
            height = availableHeight
            // The params object is reassigned so the changed width and height are applied to the
            // view.
            tabContainer.layoutParams = this
        }

        tabViews.forEach { tabView ->
            (tabView.layoutParams as LinearLayout.LayoutParams).apply {
                width = if (canDistribute) 0 else minItemWidthPx
                height = availableHeight
                weight = if (canDistribute) 1f else 0f
                tabView.layoutParams = this
            }
        }
    }

    /**
     * EXACTLY uses the parent's size, AT_MOST caps the default (132px against a limit of 100 gives
     * 100), and UNSPECIFIED uses the default as is.
     */
    private fun resolveTabsHeight(heightMeasureSpec: Int): Int {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val size = MeasureSpec.getSize(heightMeasureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> size
            MeasureSpec.AT_MOST -> tabsHeightPx.coerceAtMost(size)
            else -> tabsHeightPx
        }
    }

    private fun scrollSelectedTabIntoView(index: Int) {
        // post defers the work until layout has given the tab its left and width. The index is
        // looked up again with getOrNull because the tabs may have been rebuilt in the meantime.
        post {
            val tabView = tabViews.getOrNull(index) ?: return@post
            // This centres the tab: with width 1080, tab left 1350 and tab width 270, target =
            // 1350 - 405 = 945. A negative target is clamped to 0.
            val target = tabView.left - ((width - tabView.width) / 2)
            smoothScrollTo(target.coerceAtLeast(0), 0)
        }
    }

    private fun roundedDrawable(color: Int, radiusPx: Float): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radiusPx
            setColor(color)
        }
    }

    private fun defaultCornerRadius(style: Style): Float {
        // Underline style defaults to square corners and no content padding.
        return if (style == Style.SEGMENTED) dpFloat(10f) else 0f
    }

    private fun defaultContentPadding(style: Style): Int {
        return if (style == Style.SEGMENTED) dp(2f) else 0
    }

    /**
     * toInt truncates: 2dp at density 2.625 is 5.25, which becomes 5px.
     */
    private fun dp(value: Float): Int = dpFloat(value).toInt()

    private fun dpFloat(value: Float): Float {
        return value * resources.displayMetrics.density
    }

    /**
     * Unlike dp, this returns a Float because text sizes are set in fractional pixels.
     */
    private fun sp(value: Float): Float = spFloat(value)

    private fun spFloat(value: Float): Float {
        return value * resources.displayMetrics.scaledDensity
    }
}
