/*
 * Drives a KeyboardView that types into one EditText. The constructor installs the province
 * keyboard and registers itself as the key listener. onKey edits the field's text at the cursor,
 * then followCursor swaps keyboards by cursor position. The keyboard on the view is the shared
 * state: followCursor and the switch key both set it. hideSoftInputMethod keeps the system input
 * method from covering the view, and showKeyboard and hideKeyboard only change the view's
 * visibility.
 */
package com.nx.kv.cc.carNumber

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.nx.kv.cc.R

/**
 * 车牌键盘：车牌首位是省份简称，之后是字母与数字。
 * The keyboard shown follows the cursor: at the start of the field the province keys, after it the letter
 * and number keys; the switch key flips between them by hand.
 */
class KeyboardUtil(
    private val activity: Activity,
    private val editText: EditText,
    private val keyboardView: KeyboardView
) : KeyboardView.OnKeyboardActionListener {

    /**
     * Both layouts are parsed once from XML and reused; followCursor compares against them by
     * identity.
     */
    private val provinceKeyboard = Keyboard(activity, R.xml.keyboard_province)
    private val letterNumberKeyboard = Keyboard(activity, R.xml.keyboard_letter_number)

    init {
        keyboardView.keyboard = provinceKeyboard
        keyboardView.isEnabled = true
        // No popup preview appears above a pressed key.
        keyboardView.isPreviewEnabled = false
        keyboardView.setOnKeyboardActionListener(this)
    }

    /**
     * Keeps the system input method away from the plate field.
     */
    fun hideSoftInputMethod() {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        editText.showSoftInputOnFocus = false
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showKeyboard() {
        followCursor()
        keyboardView.visibility = View.VISIBLE
    }

    fun hideKeyboard() {
        keyboardView.visibility = View.GONE
    }

    fun isShow(): Boolean = keyboardView.visibility == View.VISIBLE

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val editable = editText.text
        // selectionStart is -1 when the field has no selection; coercing to 0 makes the edit
        // happen at the start.
        val start = editText.selectionStart.coerceAtLeast(0)
        when (primaryCode) {
            Keyboard.KEYCODE_DELETE -> {
                // At position 0 there is nothing before the cursor to delete, but the keyboard is
                // still re-chosen.
                if (start > 0) {
                    editable.delete(start - 1, start)
                }
                followCursor()
            }
            Keyboard.KEYCODE_MODE_CHANGE -> {
                // No followCursor here, so the manual choice stays until the next typed or deleted
                // key.
                keyboardView.keyboard =
                    if (keyboardView.keyboard === provinceKeyboard) letterNumberKeyboard else provinceKeyboard
            }
            Keyboard.KEYCODE_DONE -> hideKeyboard()
            else -> {
                // The key code is taken as a UTF-16 char code: code 65 inserts "A", and the cursor
                // moves past it, so followCursor then shows letters and numbers.
                editable.insert(start, primaryCode.toChar().toString())
                followCursor()
            }
        }
    }

    /**
     * Province keys at the first position, letters and numbers after it.
     */
    private fun followCursor() {
        // Treats -1 like 0, so a field with no selection gets the province keys.
        val keyboard = if (editText.selectionStart <= 0) provinceKeyboard else letterNumberKeyboard
        // Assigning only on change avoids relayout and redraw of the keys on every keystroke.
        if (keyboardView.keyboard !== keyboard) {
            keyboardView.keyboard = keyboard
        }
    }

    override fun onPress(primaryCode: Int) {}

    override fun onRelease(primaryCode: Int) {}

    override fun onText(text: CharSequence?) {}

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun swipeDown() {}

    override fun swipeUp() {}
}
