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
        // An explicit checked icon attribute wins; the style only chooses the checked icon when
        // that attribute is absent. Any style other than white gives black.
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
     * These indexes must match the attribute order of R.styleable.CommonRadioButtonView; index 4
     * is read only in init.
     */
    override val styleableResIds: IntArray
        get() = R.styleable.CommonRadioButtonView

    override val checkedAttrResId: Int
        get() = 0

    override val checkedIconAttrResId: Int
        get() = 1

    override val uncheckedIconAttrResId: Int
        get() = 3

    override val iconSizeAttrResId: Int
        get() = 2

    override val defaultCheckedIconResId: Int
        get() = R.mipmap.radio_black_checked

    override val defaultUncheckedIconResId: Int
        get() = R.mipmap.radio_unchecked

    companion object {
        const val CHECKED_ICON_STYLE_DEFAULT = 0
        const val CHECKED_ICON_STYLE_WHITE = 1
    }
}
