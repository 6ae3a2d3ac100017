/*
 * A radio-style variant of BaseCheckableIconView. It answers the base class's override hooks with
 * this view's styleable array, its attribute indexes and its default unchecked and black checked
 * icons. Its init block adds a choice of checked-icon style, read from the same attributes.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.util.AttributeSet
import com.nx.isuzu.R

class CommonRadioButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCheckableIconView(context, attrs, defStyleAttr) {

    init {
        // Attribute indexes within R.styleable.CommonRadioButtonView
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CommonRadioButtonView
        )
        val hasCheckedIconAttr = typedArray.hasValue(1)
        val checkedIconStyle = typedArray.getInt(4, 0)
        typedArray.recycle()
        // The style at index 4 counts only when no explicit checked icon (index 1) is set; value 1
        // picks the white icon, and any other value, including the default 0, picks the black one.
        if (!hasCheckedIconAttr) {
            updateIconResources(
                if (checkedIconStyle == CHECKED_ICON_STYLE_WHITE) {
                    R.mipmap.radio_white_checked
                } else {
                    R.mipmap.radio_black_checked
                }
            )
        }
    }

    /**
     * These indexes must match the ones read in init, where index 1 is also the checked icon.
     */
    override fun getStyleableResIds(): IntArray =
        R.styleable.CommonRadioButtonView

    override fun getCheckedAttrResId(): Int =
        0

    override fun getCheckedIconAttrResId(): Int =
        1

    override fun getUncheckedIconAttrResId(): Int =
        3

    override fun getIconSizeAttrResId(): Int =
        2

    override fun getDefaultCheckedIconResId(): Int =
        R.mipmap.radio_black_checked

    override fun getDefaultUncheckedIconResId(): Int =
        R.mipmap.radio_unchecked

    companion object {
        const val CHECKED_ICON_STYLE_DEFAULT = 0
        const val CHECKED_ICON_STYLE_WHITE = 1
    }
}
