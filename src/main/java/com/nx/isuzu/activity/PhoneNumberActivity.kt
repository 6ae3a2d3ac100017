/*
 * Lets the user edit a contact phone number and returns it to the caller. initData fills the field
 * from the incoming phone extra. The ensure button accepts only text exactly 11 characters long,
 * then returns it as the phone extra with RESULT_OK and closes the screen.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonextensions.click

/**
 * 联系电话
 */
class PhoneNumberActivity : BaseActivity() {

    override fun bindEvent() {
        findViewById<QMUIRoundButton>(R.id.ensure).click {
            // Only the character count is compared. Shorter or longer input shows a toast and
            // keeps the screen open.
            if (findViewById<EditText>(R.id.etPhone).text.length != 11) {
                CommonToast.show(this@PhoneNumberActivity, "请输入正确电话号码")
                return@click
            }
            val intent = Intent()
            // The Editable itself is passed, so the extra is stored as a CharSequence.
            intent.putExtra("phone", findViewById<EditText>(R.id.etPhone).text)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun dataObserver() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("联系电话")
        findViewById<EditText>(R.id.etPhone).setText(intent.getStringExtra("phone"))
    }

    override fun getNetData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_phone_number
}
