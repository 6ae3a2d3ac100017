/*
 * Lets the user edit a free-text remark seeded from the "remark" extra. The text is capped at 200
 * characters and a live "n/200" counter is shown. A TextWatcher truncates any overflow, shows a
 * toast, and refreshes the counter through updateCount. Confirm returns the trimmed text under
 * "remark" with RESULT_OK, while the header back action finishes without setting a result.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click

class InputRemarkActivity : BaseActivity() {

    override fun dataObserver() {

    }

    override fun getLayoutId(): Int = R.layout.activity_input_remark

    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()
        findViewById<CommonLightHeaderView>(R.id.inputRemarkHeader)
            .setOnBackActionClickListener { finish() }

        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).primaryButtonView.text = "确认"

        findViewById<EditText>(R.id.etRemark).setText(intent.getStringExtra("remark") ?: "")
        findViewById<EditText>(R.id.etRemark).setSelection(findViewById<EditText>(R.id.etRemark).text?.length ?: 0)

        findViewById<EditText>(R.id.etRemark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty, so the counter shows "0/200".
                if(s==null) {
                    updateCount(0)
                    return
                }
                // For example, pasting 250 characters drops the last 50. Deleting from the
                // Editable calls this watcher again at length 200, and that second call only
                // updates the count.
                if (s.length > 200) {
                    L.showShort("你输入的字数已经超过了限制！")
                    s.delete(200, s.length)
                }
                updateCount(s.length)
            }
        })
        // Shows the count for the seeded text before any edit happens.
        updateCount(findViewById<EditText>(R.id.etRemark).text?.length ?: 0)
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    override fun getNetData() {

    }

    override fun bindEvent() {
        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).primaryButtonView.click {

            val response = Intent()
            // Surrounding whitespace is trimmed, so a remark of only spaces comes back as "".
            response.putExtra(
                "remark",
                findViewById<EditText>(R.id.etRemark).text?.toString()?.trim().orEmpty()
            )
            setResult(RESULT_OK, response)
            finish()
        }
    }

    private fun updateCount(length: Int) {
        // The displayed number never exceeds 200, even if the seeded text is longer.
        findViewById<TextView>(R.id.tvCount).text =
            "${length.coerceAtMost(200)}/200"
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
