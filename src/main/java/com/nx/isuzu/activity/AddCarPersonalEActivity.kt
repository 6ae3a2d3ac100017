/*
 * Lets a user confirm an ownership binding for a car whose model, VIN and owner name arrive as
 * intent extras, and only the ID number is typed. The confirm button serves two purposes: it sends
 * the bind request, or, after certain failures, it opens the appeal screen. Before the first bind,
 * a separate verification screen must return a result, which is tracked by `vertify`. Server
 * responses are handled in one observer on the view model's `bindCarBaseModel`, which updates the
 * error text, the button label and `appealType`.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.SaveUserVehicleModel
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

import kotlinx.android.synthetic.main.activity_add_car_e_personal.*

import org.jetbrains.anko.startActivity

class AddCarPersonalEActivity : BaseActivity(), TextWatcher {

    /**
     * Created on first use and registered with this activity once; `LazyThreadSafetyMode.NONE`
     * skips locking, so it should only be reached from the main thread.
     */
    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).also {
            it.setView(this@AddCarPersonalEActivity)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_car_e_personal

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        val carImg = CarAutoHelper.carImageFrom(intent.getStringExtra("modelName"))
        car_img?.setImageResource(carImg)
        modelName.setEText(intent.getStringExtra("modelName"))
        vin.setEText(intent.getStringExtra("vin"))
        name.setEText(StringUtils.replaceString(intent.getStringExtra("name")))
        addCarPersonalEBottomBar.getPrimaryButtonView().setText("确认")
        // Runs before any typing, so the button starts disabled unless the ID field already holds
        // 18 characters.
        updateConfirmState()
        setStatisticsId("0203P")
    }

    override fun bindEvent() {
        addCarPersonalEHeader.setOnBackActionClickListener { finish() }
        // This watcher only toggles the clear icon; the activity itself is added as a second
        // watcher at the end of `bindEvent` to drive the confirm state.
        id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((s?.length ?: 0) > 0) {
                    clear_id.show()
                } else {
                    clear_id.hide()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        clear_id.click {
            id.setText("")
        }
        addCarPersonalEBottomBar.getPrimaryButtonView().setOnClickListener {
            // The branch depends on the button's label, which the observer switches to the appeal
            // label after a failed bind whose code is neither success nor "160103".
            if ("车主申诉" == addCarPersonalEBottomBar.getPrimaryButtonView().text.toString()) {
                eventId("0206B")
                startActivity<AppealCarActivity>(
                    "vehicleId" to intent.getStringExtra("vehicleId"),
                    "appealType" to appealType
                )
                finish()
            } else {
                eventId("0205B")
                if (name.text.isNullOrEmpty()) {
                    L.showShort("请输入名字")
                    return@setOnClickListener
                }
                if (id.text.isNullOrEmpty()) {
                    L.showShort("请输入车主身份证号")
                    return@setOnClickListener
                }
                // `vertify` starts false, so the first valid tap opens the verification screen
                // with request code 6. Once that screen returns `RESULT_OK`, `onActivityResult`
                // sets the flag, and later taps bind directly.
                if (vertify) {
                    showDialog()
                    val userInfo = DataManager.userInfoBean
                    val loginInfo = DataManager.loginInfoBean
                    // Returns nothing here; the response arrives through `bindCarBaseModel` in
                    // `dataObserver`, which also hides this dialog.
                    addCarViewModel.bindCarInfo(
                        ToJsonFactory.toJson(
                            hashMapOf(
                                "phoneNumber" to userInfo?.data?.phoneNumber,
                                "hash" to loginInfo?.data?.hash,
                                "vin" to intent.getStringExtra("vin"),
                                "idNumber" to id.text.toString(),
                                "ownerName" to intent.getStringExtra("name"),
                                "newOwner" to false
                            )
                        )
                    )
                } else {
                    startActivityForResult(
                        Intent(
                            this,
                            BindCarVertifyActivity::class.java
                        ), 6
                    )
                }
            }
        }
        id.addTextChangedListener(this)
    }

    override fun dataObserver() {
        addCarViewModel.bindCarBaseModel.observe(this, Observer<SaveUserVehicleModel> {
            // Hides the dialog before branching, so the progress dialog is dismissed for every
            // response code.
            hideDialog()
            when (it?.code) {
                "000000" -> {
                    // The empty handler replaces the dial listener that an earlier "160103"
                    // response may have attached to the message.
                    error_message.click {
                    }
                    // When coming from a successful appeal, a toast and finish are enough.
                    // Otherwise the real-name dialog's button brings an existing
                    // `CarManagerActivity` to the front instead of stacking a new one.
                    if (intent.getBooleanExtra("isFromAppealSucceed", false)) {
                        L.showShort("车辆添加成功")
                        finish()
                        return@Observer
                    }
                    realNameDialog(intent.getStringExtra("iccid"), intent.getStringExtra("vin"), DialogInterface.OnClickListener { _, _ ->
                        val managerIntent = Intent(context, CarManagerActivity::class.java)
                        managerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        managerIntent.putExtra("flag", "AddCarCompanyActivity")
                        startActivity(managerIntent)
                        finish()
                    })
                }
                "160103" -> {
                    // The prefix is 17 characters, so the span from 17 to 29 in `generateSp`
                    // covers exactly the appended 12-character number.
                    error_message.setText(
                        generateSp(
                            "请输入正确的信息，有疑问请咨询客服" + "4000-000-000"
                        )
                    )
                    // The whole message view dials, not only the coloured span.
                    findViewById<TextView>(R.id.error_message).click {
                        showCallDialog("拨打电话", "4000000000")
                    }

                }
                else -> {
                    error_message.click {
                    }
                    error_message.setEText(it?.description)
                    addCarPersonalEBottomBar.getPrimaryButtonView().setText("车主申诉")
                    // Kept for the appeal branch of the button; it falls back to empty when the
                    // response has no appeal type.
                    appealType = it?.data?.appealTypel ?: ""
                }
            }
        })
    }

    private var vertify = false

    /**
     * Sets the flag so that later confirmations skip verification, then sends the same request the
     * button builds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            vertify = true
            val userInfo = DataManager.userInfoBean
            val loginInfo = DataManager.loginInfoBean
            addCarViewModel.bindCarInfo(
                ToJsonFactory.toJson(
                    hashMapOf(
                        "phoneNumber" to userInfo?.data?.phoneNumber,
                        "hash" to loginInfo?.data?.hash,
                        "vin" to intent.getStringExtra("vin"),
                        "idNumber" to id.text.toString(),
                        "ownerName" to intent.getStringExtra("name"),
                        "newOwner" to false
                    )
                )
            )
        }
    }

    /**
     * Stays empty until a failed bind supplies a value, and is passed unchanged to
     * `AppealCarActivity`.
     */
    var appealType = ""

    /**
     * The span offsets are fixed, so the text must be at least 29 characters long; a shorter text
     * makes `setSpan` throw `IndexOutOfBoundsException`.
     */
    fun generateSp(text: String): SpannableString {
        val sp = SpannableString(text)

        // The same colour is used for the normal and pressed states, and both backgrounds are 0,
        // so pressing causes no visible change.
        val color = Color.parseColor("#E24747")

        //使用QMUITouchableSpan修饰
        sp.setSpan(object : QMUITouchableSpan(color, color, 0, 0) {
            // Only logs; dialing is handled by the click listener on the message view.
            override fun onSpanClick(widget: View) {
                L.i("click")
            }
        }, 17, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return sp
    }

    override fun getNetData() {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Called for the ID field only, because that is the one view this activity is registered on.
     */
    override fun afterTextChanged(s: Editable?) {
        updateConfirmState()
    }

    private fun updateConfirmState() {
        // The button is enabled only at exactly 18 characters; for example, 17 or 19 characters
        // leave it disabled.
        addCarPersonalEBottomBar.getPrimaryButtonView().setDisable(id.text?.length != 18)
    }

}
