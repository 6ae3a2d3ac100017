/*
 * A placeholder view that inflates a layout containing an icon and a text view, and sets their
 * size, spacing and content. The icon comes either from a built-in type number, which is mapped to
 * a mipmap, or from a custom drawable resource. While no custom text has been set, the text
 * follows the built-in type. In the constructor, XML attributes are read and the sizes applied
 * first; then the built-in icon is set, then the custom icon if there is one, then the text. That
 * order lets explicit XML values override the built-in defaults.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.nx.isuzu.R

class CommonEmptyStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val containerView: LinearLayout
    val iconView: AppCompatImageView
    val textView: AppCompatTextView

    /**
     * Uses the rounding dp() below. For example, 120dp at density 1.33 gives 159.6 + 0.5, which
     * becomes 160px.
     */
    private val defaultTopSpacingPx = dp(168f)
    private val defaultIconSizePx = dp(120f)

    /**
     * Set by any setText() call, including a call with null. After that, setBuiltInIcon() no
     * longer replaces the text.
     */
    private var hasCustomText = false
    private var currentBuiltInIcon: Int = BUILT_IN_ICON_SEARCH_EMPTY
    /**
     * 0 means no custom icon, and getCurrentIconResId() then reports the built-in icon.
     */
    private var customIconResId: Int = 0

    init {
        // Attaches the inflated children to this FrameLayout, so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_common_empty_state, this, true)
        containerView = findViewById(R.id.emptyStateContainer)
        iconView = findViewById(R.id.emptyStateIconView)
        textView = findViewById(R.id.emptyStateTextView)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyStateView)
        val builtInIcon = typedArray.getInt(
            R.styleable.CommonEmptyStateView_cesv_builtInIcon,
            BUILT_IN_ICON_SEARCH_EMPTY
        )
        val text = typedArray.getString(R.styleable.CommonEmptyStateView_cesv_text)
        // A local that shadows the field. It is applied only after setBuiltInIcon(), which would
        // otherwise reset the field to 0.
        val customIconResId = typedArray.getResourceId(R.styleable.CommonEmptyStateView_cesv_iconResource, 0)
        setTopSpacing(
            typedArray.getDimensionPixelSize(
                R.styleable.CommonEmptyStateView_cesv_topSpacing,
                defaultTopSpacingPx
            )
        )
        setIconSize(
            typedArray.getDimensionPixelSize(
                R.styleable.CommonEmptyStateView_cesv_iconSize,
                defaultIconSizePx
            )
        )
        setTextTopSpacing(
            typedArray.getDimensionPixelSize(R.styleable.CommonEmptyStateView_cesv_textTopSpacing, 0)
        )
        // Text is shown unless cesv_showText is false.
        setShowsText(typedArray.getBoolean(R.styleable.CommonEmptyStateView_cesv_showText, true))
        typedArray.recycle()

        setBuiltInIcon(builtInIcon)
        if (customIconResId != 0) {
            setIconResource(customIconResId)
        }
        if (text != null) {
            setText(text)
        }
    }

    fun setTopSpacing(topSpacingPx: Int) {
        // The cast expects the container to be a direct child of this FrameLayout. Negative values
        // are clamped to 0, and assigning the params again triggers a new layout.
        val layoutParams = containerView.layoutParams as LayoutParams
        layoutParams.topMargin = topSpacingPx.coerceAtLeast(0)
        containerView.layoutParams = layoutParams
    }

    fun setIconSize(sizePx: Int) {
        setIconSize(sizePx, sizePx)
    }

    fun setIconSize(widthPx: Int, heightPx: Int) {
        // The cast expects the icon to be inside a LinearLayout. A negative width or height
        // becomes 0.
        val layoutParams = iconView.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = widthPx.coerceAtLeast(0)
        layoutParams.height = heightPx.coerceAtLeast(0)
        iconView.layoutParams = layoutParams
    }

    /**
     * A null argument shows empty text but still counts as custom text.
     */
    fun setText(text: CharSequence?) {
        hasCustomText = true
        textView.text = text ?: ""
    }

    fun setShowsText(showsText: Boolean) {
        textView.visibility = if (showsText) VISIBLE else GONE
    }

    fun setTextTopSpacing(spacingPx: Int) {
        val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = spacingPx.coerceAtLeast(0)
        textView.layoutParams = layoutParams
    }

    /**
     * Clears any custom icon. An unknown type shows the search icon with the text 暂无数据, and type
     * 3, for example, shows time_empty_icon with 暂无数据.
     */
    fun setBuiltInIcon(iconType: Int) {
        customIconResId = 0
        currentBuiltInIcon = iconType
        iconView.setImageResource(resolveBuiltInIcon(iconType))
        applyDefaultTextIfNeeded(iconType)
    }

    /**
     * Passing 0 clears the recorded custom icon and leaves the image that is shown unchanged.
     */
    fun setIconResource(@DrawableRes resId: Int) {
        customIconResId = resId
        if (resId != 0) {
            iconView.setImageResource(resId)
        }
    }

    /**
     * Prefers the custom resource when one is recorded; otherwise it maps the current built-in
     * type.
     */
    @DrawableRes
    fun getCurrentIconResId(): Int = if (customIconResId == 0) resolveBuiltInIcon(currentBuiltInIcon) else customIconResId

    private fun applyDefaultTextIfNeeded(iconType: Int) {
        if (hasCustomText) {
            return
        }
        textView.text = resolveBuiltInText(iconType)
    }

    /**
     * Search and map share one text, content has its own text, and every other type falls back to
     * 暂无数据.
     */
    private fun resolveBuiltInText(iconType: Int): CharSequence = when (iconType) {
        BUILT_IN_ICON_SEARCH_EMPTY, BUILT_IN_ICON_MAP_EMPTY -> "无匹配内容"
        BUILT_IN_ICON_CONTENT_EMPTY -> "无内容"
        else -> "暂无数据"
    }

    private fun dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    @DrawableRes
    private fun resolveBuiltInIcon(iconType: Int): Int = when (iconType) {
        BUILT_IN_ICON_TRIP_DISABLE -> R.mipmap.trip_disable_icon
        BUILT_IN_ICON_MEMBER_DEFAULT -> R.mipmap.member_default
        BUILT_IN_ICON_TIME_EMPTY -> R.mipmap.time_empty_icon
        BUILT_IN_ICON_MESSAGE_EMPTY -> R.mipmap.message_empty_icon
        BUILT_IN_ICON_CONTENT_EMPTY -> R.mipmap.content_empty_icon
        BUILT_IN_ICON_MAP_EMPTY -> R.mipmap.map_empty_icon
        else -> R.mipmap.search_empty_icon
    }

    companion object {
        /**
         * The values read from cesv_builtInIcon and accepted by setBuiltInIcon().
         */
        const val BUILT_IN_ICON_SEARCH_EMPTY = 0
        const val BUILT_IN_ICON_TRIP_DISABLE = 1
        const val BUILT_IN_ICON_MEMBER_DEFAULT = 2
        const val BUILT_IN_ICON_TIME_EMPTY = 3
        const val BUILT_IN_ICON_MESSAGE_EMPTY = 4
        const val BUILT_IN_ICON_CONTENT_EMPTY = 5
        const val BUILT_IN_ICON_MAP_EMPTY = 6
    }
}
