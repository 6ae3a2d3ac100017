/*
 * Lets the user edit a phone number seeded from the "phone" extra and returns its bare digits. The
 * number is shown grouped as 3-4-4 digits. initData fills the field and attaches a watcher that
 * reformats after every edit, then calls updateInputState. updateInputState hides the clear icon
 * when the field is empty and enables the confirm button only at exactly 11 digits. On confirm,
 * bindEvent sends the digits back as "userPhone" with RESULT_OK.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.isuzu.widget.CommonPrimaryButtonView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click

class InputPhoneActivity : BaseActivity() {

    /**
     * Re-entry guard: setText inside afterTextChanged fires the watcher again, and this flag makes
     * that nested call return at once.
     */
    private var isFormatting = false

    override fun dataObserver() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_input_phone
    }



    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()
        findViewById<CommonLightHeaderView>(R.id.inputPhoneHeader).setOnBackActionClickListener { finish() }
        // 从intent中获取手机号
        val phone = intent.getStringExtra("phone")
        // A null extra becomes ""; for example "138-0013-8000" becomes "13800138000" and then "138
        // 0013 8000".
        val formatted = formatPhoneNumber(extractDigits(phone))
        findViewById<EditText>(R.id.phone_number).setText(formatted)
        findViewById<EditText>(R.id.phone_number).setSelection(findViewById<EditText>(R.id.phone_number).text?.length ?: 0)

        findViewById<EditText>(R.id.phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (isFormatting) return
                isFormatting = true
                val digits = extractDigits(s?.toString())
                val next = formatPhoneNumber(digits)
                // Text is replaced only when it differs from the formatted form, and each
                // replacement moves the cursor to the end.
                if (next != s?.toString()) {
                    findViewById<EditText>(R.id.phone_number).setText(next)
                    findViewById<EditText>(R.id.phone_number).setSelection(findViewById<EditText>(R.id.phone_number).text?.length ?: 0)
                }
                isFormatting = false
                // Runs after each outer edit, once the guard is cleared, so the clear icon and
                // button follow the latest text.
                updateInputState()
            }
        })

        updateInputState()
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun getNetData() {

    }

    override fun bindEvent() {
        findViewById<AppCompatImageView>(R.id.ivClear).click {
            findViewById<EditText>(R.id.phone_number).setText("")
        }
        findViewById<CommonPrimaryButtonView>(R.id.ensure).click {
            val digits = extractDigits(findViewById<EditText>(R.id.phone_number).text?.toString())
            // extractDigits caps the result at 11, so this check only rejects numbers that are too
            // short.
            if (digits.length != 11) {
                L.showShort("请输入正确电话号码")
            } else {
                val response = Intent()
                response.putExtra("userPhone", digits)
                setResult(RESULT_OK, response)
                finish()
            }
        }
    }

    private fun updateInputState() {
        val digits = extractDigits(findViewById<EditText>(R.id.phone_number).text?.toString())
        findViewById<AppCompatImageView>(R.id.ivClear).visibility =
            if (digits.isEmpty()) View.GONE else View.VISIBLE
        // 更新按钮状态 - 当电话号码长度为11位时启用按钮
        val isPhoneValid = digits.length == 11
        findViewById<CommonPrimaryButtonView>(R.id.ensure).setDisable(!isPhoneValid)
    }

    /**
     * Keeps only digit characters, truncates to the first 11 and maps null to "".
     */
    private fun extractDigits(value: String?): String {
        return value
            ?.filter { it.isDigit() }
            ?.take(11)
            .orEmpty()
    }

    /**
     * Re-extracts the digits, so any text is accepted: "1380" gives "138 0" and "13800138000"
     * gives "138 0013 8000".
     */
    private fun formatPhoneNumber(value: String?): String {
        val digits = extractDigits(value)
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    /**
     * Sets a white status bar with dark icons; onResume applies it again each time the screen
     * returns to the foreground.
     */
    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

}
