/*
 * Runs a bottom-anchored, dialog-style screen where the user sets a security code by typing it
 * twice. The verification field's listener stores the first completed entry in firstCode, clears
 * the field, then compares the second completed entry against it. On a match it sends the code and
 * the login hash through SaveCodeViewModel. The observer registered in dataObserver then saves the
 * code to preferences, swaps in the success panel, returns result 11 and finishes. The soft
 * keyboard is shown on every resume and hidden on finish.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.vcedittext.VerificationAction
import com.nx.kv.cc.vcedittext.VerificationCodeEditText
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel

class SetSafeCodeDialogActivity : BaseActivity() {

    /**
     * Stays null until the first entry is completed. A mismatch never resets it, so every later
     * entry is compared against that same first entry.
     */
    var firstCode: String? = null


    /**
     * Built on first access without synchronisation, so it must only be touched from the main
     * thread. setView hands the activity to the view model.
     */
    private val saveCodeViewModel: SaveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).apply {
            setView(this@SetSafeCodeDialogActivity)
        }
    }

    /**
     * Stretches the window to full width, pins it to the bottom edge and applies the slide-up
     * window animation.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val window = this.window
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM// 底部
        window.attributes = lp
        window.setWindowAnimations(R.style.animationUp)
    }

    override fun bindEvent() {
        // The entry panel starts visible and the success panel hidden; the observer swaps them
        // after a save.
        findViewById<LinearLayout>(R.id.setting_doing).show()
        findViewById<RelativeLayout>(R.id.setting_success).gone()
        findViewById<VerificationCodeEditText>(R.id.safe_code)
                .setOnVerificationCodeChangedListener(object : VerificationAction.OnVerificationCodeChangedListener {
                    override fun onVerCodeChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        L.i("count" + count)
                        // The elvis binds tighter than the comparison, so a null text counts as
                        // length 0. Once fewer than 4 characters remain, the red mismatch
                        // colouring is reset to white. For example, deleting one digit after a
                        // mismatch restores the normal colours.
                        if (s?.length ?: 0 < 4) {
                            findViewById<VerificationCodeEditText>(R.id.safe_code).setTextColor(resources.getColor(R.color.white));
                            findViewById<VerificationCodeEditText>(R.id.safe_code).setBottomSelectedColor(R.color.white);
                        }
                    }

                    // The first entry is stored; the second entry must match it before the code is saved
                    override fun onInputCompleted(s: CharSequence?) {
                        // First completed entry: it is kept, the title asks for confirmation, any
                        // old tip is cleared and the field is emptied for the second entry.
                        if (firstCode == null) {
                            firstCode = s?.toString()
                            findViewById<TextView>(R.id.top_title).text = "请再次确认安全码"
                            findViewById<TextView>(R.id.tip).text = ""
                            findViewById<VerificationCodeEditText>(R.id.safe_code).setText("")

                        } else if (firstCode == s?.toString()) {
                            // The entries match, so a progress dialog is shown and a JSON body
                            // with securityCode and the login hash is sent. The hash is null when
                            // no login info is held.
                            showDialog()
                            saveCodeViewModel.setSaveCode(ToJsonFactory.toJson(
                                    hashMapOf("securityCode" to "$s"
                                            , "hash" to DataManager.loginInfoBean?.data?.hash)))
                        } else {

                            // Mismatch: the field turns red and the tip shakes with the retry
                            // message. firstCode is kept, so the user only retypes the
                            // confirmation.
                            findViewById<VerificationCodeEditText>(R.id.safe_code).setTextColor(resources.getColor(R.color.red));
                            findViewById<VerificationCodeEditText>(R.id.safe_code).setBottomSelectedColor(R.color.red);

                            val shake: Animation = AnimationUtils.loadAnimation(this@SetSafeCodeDialogActivity, R.anim.shake);
                            findViewById<TextView>(R.id.tip).startAnimation(shake);
                            findViewById<TextView>(R.id.tip).text = "两次输入不一致，请重新输入"
                        }
                    }
                })
    }

    override fun dataObserver() {
        // Every emission is handled the same way, whatever the model contains. The code is read
        // back from the field, which still holds the matching second entry, and is stored under
        // "securityCode".
        saveCodeViewModel.setSafeCodebaseModel.observe(this,object :Observer<BaseModel>{
            override fun onChanged(model: BaseModel?) {
                hideDialog()
                val code=findViewById<VerificationCodeEditText>(R.id.safe_code).text
                PrefUtils.put("securityCode","$code")

                findViewById<RelativeLayout>(R.id.setting_success).show()
                findViewById<LinearLayout>(R.id.setting_doing).gone()

                val intent= Intent();
                // The empty intent with result code 11 is the only signal the caller gets that the
                // code was saved.
                this@SetSafeCodeDialogActivity.setResult(11, intent)
                this@SetSafeCodeDialogActivity.finish()
            }
        })
    }

    override fun getNetData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.set_safe_code_dialog_layout
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: it focuses the code field and asks for the keyboard.
        showKeyboard(findViewById<VerificationCodeEditText>(R.id.safe_code))
    }

    override fun finish() {
        super.finish()
        // The keyboard is hidden and the default exit transition is replaced with pop_exit_anim.
        hideInput()
        overridePendingTransition(0, R.anim.pop_exit_anim)
    }

    private fun showKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm != null) {
            v.requestFocus()
            imm.showSoftInput(v, 0)
        }
    }

    private fun hideInput() {
        // peekDecorView returns null before the decor exists, and in that case nothing is hidden.
        val v = window.peekDecorView()
        if (null != v) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
}
