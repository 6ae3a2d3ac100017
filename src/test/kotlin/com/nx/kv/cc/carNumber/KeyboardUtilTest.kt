/*
 * Checks the licence-plate keyboard helper. It starts on a province keyboard, switches to letters
 * and digits after the first character, and returns to provinces when deletion empties the text.
 * Keys go straight to onKey by code, without touches, and the keyboard in use is read back from
 * the KeyboardView. Each test builds its own activity, field, view and helper, because JUnit makes
 * a new instance per test.
 */
package com.nx.kv.cc.carNumber

import android.app.Activity
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardUtilTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val editText = EditText(activity)
    private val keyboardView = KeyboardView(activity, null)
    private val util = KeyboardUtil(activity, editText, keyboardView)

    /**
     * The province keyboard is recognised by having a key labelled 京.
     */
    private fun showsProvinces() = keyboardView.keyboard.keys.any { it.label == "京" }

    @Test
    fun plateStartsWithAProvinceThenLettersAndNumbers() {
        util.showKeyboard()
        assertTrue(showsProvinces())
        util.onKey('粤'.code, null)
        assertFalse(showsProvinces())
        util.onKey('B'.code, null)
        util.onKey('1'.code, null)
        assertEquals("粤B1", editText.text.toString())
        assertTrue(keyboardView.keyboard.keys.none { it.label == "I" || it.label == "O" })
    }

    @Test
    fun deletingBackToTheStartBringsTheProvincesBack() {
        util.onKey('京'.code, null)
        util.onKey('A'.code, null)
        // Deleting A leaves 京 with the letter keyboard still shown. The next delete empties the
        // text and brings the provinces back, and a further delete on empty text leaves it empty.
        util.onKey(Keyboard.KEYCODE_DELETE, null)
        assertEquals("京", editText.text.toString())
        assertFalse(showsProvinces())
        util.onKey(Keyboard.KEYCODE_DELETE, null)
        util.onKey(Keyboard.KEYCODE_DELETE, null)
        assertEquals("", editText.text.toString())
        assertTrue(showsProvinces())
    }

    @Test
    fun switchKeyFlipsKeyboardsAndDoneClosesIt() {
        util.showKeyboard()
        // The mode-change key flips between the two keyboards both ways. The done key hides the
        // helper and sets the view to GONE.
        util.onKey(Keyboard.KEYCODE_MODE_CHANGE, null)
        assertFalse(showsProvinces())
        util.onKey(Keyboard.KEYCODE_MODE_CHANGE, null)
        assertTrue(showsProvinces())
        assertTrue(util.isShow())
        util.onKey(Keyboard.KEYCODE_DONE, null)
        assertFalse(util.isShow())
        assertEquals(View.GONE, keyboardView.visibility)
    }
}
