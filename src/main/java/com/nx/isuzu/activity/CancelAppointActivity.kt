/*
 * Collects a free-text reason for cancelling a maintenance appointment and submits it. The screen
 * opens with the "reason" extra as the starting text, with the cursor at its end and the counter
 * and submit button matched to its length. A text watcher keeps the text at most 300 characters
 * and refreshes the counter and button after every edit. On submit, the "maintainId" extra and the
 * trimmed text are checked, a dialog is shown, and the reason goes to
 * MaintenanceViewModel.cancelMaintenance as JSON under "remark". Only when cancelBaseModel emits
 * does the screen hide the dialog, set result code 10 and close.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

class CancelAppointActivity : BaseActivity() {
    /**
     * NONE skips locking on this lazy value. Whichever path uses it first creates the view model
     * and registers this activity through setView.
     */
    private val maintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).apply { setView(this@CancelAppointActivity) }
    }

    override fun getLayoutId() = R.layout.cancel_appoint_layout

    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()
        findViewById<CommonLightHeaderView>(R.id.cancelHeader).setOnBackActionClickListener { finish() }
        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setText("提交")
        findViewById<EditText>(R.id.etCancelReason).setText(intent.getStringExtra("reason") ?: "")
        // Puts the cursor after any prefilled text. A missing extra gives an empty field and
        // position 0.
        findViewById<EditText>(R.id.etCancelReason).setSelection(findViewById<EditText>(R.id.etCancelReason).text?.length ?: 0)
        // Counter and button are set here from the prefilled length, so a 12-character reason
        // opens as "12/300" with submit enabled.
        updateCount(findViewById<EditText>(R.id.etCancelReason).text?.length ?: 0)
        updateSubmitState(findViewById<EditText>(R.id.etCancelReason).text?.length ?: 0)
    }

    override fun getNetData() = Unit

    override fun bindEvent() {
        findViewById<EditText>(R.id.etCancelReason).addTextChangedListener(mTextWatcher)
        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().click {
            val maintainId = intent.getStringExtra("maintainId")
            // Trimming means whitespace-only input is rejected here even though the button is
            // enabled. For example, "   " has length 3, which enables the button, but trims to "".
            val text = findViewById<EditText>(R.id.etCancelReason).text?.toString()?.trim().orEmpty()
            if (maintainId.isNullOrEmpty()) {
                L.showShort("暂无可取消的预约")
                return@click
            }
            if (text.isEmpty()) {
                L.showShort("请填写内容")
                return@click
            }
            // The dialog stays up until the cancelBaseModel observer hides it.
            showDialog()
            maintenanceViewModel.cancelMaintenance(maintainId, ToJsonFactory.toJson(hashMapOf("remark" to text)))
        }
    }

    override fun dataObserver() {
        maintenanceViewModel.cancelBaseModel.observe(this, Observer {
            hideDialog()
            // Returns the intent this screen was started with, so the caller gets back its own
            // extras with result code 10.
            setResult(10, intent)
            finish()
        })
    }

    private val mTextWatcher = object : TextWatcher {
        private var temp: CharSequence ?= null
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Keeps the latest text so afterTextChanged can check its length.
            temp = s
        }
        override fun afterTextChanged(s: Editable) {
            val tempSelection: Int
            // Cut the input back to 300 characters
            if ((temp?.length ?: 0) > 300) {
                L.showShort("你输入的字数已经超过了限制！")
                // Pasting up to 320 characters runs delete(300, 320), leaving 300. The delete
                // fires the watcher again, and at length 300 it cuts nothing more.
                s.delete(300, s.length)
            }
            // Reads the field after any cut, so the counter and button see at most 300.
            tempSelection = findViewById<EditText>(R.id.etCancelReason).text?.length ?: 0
            updateCount(tempSelection)
            updateSubmitState(tempSelection)
        }
    }

    private fun updateCount(length: Int) {
        // coerceAtMost keeps the label within the limit, so 305 would show "300/300".
        findViewById<TextView>(R.id.tvCount).text = "${length.coerceAtMost(300)}/300"
    }

    private fun updateSubmitState(length: Int) {
        // Disabled only when the untrimmed length is 0.
        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setDisable(length == 0)
    }

    /**
     * Sets a white status bar with light mode. onResume calls this again on every return to the
     * screen.
     */
    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }
}
