/*
 * A checkbox form of BaseCheckableIconView. Its overrides give the base class the
 * CommonCheckboxView styleable array, the indices of the checked, icon and size attributes, and
 * the default mipmap icons for the checked and unchecked states.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.util.AttributeSet

import com.nx.isuzu.R

/**
 * 统一复选框控件，默认资源可根据场景替换。
 */
class CommonCheckboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCheckableIconView(context, attrs, defStyleAttr) {

    override fun getStyleableResIds(): IntArray = R.styleable.CommonCheckboxView

    /**
     * This index and the ones below point into the array returned by getStyleableResIds(), so all
     * of them must come from that same styleable.
     */
    override fun getCheckedAttrResId(): Int = R.styleable.CommonCheckboxView_ccv_checked

    override fun getCheckedIconAttrResId(): Int = R.styleable.CommonCheckboxView_ccv_checkedIcon

    override fun getUncheckedIconAttrResId(): Int = R.styleable.CommonCheckboxView_ccv_uncheckedIcon

    override fun getIconSizeAttrResId(): Int = R.styleable.CommonCheckboxView_ccv_iconSize

    override fun getDefaultCheckedIconResId(): Int = R.mipmap.checkbox_checked

    override fun getDefaultUncheckedIconResId(): Int = R.mipmap.checkbox_unchecked
}
