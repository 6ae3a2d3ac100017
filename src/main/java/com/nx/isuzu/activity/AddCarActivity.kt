/*
 * Lets the user add a car by entering the last eight characters of its VIN, checks them through
 * AddCarViewModel, and routes to the next page based on the result. Typing into vinInput resets
 * the status text and the bottom button, and auto-submits once eight characters are present.
 * submitVinSuffix shows a progress dialog and calls checkVinInfo2. The checkVinModel2 observer
 * hides that dialog and passes the response to handleVinCheckResult. That method stores the data
 * and either opens a follow-up activity or switches the bottom button between "next" and "appeal"
 * through primaryAction.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.CheckVinData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RealnameHelper
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click

import java.util.Locale

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_add_car.*

import org.jetbrains.anko.startActivity

class AddCarActivity : BaseActivity(), TextWatcher {
    companion object {
        /**
         * primaryAction holds one of these two values, and the bottom button's click handler
         * branches on it.
         */
        private const val ACTION_NEXT = 0
        private const val ACTION_APPEAL = 1
        /**
         * Both the auto-submit in afterTextChanged and the bottom bar's visibility in
         * renderNextAction compare against this length.
         */
        private const val VIN_SUFFIX_LENGTH = 8
        private const val DEFAULT_STATUS_MESSAGE = "请联系购车的销售顾问，等待实销信息同步，同步后即可添加车辆"
    }

    /**
     * The view model is built on first use and is then given this activity through setView.
     */
    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)
                .get(AddCarViewModel::class.java)
                .also { it.setView(this) }
    }
    /**
     * Holds the last check result. openAppealPage reads it, and it becomes null when a response
     * carries no data.
     */
    private var checkVinData: CheckVinData? = null
    private var primaryAction = ACTION_NEXT

    override fun getLayoutId() = R.layout.activity_add_car

    /**
     * Since the input starts empty, renderNextAction leaves the bottom bar invisible at first.
     */
    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        setStatisticsId("0202P")
        renderLocationTip()
        renderDefaultStatusMessage()
        renderNextAction()
    }

    override fun bindEvent() {
        addCarHeader.setOnBackActionClickListener { finish() }

        addCarHeader.setOnRightFirstIconClickListener { openVehicleScanner() }

        vinInput.addTextChangedListener(this)
        clearVinInput.click {
            vinInput.text.clear()
        }
        // One button serves both states: ACTION_APPEAL opens the appeal flow, and any other value
        // resubmits the VIN suffix.
        addCarBottomBar.primaryButtonView.setOnClickListener {
            if (primaryAction == ACTION_APPEAL) {
                openAppealPage()
            } else {
                submitVinSuffix()
            }
        }
    }

    override fun dataObserver() {
        // A null response passes nulls for code, description and data, so it falls into the else
        // branch and shows an empty error with the appeal button.
        addCarViewModel.checkVinModel2.observe(this, Observer {
            hideDialog()
            handleVinCheckResult(it?.code, it?.description, it?.data)
        })
    }

    private fun handleVinCheckResult(code: String?, description: String?, data: CheckVinData?) {
        checkVinData = data
        // This flag is checked before the code, so a value of 1 overrides whatever code came back.
        if (data?.vehicleInfo?.vehicleConnectedFlag == 1) {
            renderErrorMessage(getString(R.string.tip_no_iov))
            RealnameHelper.showNotIOVDialog(this)
            renderNextAction()
            return
        }
        Log.w("TAG1", "devuser add caar:" + code)
        when (code) {
            "000001" -> {
                L.showShort(getString(R.string.tip_has_binded))
                startActivity<CarManagerActivity>("flag" to "AddarActivity")
            }

            "000002" -> {
                // finish only marks this activity to close, so the following startActivity still
                // runs and the new page replaces this one.
                finish()
                startActivity<AddCarPersonalActivity>("modelName" to checkVinData?.vehicleInfo?.seriesName,
                        "vin" to checkVinData?.vehicleInfo?.vin)
            }
            "000000" -> {
                // For any owner type other than these two, nothing further happens and the screen
                // stays as it is.
                when (checkVinData?.ownerInfo?.type) {
                    "ENTERPRISE" -> {
                        finish()
                        startActivity<AddCarCompanyActivity>("modelName" to checkVinData?.vehicleInfo?.seriesName,
                                "vin" to checkVinData?.vehicleInfo?.vin, "name" to checkVinData?.ownerInfo?.name,
                                "vehicleId" to checkVinData?.vehicleInfo?.id, "iccid" to checkVinData?.vehicleInfo?.iccid)
                    }
                    "PERSONAL" -> {
                        finish()
                        startActivity<AddCarPersonalEActivity>("modelName" to checkVinData?.vehicleInfo?.seriesName,
                                "vin" to checkVinData?.vehicleInfo?.vin, "name" to checkVinData?.ownerInfo?.name,
                                "vehicleId" to checkVinData?.vehicleInfo?.id, "iccid" to checkVinData?.vehicleInfo?.iccid)
                    }
                }
            }
            "160001", "160102",
            "160301", "160501" -> {
                // For these four codes the error is shown but the button stays "next", so the user
                // can edit and retry. Every other code reaches the else branch and offers an
                // appeal.
                renderErrorMessage(description)
                renderNextAction()
            }
            else -> {
                renderErrorMessage(description)
                renderAppealAction()
            }
        }
    }

    override fun getNetData() {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Every edit restores the default message and the "next" button, which discards an earlier
        // appeal state. For example, typing the eighth character triggers a check without tapping
        // the button.
        clearVinInput.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        renderDefaultStatusMessage()
        renderNextAction()
        if (s != null && s.length == VIN_SUFFIX_LENGTH) {
            submitVinSuffix()
        }
    }

    /**
     * 渲染车架号位置提示，并把“挡风玻璃处”设置为橙色
     */

    private fun renderLocationTip() {
        val tipText = "tips: 可在车辆挡风玻璃处查看车架号"
        val spannableString = SpannableString(tipText)
        val highlightText = "挡风玻璃处"
        val highlightIndex = tipText.indexOf(highlightText)
        // indexOf returns -1 when the phrase is absent, and the span is then skipped rather than
        // given a negative range.
        if (highlightIndex >= 0) {
            spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF792B")),
                    highlightIndex,
                    highlightIndex + highlightText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        vehicleLocationTip.text = spannableString
    }

    /**
     * 默认状态使用蓝灰色说明文案
     */
    private fun renderDefaultStatusMessage() {
        vinStatusMessage.text = DEFAULT_STATUS_MESSAGE
        vinStatusMessage.setTextColor(Color.parseColor("#7586A6"))
    }

    /**
     * 校验失败时使用红色错误文案
     */
    private fun renderErrorMessage(message: String?) {
        vinStatusMessage.text = message ?: ""
        vinStatusMessage.setTextColor(Color.parseColor("#E24747"))
    }

    /**
     * 普通查询状态主按钮为“下一步”，输入完成后展示
     */
    private fun renderNextAction() {
        primaryAction = ACTION_NEXT
        addCarBottomBar.primaryButtonView.text = "下一步"
        // INVISIBLE keeps the bar's layout space, so the screen does not shift when it appears.
        addCarBottomBar.visibility = if (vinInput.length() == VIN_SUFFIX_LENGTH) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 无法继续添加时展示“车主申诉”
     */
    private fun renderAppealAction() {
        primaryAction = ACTION_APPEAL
        addCarBottomBar.primaryButtonView.text = "车主申诉"
        addCarBottomBar.visibility = View.VISIBLE
    }

    /**
     * 车架号后 8 位输入完成后主动发起查询
     */
    private fun submitVinSuffix() {
        // The input is normalised first, so "ab12cd34" is sent as "AB12CD34". A string whose
        // trimmed length is not eight is ignored.
        val vinSuffix = vinInput.text.toString().trim().toUpperCase(Locale.US)
        if (vinSuffix.length != VIN_SUFFIX_LENGTH) {
            return
        }
        showDialog()
        // The login hash is passed as read and may be null if no login data is held.
        addCarViewModel.checkVinInfo2(vinSuffix, DataManager.loginInfoBean?.data?.hash)
    }

    /**
     * 打开车主申诉流程
     */
    private fun openAppealPage() {
        eventId("0206B")
        startActivity<AppealCarActivity>(
                "vehicleId" to checkVinData?.vehicleInfo?.id,
                "appealType" to checkVinData?.appealTypel
        )
        // This screen closes after the appeal page starts, so going back from the appeal page
        // skips it.
        finish()
    }

    private fun openVehicleScanner() {
        // The camera permission is requested first. The scanner opens only when it is granted, and
        // otherwise a toast is shown.
        getRxPermissions()
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted == true) {
                        startActivity<QrScanAddCarActivity>()
                    } else {
                        L.showShort("亲，同意了权限才能更好的使用软件哦")
                    }
                }
    }
}
