/*
 * Lets the user edit a name and returns it trimmed to the caller. A TextWatcher keeps the clear
 * icon and the confirm button in step with the field's text. The confirm handler refuses a blank
 * entry with a toast before it finishes with the result.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.os.Bundle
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
import com.nx.kv.commonextensions.click

/**
 * Edits the contact name of a maintenance booking: "name" in, "userName" (trimmed) back with
 * RESULT_OK.
 */
class InputNameActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_input_name

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.inputNameHeader).setOnBackActionClickListener { finish() }
        val nameInput = findViewById<EditText>(R.id.user_name)
        nameInput.setText(intent.getStringExtra("name").orEmpty())
        // Puts the cursor after the prefilled name; a missing extra gives an empty field and
        // position 0.
        nameInput.setSelection(nameInput.text?.length ?: 0)
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                updateInputState()
            }
        })
        // The prefill on setText ran before the watcher was attached, so the icon and button state
        // is set once here by hand.
        updateInputState()
    }

    override fun getNetData() {
    }

    override fun dataObserver() {
    }

    override fun bindEvent() {
        findViewById<AppCompatImageView>(R.id.ivClear).click {
            // Clearing the text triggers the watcher, which hides the icon and disables the
            // button.
            findViewById<EditText>(R.id.user_name).setText("")
        }
        findViewById<CommonPrimaryButtonView>(R.id.ensure).click {
            val name = findViewById<EditText>(R.id.user_name).text?.toString()?.trim().orEmpty()
            // The trimmed name is checked again here, so spaces alone are refused with a toast
            // even if the click gets through.
            if (name.isEmpty()) {
                L.showShort("请输入姓名")
            } else {
                setResult(RESULT_OK, Intent().putExtra("userName", name))
                finish()
            }
        }
    }

    private fun updateInputState() {
        val name = findViewById<EditText>(R.id.user_name).text?.toString().orEmpty()
        // The clear icon appears for any text, spaces included, while the button stays disabled
        // until some non-space character is typed.
        findViewById<AppCompatImageView>(R.id.ivClear).visibility = if (name.isEmpty()) View.GONE else View.VISIBLE
        // A name of spaces only keeps the button disabled.
        findViewById<CommonPrimaryButtonView>(R.id.ensure).setDisable(name.isBlank())
    }
}
