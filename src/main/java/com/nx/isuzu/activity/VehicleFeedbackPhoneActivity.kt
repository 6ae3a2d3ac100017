/*
 * Screen for entering an 11-digit phone number, grouped as it is typed, and returning the bare
 * digits to the caller. Launch extras set the title, hint, button text and starting number, and
 * each falls back to a built-in default when missing or empty. A text watcher strips and regroups
 * every edit, then refreshes the clear icon and the confirm button. Confirming hands the digits
 * back with RESULT_OK.
 */
package com.nx.isuzu.activity

import android.app.Activity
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
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click

class VehicleFeedbackPhoneActivity : BaseActivity() {
    /**
     * Set while afterTextChanged rewrites the field, so the nested callback fired by its own
     * setText returns at once.
     */
    private var isFormatting = false

    override fun dataObserver() = Unit
    override fun getNetData() = Unit

    override fun getLayoutId(): Int = R.layout.activity_vehicle_feedback_phone

    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()
        findViewById<CommonLightHeaderView>(R.id.feedbackPhoneHeader).setOnBackActionClickListener { finish() }
        findViewById<CommonLightHeaderView>(R.id.feedbackPhoneHeader).setTitle(
            intent.getStringExtra("extra_title").orEmpty().ifEmpty { "联系方式" }
        )
        findViewById<EditText>(R.id.etPhone).setHint(
            intent.getStringExtra("extra_hint").orEmpty().ifEmpty { "请输入联系电话" }
        )
        findViewById<CommonPrimaryButtonView>(R.id.ensure).setText(
            intent.getStringExtra("extra_confirm_text").orEmpty().ifEmpty { "保存" }
        )
        // "extra_phone" wins over "phone"; e.g. "138-0013-8000" becomes "138 0013 8000".
        findViewById<EditText>(R.id.etPhone).setText(
            formatPhoneNumber(
                extractDigits(
                    intent.getStringExtra("extra_phone") ?: intent.getStringExtra("phone")
                )
            )
        )
        // Puts the cursor after the prefilled number.
        findViewById<EditText>(R.id.etPhone).setSelection(findViewById<EditText>(R.id.etPhone).text?.length ?: 0)

        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Guard against re-entry caused by setText below
                if (isFormatting) return
                isFormatting = true
                val rawText = extractDigits(s?.toString())
                val formatted = formatPhoneNumber(rawText)
                // Skipping setText when the text already matches stops the cursor moving and
                // another change event firing.
                if (formatted != s?.toString()) {
                    findViewById<EditText>(R.id.etPhone).setText(formatted)
                    // The cursor always goes to the end, even after an edit in the middle of the
                    // number.
                    findViewById<EditText>(R.id.etPhone).setSelection(findViewById<EditText>(R.id.etPhone).text?.length ?: 0)
                }
                isFormatting = false
                // Only the outer call gets here, because the nested call returned early.
                updateInputState()
            }
        })

        updateInputState()
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun bindEvent() {
        findViewById<AppCompatImageView>(R.id.ivClear).click {
            // Emptying the field fires the watcher, which hides this icon and disables the button.
            findViewById<EditText>(R.id.etPhone).setText("")
        }
        findViewById<CommonPrimaryButtonView>(R.id.ensure).click {
            val phone = extractDigits(findViewById<EditText>(R.id.etPhone).text?.toString())
            // Still checked on click, although updateInputState disables the button below 11
            // digits.
            if (phone.length != 11) {
                CommonToast.show(this, "请输入正确电话号码")
                return@click
            }
            val result = Intent()
            // The same digits go under both keys that initData reads at launch.
            result.putExtra("phone", phone)
            result.putExtra("extra_phone", phone)
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    private fun updateInputState() {
        val phone = extractDigits(findViewById<EditText>(R.id.etPhone).text?.toString())
        findViewById<AppCompatImageView>(R.id.ivClear).visibility = if (phone.isEmpty()) View.GONE else View.VISIBLE
        findViewById<CommonPrimaryButtonView>(R.id.ensure).setDisable(phone.length != 11)
    }

    private fun extractDigits(value: String?): String {
        // Non-digits are dropped and input is capped at 11 digits, so pasting 12 digits keeps the
        // first 11.
        return value.orEmpty().filter(Char::isDigit).take(11)
    }

    // Groups digits as "XXX XXXX XXXX"
    private fun formatPhoneNumber(value: String?): String {
        val phone = extractDigits(value)
        return when {
            phone.length <= 3 -> phone
            // Four to seven digits split after the third, e.g. "1380013" gives "138 0013".
            phone.length <= 7 -> "${phone.substring(0, 3)} ${phone.substring(3)}"
            else -> "${phone.substring(0, 3)} ${phone.substring(3, 7)} ${phone.substring(7)}"
        }
    }

    private fun applyLightStatusBar() {
        // A white bar needs dark status icons, so light mode is set as well; onResume applies both
        // again.
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
