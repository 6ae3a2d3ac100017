/*
 * Stores up to three optional callbacks; each setter replaces the earlier block for its slot, and
 * unset slots stay null.
 */
package cn.com.welsavo.aifengxing.extensions

import android.text.Editable

class TextWatcherWrapper {
	internal var before: ((CharSequence, Int, Int, Int) -> Unit)? = null
	internal var on: ((CharSequence, Int, Int, Int) -> Unit)? = null
	internal var after: ((Editable) -> Unit)? = null
	
	fun after(block: (s: Editable) -> Unit) {
		this.after = block
	}
	
	fun before(block: (charSequence: CharSequence, i: Int, i2: Int, i3: Int) -> Unit) {
		this.before = block
	}
	
	fun on(block: (charSequence: CharSequence, i: Int, i2: Int, i3: Int) -> Unit) {
		this.on = block
	}
	
}
