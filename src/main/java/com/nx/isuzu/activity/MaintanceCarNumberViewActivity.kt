/*
 * Lets the user type a licence plate on a custom on-screen keyboard and returns it to the calling
 * screen. KeyboardUtil is created once, either in bindEvent or on the first touch, hiding the
 * system soft input and showing the custom keyboard for edit_text. The top bar's done button
 * rejects empty text and anything shorter than 7 characters; otherwise it puts the text under
 * license on the launching intent and finishes with result code 11. Back hides the custom keyboard
 * while it is showing and otherwise closes the screen.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.carNumber.KeyboardUtil
import kotlinx.android.synthetic.main.activity_car_number_view_layout.*

class MaintanceCarNumberViewActivity : BaseActivity() {
    // Null until first needed; after that, touches only show the existing keyboard again.
    private var keyboardUtil: KeyboardUtil? = null

    override fun initData(savedInstanceState: Bundle?) {
        // The elvis return skips all top bar setup when topBar is null.
        topBar.apply {  this ?: return@apply
            setTitle("车牌号")
            addRightTextButton("完成", R.id.topbar_right_text_button).apply {
                this.setTextColor(this.resources.getColor(R.color.colorAccent))

                this.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (edit_text.text.toString().isEmpty()) {
                            L.showShort("请输入车牌号")
                            return
                        }

                        // A plate needs at least 7 characters: "ABC1234" passes, while "ABC123"
                        // gets the error toast.
                        if (edit_text.text.toString().length < 7) {
                            L.showShort("请输入正确的车牌号")
                            return
                        }

                        // The extra goes on the activity's own intent, which is then returned as
                        // the result data.
                        val data = this@MaintanceCarNumberViewActivity.intent
                        data.putExtra("license", edit_text.text.toString())
                        this@MaintanceCarNumberViewActivity.setResult(11, this@MaintanceCarNumberViewActivity.intent)
                        this@MaintanceCarNumberViewActivity.finish()
                    }

                })
            }
        }
    }

    override fun getNetData() {  }

    override fun bindEvent() {
        edit_text.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (keyboardUtil == null) {
                    keyboardUtil = KeyboardUtil(this@MaintanceCarNumberViewActivity, edit_text, keyboard_view)
                    keyboardUtil?.run {
                        this.hideSoftInputMethod()
                        this.showKeyboard()
                    }
                }else {
                    keyboardUtil?.showKeyboard()
                }

                // Returning false lets edit_text still handle the touch itself.
                return false
            }

        })


        edit_text.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                Log.i("字符变换后", "afterTextChanged")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                Log.i("字符变换前", "$s-$start-$count-$after")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.i("字符变换中", "$s--$start-$before-$count")
            }

        })

        // Shows the keyboard as soon as bindEvent runs, before any touch; the touch listener then
        // finds keyboardUtil already set.
        if (keyboardUtil == null) {
            keyboardUtil = KeyboardUtil(this@MaintanceCarNumberViewActivity, edit_text, keyboard_view)
            keyboardUtil?.run {
                this.hideSoftInputMethod()
                this.showKeyboard()
            }
        }else {
            keyboardUtil?.showKeyboard()
        }
    }

    override fun dataObserver() {  }

    override fun getLayoutId(): Int = R.layout.activity_car_number_view_layout

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
           if (keyboardUtil?.isShow()!!) {
               keyboardUtil?.hideKeyboard()
           }else {
               finish()
           }
        }
        // Back is handled above; every key, back included, returns false.
        return false
    }
}
