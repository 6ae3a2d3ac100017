/*
 * Lets the user enter an owner name and ID number for a vehicle whose model name and VIN come in
 * through intent extras. It then posts them with the logged-in user's phone number and hash
 * through AddCarViewModel. Typing in either field reruns updateConfirmState, which keeps the
 * bottom confirm button's state in step with the two fields. The bind result comes back through
 * the observer set up in dataObserver. It either shows an error under the form or finishes the
 * screen.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.SaveUserVehicleModel
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.span.QMUITouchableSpan
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.setEText
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

class AddCarPersonalActivity : BaseActivity() {
    /**
     * Created on first use with LazyThreadSafetyMode.NONE, so it must only be touched from the
     * main thread. setView runs once, when the model is first fetched.
     */
    private val addCarViewModel: AddCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply {
            setView(this@AddCarPersonalActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_car_personal
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        val modelName = intent.getStringExtra("modelName")
        findViewById<ImageView>(R.id.car_img).setImageResource(CarAutoHelper.carImageFrom(modelName))
        findViewById<TextView>(R.id.modelName).text = modelName ?: ""
        findViewById<TextView>(R.id.vin).text = intent.getStringExtra("vin") ?: ""
        findViewById<CommonBottomButtonBarView>(R.id.addCarPersonalBottomBar).primaryButtonView.text = "确认"
        // Runs once here so the button's starting state matches the fields before any text is
        // typed.
        updateConfirmState()
    }

    override fun getNetData() {

    }

    override fun bindEvent() {
        findViewById<CommonLightHeaderView>(R.id.addCarPersonalHeader).setOnBackActionClickListener {
            finish()
        }
        // One watcher is shared by both fields, so a change in either one rechecks both.
        val t = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmState()
            }
        }
        findViewById<EditText>(R.id.name).addTextChangedListener(t)
        findViewById<EditText>(R.id.id).addTextChangedListener(t)
        findViewById<AppCompatImageView>(R.id.clear_name).click {
            findViewById<EditText>(R.id.name).setText("")
        }
        findViewById<AppCompatImageView>(R.id.clear_id).click {
            findViewById<EditText>(R.id.id).setText("")
        }
        findViewById<CommonBottomButtonBarView>(R.id.addCarPersonalBottomBar).primaryButtonView.setOnClickListener {
            // Logs the analytics event on every tap, even when the checks below reject the input.
            this@AddCarPersonalActivity.eventId("0205B")
            if (findViewById<EditText>(R.id.name).text.isNullOrEmpty()) {
                L.showShort("请输入名字")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.id).text.isNullOrEmpty()) {
                L.showShort("请输入车主身份证号")
                return@setOnClickListener
            }
            showDialog()
            // The phone number and hash may be null when DataManager holds no user or login data.
            // They are still put in the map as null.
            val map = hashMapOf<String, Any?>().apply {
                put("phoneNumber", DataManager.userInfoBean?.data?.phoneNumber)
                put("hash", DataManager.loginInfoBean?.data?.hash)
                put("vin", intent.getStringExtra("vin"))
                put("idNumber", findViewById<EditText>(R.id.id).text.toString())
                put("ownerName", findViewById<EditText>(R.id.name).text.toString())
                put("newOwner", true)
            }
            addCarViewModel.bindCarInfo(ToJsonFactory.toJson(map))
        }
    }

    override fun dataObserver() {
        // Hides any dialog that may be showing before the observer is registered.
        hideDialog()
        addCarViewModel.bindCarBaseModel.observe(this, Observer<SaveUserVehicleModel> {
            hideDialog()
            // This code gets a special message. Characters 17 to 28 of the message are the service
            // number, and the whole message opens a call dialog when tapped.
            if (it?.code == "160103") {
                val spannableString = generateSp("请输入正确的信息，有疑问请咨询客服4000-123-456")
                findViewById<TextView>(R.id.error_message).text = spannableString
                findViewById<TextView>(R.id.error_message).click {
                    showCallDialog("拨打电话", "4000123456")
                }
                return@Observer
            }
            if (it?.code != "000000") {
                // Swaps in an empty click handler, so a call listener left from an earlier 160103
                // result no longer fires.
                findViewById<TextView>(R.id.error_message).click {

                }
                findViewById<TextView>(R.id.error_message).setEText(it?.description)
            } else {
                findViewById<TextView>(R.id.error_message).click {

                }
                // Screens that set isFromAppealSucceed get a toast and close at once. All other
                // callers go through realName with an empty callback before finishing.
                if (intent.getBooleanExtra("isFromAppealSucceed", false)) {
                    L.showShort("车辆添加成功")
                    finish()
                    return@Observer
                }
                realName {

                }
                finish()
            }
        })
    }

    fun generateSp(content: String): SpannableString {
        val sp = SpannableString(content)
        val errorColor = Color.parseColor("#E24747")
        val span = object : QMUITouchableSpan(errorColor, errorColor, 0, 0) {
            override fun onSpanClick(widget: View) {
                // 这里处理文字点击事件
                L.i("click")
            }
        }
        // End index 29 is the full length of the message. Offsets 17 to 28 cover the twelve
        // characters of the phone number after the fixed prefix, so changing the text means
        // recounting both indexes.
        sp.setSpan(span, 17, 29, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return sp
    }

    private fun updateConfirmState() {
        // Despite its name, this value is true when either field is empty, and it is passed to
        // setDisable.
        val enable = findViewById<EditText>(R.id.name).text.isNullOrEmpty() || findViewById<EditText>(R.id.id).text.isNullOrEmpty()
        findViewById<CommonBottomButtonBarView>(R.id.addCarPersonalBottomBar).primaryButtonView.setDisable(enable)
    }
}
