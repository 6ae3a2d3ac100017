/*
 * Draws a clickable image that switches between a checked and an unchecked drawable on each
 * enabled click, keeping the flag, the selected state and the image in step through syncUi.
 * Subclasses supply the styleable array, attribute indices and default drawables, which init reads
 * once. Caller click listeners run after the toggle, and the checked-change listener fires for
 * clicks and for setChecked with notify set.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

abstract class BaseCheckableIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var isChecked: Boolean = false
        private set
    /**
     * This is the default before XML overrides it, and dp truncates, so at density 2.625 the 20 dp
     * default becomes 52 px.
     */
    private var iconSizePx: Int = dp(20f)
    private var checkedIconResId: Int = 0
    private var uncheckedIconResId: Int = 0
    private var checkedChangeListener: ((Boolean) -> Unit)? = null
    private var externalClickListener: View.OnClickListener? = null

    protected abstract fun getStyleableResIds(): IntArray

    protected abstract fun getCheckedAttrResId(): Int
    protected abstract fun getIconSizeAttrResId(): Int
    protected abstract fun getCheckedIconAttrResId(): Int
    protected abstract fun getUncheckedIconAttrResId(): Int
    protected abstract fun getDefaultCheckedIconResId(): Int
    protected abstract fun getDefaultUncheckedIconResId(): Int

    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = false
        isClickable = true
        isFocusable = true

        checkedIconResId = getDefaultCheckedIconResId()
        uncheckedIconResId = getDefaultUncheckedIconResId()

        // Attributes missing from the XML keep the values set above, and the resource ids fall
        // back to the subclass defaults.
        val array = context.obtainStyledAttributes(attrs, getStyleableResIds())
        isChecked = array.getBoolean(getCheckedAttrResId(), isChecked)
        iconSizePx = array.getDimensionPixelSize(getIconSizeAttrResId(), iconSizePx)
        checkedIconResId = array.getResourceId(getCheckedIconAttrResId(), getDefaultCheckedIconResId())
        uncheckedIconResId = array.getResourceId(getUncheckedIconAttrResId(), getDefaultUncheckedIconResId())
        array.recycle()

        // Internal listener toggles the state, then forwards the click to the external listener
        super.setOnClickListener {
            // While disabled, a click neither toggles the state nor reaches the external listener.
            if (!isEnabled) return@setOnClickListener
            setChecked(!isChecked, notify = true)
            externalClickListener?.onClick(this)
        }

        syncUi()
    }

    fun setChecked(checked: Boolean, notify: Boolean = false) {
        // Setting the current value only re-syncs the UI and never notifies, so listeners hear
        // only real changes.
        if (isChecked == checked) {
            syncUi()
            return
        }
        isChecked = checked
        syncUi()
        if (notify) {
            checkedChangeListener?.invoke(isChecked)
        }
    }

    fun setOnCheckedChangeListener(listener: ((Boolean) -> Unit)?) {
        checkedChangeListener = listener
    }

    /**
     * Stores the caller's listener instead of replacing the toggle handler installed in init, so
     * it runs after the state has flipped.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        externalClickListener = l
    }

    /**
     * Both sides ask for iconSizePx and resolveSize fits it to the parent: with a 52 px icon,
     * EXACTLY 100 gives 100, AT_MOST 40 gives 40 and UNSPECIFIED gives 52.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(iconSizePx, widthMeasureSpec),
            resolveSize(iconSizePx, heightMeasureSpec)
        )
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.alpha = if (enabled) 1f else 0.6f
    }

    /**
     * Omitted arguments keep the current drawables.
     */
    protected fun updateIconResources(checkedResId: Int = checkedIconResId, uncheckedResId: Int = uncheckedIconResId) {
        checkedIconResId = checkedResId
        uncheckedIconResId = uncheckedResId
        syncUi()
    }

    private fun syncUi() {
        isSelected = isChecked
        setImageResource(if (isChecked) checkedIconResId else uncheckedIconResId)
    }

    private fun dp(value: Float): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
}
