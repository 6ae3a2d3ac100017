/*
 * Runs the screen where a company owner binds a vehicle by entering an 8-character organisation
 * code. Vehicle details come in through the launching Intent and are shown read-only. The bottom
 * button first confirms the binding. The first confirm opens a verification screen, and its OK
 * result triggers the bind request. The view model's response decides the outcome: on success the
 * screen closes or moves to the car manager, and on other codes the button is relabelled so the
 * next tap opens the appeal flow instead.
 */
package com.nx.isuzu.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.View

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.span.QMUITouchableSpan
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.StringUtils
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_add_car_company.*

import org.jetbrains.anko.internals.AnkoInternals

class AddCarCompanyActivity : BaseActivity(), TextWatcher {
    /**
     * Filled from the failed bind response and forwarded to the appeal screen. It stays empty
     * until a response carries it.
     */
    var appealType = ""
    /**
     * Becomes true after the verification screen returns OK. Later confirms then bind directly
     * without opening verification again.
     */
    private var vertify = false
    /**
     * Created on first use. The activity is attached to the view model once, at that time.
     */
    private val addCarViewModel: AddCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).let {
            val viewModel=it.get(AddCarViewModel::class.java)
            viewModel.setView(this)
            viewModel
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_car_company

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        val carIcon = CarAutoHelper.carImageFrom(intent.getStringExtra("modelName"))
        car_img?.setImageResource(carIcon)
        modelName.setEText(intent.getStringExtra("modelName"))
        vin.setEText(intent.getStringExtra("vin"))
        name.setEText(StringUtils.replaceString(intent.getStringExtra("name")))
        addCarCompanyBottomBar.primaryButtonView.text = "确认"
        // Runs before any text is typed, so the button starts disabled.
        updateConfirmState()
        setStatisticsId("0204P")
    }

    override fun getNetData() {
    }

    override fun bindEvent() {
        addCarCompanyHeader.setOnBackActionClickListener { finish() }
        id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) clear_id.show() else clear_id.hide()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        clear_id.click {
            id.setText("")
        }
        addCarCompanyBottomBar.primaryButtonView.setOnClickListener {
            // The button's label is the only state that tells the confirm mode from the appeal
            // mode. The label is changed in the response observer.
            val appealTypeFlag = "车主申诉" == addCarCompanyBottomBar.primaryButtonView.text.toString()
            if (appealTypeFlag) {
                eventId("0206B")
                AnkoInternals.internalStartActivity(this, AppealCarActivity::class.java, arrayOf("vehicleId" to intent.getStringExtra("vehicleId") , "appealType" to appealType))
                finish()
            } else {
                eventId("0205B")
                if (id.text.isNullOrEmpty()) {
                    L.showShort("请输入组织机构代码后8位")
                    return@setOnClickListener
                }
                if (vertify) {
                    bindCar()
                } else {
                    val intent = Intent(this@AddCarCompanyActivity, BindCarVertifyActivity::class.java)
                    // The result is handled in onActivityResult, which does not check this request
                    // code.
                    startActivityForResult(intent, 6)
                }
            }

        }
    }

    override fun dataObserver() {
        hideDialog()
        addCarViewModel.bindCarBaseModel.observe(this, Observer {
            hideDialog()
            // A null response skips both special codes and falls through to the generic error
            // handling below.
            when (it?.code) {
                "160103" -> {
                    error_message.text = "请输入正确的信息，有疑问请咨询客服4000-555-000".generateSp()
                    // Tapping the error opens a call dialog. The other branches reset this with an
                    // empty click handler, so a stale handler does not persist.
                    error_message.click {
                        showCallDialog("拨打电话", "4000555000")
                    }
                    return@Observer
                }
                "000000" -> {
                    error_message.click { }
                    // A launch flagged as coming from a successful appeal just closes here and
                    // skips the real-name dialog.
                    if (intent.getBooleanExtra("isFromAppealSucceed", false)) {
                        L.showShort("车辆添加成功")
                        finish()
                        return@Observer
                    }

                    realNameDialog(intent.getStringExtra("iccid"), intent.getStringExtra("vin")) { _, _ ->
                        val intent = Intent(context, CarManagerActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra("flag","AddCarCompanyActivity")
                        startActivity(intent)
                        finish()
                    }
                    return@Observer
                }
            }
            error_message.click { }
            error_message.setEText(it?.description)
            addCarCompanyBottomBar.primaryButtonView.text = "车主申诉"
            appealType = it?.data?.appealTypel ?: ""
        })
        // Every edit to the code field re-runs updateConfirmState through afterTextChanged.
        id.addTextChangedListener(this)
    }

    /**
     * Colours and makes touchable the characters from index 17 up to 29 (exclusive) of the
     * receiver, which covers the dashed number in the 160103 message. A string shorter than 29
     * characters would make setSpan throw.
     */
    private fun String.generateSp(): SpannableString {
        val spannableString = SpannableString(this@generateSp)
        val errorColor = Color.parseColor("#E24747")
        spannableString.setSpan(object : QMUITouchableSpan(errorColor, errorColor, errorColor, 0, 0) {//给特定字符串添加点击手势处理事件，填充自己的逻辑即可
            override fun onSpanClick(widget: View) {
                L.i("click")
            }
        }, 17, 29, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result binds the car, whichever activity returned it.
        if (resultCode == Activity.RESULT_OK) {
            vertify = true
            bindCar()
        }
    }

    fun bindCar() {
        showDialog()
        // The field value is read at send time, so edits made while verification was open are
        // included. Sending with newOwner set to false is fixed here.
        addCarViewModel.bindCarInfo(ToJsonFactory.toJson(
                hashMapOf(
                        "phoneNumber" to DataManager.userInfoBean?.data?.phoneNumber
                        , "hash" to DataManager.loginInfoBean?.data?.hash
                        , "vin" to intent.getStringExtra("vin")
                        , "idNumber" to id.text.toString()
                        , "ownerName" to intent.getStringExtra("name")
                        , "newOwner" to false
                )
        ))
    }

    override fun afterTextChanged(s: Editable?) {
        updateConfirmState()
    }

    private fun updateConfirmState() {
        // The button is enabled only when the text is exactly 8 characters long. For example, 7 or
        // 9 characters disable it. This also applies while the button is labelled for appeal.
        addCarCompanyBottomBar.primaryButtonView.setDisable(!(id.text != null && id.text.length == 8))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
