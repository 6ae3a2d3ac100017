/*
 * A search field built from an inflated layout; its EditText is exposed and wrapped with helpers
 * for hint, text and listeners. A clear icon shows at the right end only while the clear button is
 * enabled and the text is not empty. A text watcher checks this again on every edit. A touch
 * listener treats a finger lifted over that icon as a clear request: it empties the text and then
 * calls the clear callback.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.nx.isuzu.R

class CommonSearchInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Loaded once and reused; updateClearDrawable attaches or removes this same instance.
     */
    private val clearDrawable = ContextCompat.getDrawable(context, R.mipmap.close_icon)
    private var onClearClickListener: (() -> Unit)? = null
    private var clearButtonEnabled = true
    val editText: AppCompatEditText

    init {
        LayoutInflater.from(context).inflate(R.layout.view_common_search_input, this, true)
        editText = findViewById(R.id.searchEditText)

        context.obtainStyledAttributes(attrs, R.styleable.CommonSearchInputView).apply {
            // A missing placeholder attribute gives null, which setPlaceholderText turns into an
            // empty hint.
            setPlaceholderText(getString(0))
            recycle()
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                updateClearDrawable()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && isClearDrawableTapped(event)) {
                // Clearing fires the text watcher, which hides the icon before the callback runs;
                // returning true consumes the touch, so the EditText does not also handle this
                // release.
                editText.setText("")
                onClearClickListener?.invoke()
                true
            } else {
                false
            }
        }

        updateClearDrawable()
    }

    fun setPlaceholderText(text: CharSequence?) {
        editText.hint = text ?: ""
    }

    /**
     * Null clears the field; the cursor is then moved to the end of the new text.
     */
    fun setText(text: CharSequence?) {
        editText.setText(text ?: "")
        setSelectionToEnd()
        updateClearDrawable()
    }

    fun getTextValue(): String {
        return editText.text?.toString().orEmpty()
    }

    /**
     * JvmName avoids a JVM signature clash with getTextValue(), so Java callers see textValue().
     */
    val textValue: String
        @JvmName("textValue") get() = getTextValue()

    fun setSelectionToEnd() {
        editText.setSelection(editText.text?.length ?: 0)
    }

    fun addTextChangedListener(textWatcher: TextWatcher) {
        editText.addTextChangedListener(textWatcher)
    }

    fun setOnClearClickListener(listener: (() -> Unit)?) {
        onClearClickListener = listener
    }

    fun setClearButtonEnabled(enabled: Boolean) {
        clearButtonEnabled = enabled
        updateClearDrawable()
    }

    private fun updateClearDrawable() {
        val visible = clearButtonEnabled && getTextValue().isNotEmpty()
        editText.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            if (visible) clearDrawable else null,
            null
        )
    }

    private fun isClearDrawableTapped(event: MotionEvent): Boolean {
        // Index 2 is the right-hand compound drawable; when none is shown, no tap counts as a
        // clear.
        val drawable = editText.compoundDrawables[2] ?: return false
        val drawableWidth = drawable.bounds.width()
        // Only the horizontal position is tested: with width 600, paddingRight 20 and a 40 px
        // icon, any release at x 540 or more counts, at any height.
        val drawableStart = editText.width - editText.paddingRight - drawableWidth
        return event.x >= drawableStart
    }
}
