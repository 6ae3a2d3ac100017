/*
 * Verifies the user by SMS code before a vehicle can be bound. The phone number comes from
 * `DataManager.userInfoBean`; it is displayed and used for both `LoginViewModel` requests.
 * `send_code` requests a code for purpose "ADD_VEHICLE", and reaching six characters in
 * `vertify_code` submits the phone number and code as JSON. The observers start a 60-second resend
 * countdown after sending, and on a successful check they return `RESULT_OK` and close.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.widget.VercodeView
import com.nx.kv.commonextensions.click
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import kotlinx.android.synthetic.main.activity_vertify_bind_car.*
import kotlin.LazyThreadSafetyMode

class BindCarVertifyActivity: BaseActivity(){
    /**
     * Created on first use without synchronisation, which is enough for main-thread access;
     * `setView` hands this activity to the view model.
     */
    private val loginViewModel:LoginViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(LoginViewModel::class.java).apply { setView(this@BindCarVertifyActivity) } }
    override fun getLayoutId(): Int {
        return R.layout.activity_vertify_bind_car
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("安全验证")
        val phoneString = "4000000000"
        val spannableString = SpannableString("为了保证你的账号安全，请验证身份验证成功后可绑定车辆。若不是您的手机号请联系客服: ${phoneString}")
        // The span covers exactly the last `phoneString.length` characters, which is the number
        // appended to the message; the `LinkMovementMethod` set next is what lets taps reach it.
        spannableString.setSpan(PhoneClickSpan(),spannableString.length - phoneString.length,spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        hint.movementMethod = LinkMovementMethod.getInstance()
        hint.text = spannableString
        // When user info or its data is null, the field shows nothing, and both requests are sent
        // with a null phone number.
        phoneNumber.text = DataManager.userInfoBean?.data?.phoneNumber
    }

    override fun getNetData() {
    }

    override fun dataObserver() {
        loginViewModel.getVerifybaseModel.observe(this, Observer {
            // Every emission restarts the countdown on `send_code` for 60 seconds, using the
            // format string while it counts and the plain label when it ends.
            VercodeView.startCount(this,send_code,60,"%d秒后可重新发送","重新发送")
        })

        loginViewModel.checkVerifybaseModel.observe(this, Observer {
            // Any emission is treated as a successful check; the caller receives `RESULT_OK`.
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    inner class PhoneClickSpan : ClickableSpan(){
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The literal exceeds the `Int` range, so Kotlin types it as `Long` and it must be
            // converted to an ARGB int.
            ds.color = 0xff00baff.toInt()
        }

        override fun onClick(widget: View) {
            // The call is placed only if `CALL_PHONE` is granted; otherwise a short message is
            // shown and nothing is dialled.
            getRxPermissions().request(android.Manifest.permission.CALL_PHONE).subscribe {
                if (it == true){
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:4000000000")
                    startActivity(intent)
                }else{
                    L.showShort("亲，同意了权限才能更好的使用软件哦")
                }
            }
        }
    }

    override fun bindEvent() {
        send_code.click {
            loginViewModel.getVerify(DataManager.userInfoBean?.data?.phoneNumber,"ADD_VEHICLE")
        }

        vertify_code.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The check fires each time the length becomes exactly 6, including after deleting
                // and retyping, so every such edit sends a new request; longer input is never
                // submitted.
                if (s != null && s.length == 6){
                    loginViewModel.checkVerify(ToJsonFactory.toJson(hashMapOf(Pair("phoneNumber",DataManager.userInfoBean?.data?.phoneNumber),Pair("code",vertify_code.text.toString()))))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
