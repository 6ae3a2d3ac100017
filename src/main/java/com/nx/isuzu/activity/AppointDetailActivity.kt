/*
 * Shows the detail of one maintenance appointment. getNetData shows a loading dialog and asks the
 * view model for the record named by the "maintainId" extra. The observer in dataObserver hides
 * the dialog, caches the record in maintainDetailData and fills every view through bindDetail. The
 * single action row opens the comment page for FINISH records or the cancel page for WAIT records.
 * When either page returns result code 10 or 11, that code is remembered, the record is reloaded,
 * and on back the code is handed to the caller unless the page was opened from a push.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.MaintainDetailData
import com.nx.isuzu.model.MaintainDetailModel
import com.nx.isuzu.model.MaintainDetailSettlement
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RepairProcessUiFormatter
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.structure.IView
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.startActivityForResult

class AppointDetailActivity : BaseActivity() {

    companion object {
        /**
         * onActivityResult reacts only to these two result codes; any other code leaves the page
         * and pendingResultCode unchanged.
         */
        private const val RESULT_CODE_CANCEL = 10
        private const val RESULT_CODE_COMMENT = 11
    }

    /**
     * Last qualifying result code from a child page. It stays null until one arrives, and while
     * null, handleBackNavigation sets no result.
     */
    private var pendingResultCode: Int? = null
    /**
     * The click handlers read the detail from here. Before the first response, or after a null
     * one, the phone tap only shows its toast and the action tap does nothing.
     */
    private var maintainDetailData: MaintainDetailData? = null
    /**
     * Built on first use without synchronisation. The activity is attached to the view model as
     * its IView at that moment.
     */
    private val maintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).also {
            it.setView(this as IView)
        }
    }
    /**
     * The five stars in display order; renderEvaluationStars lights the first score of them. The
     * lookups are lazy, so they run only after the layout exists.
     */
    private val evaluationStars by lazy {
        listOf(
            findViewById<ImageView>(R.id.starOne),
            findViewById<ImageView>(R.id.starTwo),
            findViewById<ImageView>(R.id.starThree),
            findViewById<ImageView>(R.id.starFour),
            findViewById<ImageView>(R.id.starFive)
        )
    }

    override fun getLayoutId(): Int = R.layout.appoint_detail_layout

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        // The header arrow and the hardware back key both go through handleBackNavigation, so push
        // routing and the pending result are handled the same way.
        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener {
            handleBackNavigation()
        }
        // The number is resolved at tap time from the cached detail: the service phone first, then
        // the notice phone, with a toast if both are blank.
        findViewById<ImageView>(R.id.service_phone).setOnClickListener {
            eventId("06050402B")
            val phone = getPhoneNumber(maintainDetailData)
            if (phone.isNullOrEmpty()) {
                L.showShort("当前电话为空，不能拨打")
                return@setOnClickListener
            }
            showCallDialog("拨打电话", phone)
        }
        // The container and its text carry the same handler, so a tap on either reaches
        // handleDetailActionClick.
        findViewById<LinearLayout>(R.id.detailActionContainer).setOnClickListener {
            handleDetailActionClick()
        }
        findViewById<TextView>(R.id.detailActionText).setOnClickListener {
            handleDetailActionClick()
        }
    }

    override fun bindEvent() = Unit

    override fun dataObserver() {
        // The model or its data may be null; bindDetail then shows dashes and hides the optional
        // rows.
        maintenanceViewModel.maintainDetailModel.observe(this, Observer<MaintainDetailModel?> {
            hideDialog()
            maintainDetailData = it?.data
            bindDetail(it?.data)
        })
    }

    override fun getNetData() {
        showDialog()
        maintenanceViewModel.getMaintenanceDetail(intent.getStringExtra("maintainId"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked; only these result codes trigger a reload, which
        // refreshes the status, evaluation and action row after a cancel or comment.
        if (resultCode == RESULT_CODE_CANCEL || resultCode == RESULT_CODE_COMMENT) {
            pendingResultCode = resultCode
            getNetData()
        }
    }

    /**
     * Back is handled on key release. super.onKeyUp still runs afterwards, with finish already
     * requested.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun bindDetail(detailData: MaintainDetailData?) {
        // The shown status can differ from the raw one: a FINISH record with score "4" resolves to
        // EVALUATED, so its label becomes 已评价 and it gets the success colour.
        val resolvedStatus = resolveDetailStatus(detailData)
        findViewById<TextView>(R.id.type).text = mapType(detailData?.type)
        findViewById<TextView>(R.id.status).text = mapStatus(resolvedStatus)
        findViewById<TextView>(R.id.status).setTextColor(
            ContextCompat.getColor(this, mapStatusColor(resolvedStatus))
        )
        findViewById<TextView>(R.id.appointmentTime).text =
                RepairProcessUiFormatter.dateTime(detailData?.appointmentTime)
        findViewById<TextView>(R.id.name).text =
                RepairProcessUiFormatter.text(detailData?.dealerInfo?.name)
        findViewById<TextView>(R.id.address).text =
                RepairProcessUiFormatter.text(detailData?.dealerInfo?.address)
        findViewById<TextView>(R.id.orderIdValue).text = textOrDash(detailData?.orderId)
        findViewById<TextView>(R.id.startTimeValue).text =
                RepairProcessUiFormatter.dateTime(detailData?.startTime)
        findViewById<TextView>(R.id.endTimeValue).text =
                RepairProcessUiFormatter.dateTime(detailData?.endTime)
        findViewById<TextView>(R.id.noticeMan).text = textOrDash(detailData?.dealerInfo?.noticeMan)
        findViewById<TextView>(R.id.price).text = formatAmount(detailData?.totalPrice)
        // A blank or missing licence hides the row; otherwise the trimmed text is shown.
        val licenseText = detailData?.license?.trim()
        findViewById<TextView>(R.id.license).apply {
            visibility = if (licenseText.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!licenseText.isNullOrEmpty()) {
                text = licenseText
            }
        }
        // The icon is visible only when getPhoneNumber finds a number, the same check the click
        // handler makes.
        val servicePhone = getPhoneNumber(detailData)
        findViewById<ImageView>(R.id.service_phone).visibility =
            if (servicePhone.isNullOrEmpty()) View.GONE else View.VISIBLE
        bindCommentStatus(detailData)
        bindCancelReason(detailData)
        // Null entries in the settlement list are dropped before the rows are built.
        bindSettlementItems(detailData?.settlement?.filterNotNull(), detailData?.totalPrice)
    }

    private fun bindCommentStatus(detailData: MaintainDetailData?) {
        // Branch order matters. A FINISH record that already has a score or content matches
        // hasEvaluation first, so it shows the stars instead of the 去评价 action.
        when {
            hasEvaluation(detailData) -> {
                findViewById<LinearLayout>(R.id.detailActionContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.evaluationSection).visibility = View.VISIBLE
                // A score that is not a number counts as 0, so every star shows the default image.
                renderEvaluationStars(detailData?.evaluate?.score?.toIntOrNull() ?: 0)
                findViewById<TextView>(R.id.evaluationContent).text =
                    RepairProcessUiFormatter.text(detailData?.evaluate?.content)
            }
            detailData?.status == "FINISH" -> {
                findViewById<LinearLayout>(R.id.detailActionContainer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.detailActionText).text = "去评价"
                findViewById<ImageView>(R.id.detailActionIcon).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.evaluationSection).visibility = View.GONE
            }
            // Only WAIT records can be cancelled, matching the check in openCancelPage.
            detailData?.status == "WAIT" -> {
                findViewById<LinearLayout>(R.id.detailActionContainer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.detailActionText).text = "取消预约"
                findViewById<ImageView>(R.id.detailActionIcon).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.evaluationSection).visibility = View.GONE
            }
            else -> {
                // Any other status, or null data, hides both the action row and the evaluation
                // section.
                findViewById<LinearLayout>(R.id.detailActionContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.evaluationSection).visibility = View.GONE
            }
        }
    }

    private fun bindCancelReason(detailData: MaintainDetailData?) {
        val cancelReasonRow = findViewById<ConstraintLayout>(R.id.cancelReasonRow)
        // The row appears only for CANCEL. A null or whitespace-only cause shows 暂无信息.
        if (detailData?.status != "CANCEL") {
            cancelReasonRow.visibility = View.GONE
            return
        }
        cancelReasonRow.visibility = View.VISIBLE
        findViewById<TextView>(R.id.cancelReasonValue).text =
            detailData?.cause?.trim()?.ifEmpty { null } ?: "暂无信息"
    }

    private fun bindSettlementItems(settlementList: List<MaintainDetailSettlement>?, totalPrice: String?) {
        // Cleared first because bindDetail runs again after each reload; without this, fee rows
        // would pile up.
        findViewById<LinearLayout>(R.id.feeListContainer).removeAllViews()
        val isEmpty = settlementList.isNullOrEmpty()
        findViewById<TextView>(R.id.emptyFee).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<View>(R.id.feeTotalDivider).visibility = if (isEmpty) View.GONE else View.VISIBLE
        // With items, the total row always shows. With no items, it shows only when totalPrice is
        // non-empty, e.g. an empty list with "200" still shows the row.
        findViewById<RelativeLayout>(R.id.totalRow).visibility =
            if (!isEmpty) View.VISIBLE else if (totalPrice.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (isEmpty) {
            return
        }

        val inflater = LayoutInflater.from(this)
        settlementList?.forEachIndexed { index, item ->
            val itemView = inflater.inflate(
                R.layout.appoint_detail_view_item,
                findViewById<LinearLayout>(R.id.feeListContainer),
                false
            )
            // Inflating with attachToRoot false still yields params from the container. A plain
            // MATCH_PARENT/WRAP_CONTENT set is used if those are not LinearLayout params.
            val params = itemView.layoutParams as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // 16dp spacing between fee rows, none above the first
            params.topMargin = if (index == 0) {
                0
            } else {
                (resources.displayMetrics.density * 16).toInt()
            }
            // The params are assigned back so that newly created ones take effect. At density 2.0
            // the gap is 32 px, and toInt truncates, so density 1.75 gives 28.
            itemView.layoutParams = params
            itemView.findViewById<TextView>(R.id.content).text =
                RepairProcessUiFormatter.text(item.content)
            itemView.findViewById<TextView>(R.id.price).text = formatAmount(item.price)
            findViewById<LinearLayout>(R.id.feeListContainer).addView(itemView)
        }
    }

    private fun renderEvaluationStars(score: Int) {
        // Score 3 lights stars 0–2; zero or a negative score lights none, and anything above 5
        // lights all five.
        evaluationStars.forEachIndexed { index, imageView ->
            imageView.setImageResource(
                if (index < score) R.mipmap.star_active else R.mipmap.star_default
            )
        }
    }

    private fun handleDetailActionClick() {
        // Only FINISH and WAIT act, the two statuses for which bindCommentStatus shows the row.
        when (maintainDetailData?.status) {
            "FINISH" -> openCommentPage()
            "WAIT" -> openCancelPage()
            else -> Unit
        }
    }

    private fun openCommentPage() {
        val maintainId = maintainDetailData?.id
        // The id and evaluation are checked again at tap time, with a toast instead of navigation
        // when either check fails.
        if (maintainId.isNullOrEmpty()) {
            L.showShort("暂无可评价的维修单")
            return
        }
        if (hasEvaluation(maintainDetailData)) {
            L.showShort("该预约已评价")
            return
        }
        eventId("060505B")
        // Request code 10; the reload depends only on the result code the comment page returns.
        startActivityForResult<CommentAppointActivity>(
            10,
            "maintainId" to maintainId
        )
    }

    private fun openCancelPage() {
        val maintainId = maintainDetailData?.id
        if (maintainId.isNullOrEmpty()) {
            L.showShort("暂无可取消的预约")
            return
        }
        // The status check repeats the one that chose this action, guarding against the cached
        // detail having changed.
        if (maintainDetailData?.status != "WAIT") {
            L.showShort("当前预约不可取消")
            return
        }
        eventId("060501B")
        startActivityForResult<CancelAppointActivity>(
            10,
            "maintainId" to maintainId
        )
    }

    private fun handleBackNavigation() {
        // Opened from a push notification: go to login or the main tabs instead of just closing
        if (intent.getStringExtra("pushFlag") == "1") {
            // Without login info, IS_OUT is stored as false and the login page opens; otherwise
            // the main tabs open. Either way the page finishes without setting a result.
            if (DataManager.loginInfoBean == null) {
                PrefUtils.put("IS_OUT", false)
                startActivity(Intent().apply {
                    setClass(this@AppointDetailActivity, LoginActivity::class.java)
                })
            } else {
                startActivity(Intent().apply {
                    setClass(this@AppointDetailActivity, MainTabActivity::class.java)
                })
            }
            finish()
            return
        }

        // The pending code is returned with the activity's own launch intent as the data.
        pendingResultCode?.let {
            hideDialog()
            setResult(it, intent)
        }
        finish()
    }

    /**
     * Both numbers are trimmed. A blank service phone falls back to the notice phone, e.g. " " and
     * "123" give "123"; two blanks give null.
     */
    private fun getPhoneNumber(detailData: MaintainDetailData?): String? {
        val servicePhone = detailData?.dealerInfo?.servicePhone?.trim()
        if (!servicePhone.isNullOrEmpty()) {
            return servicePhone
        }
        val noticePhone = detailData?.dealerInfo?.noticePhone?.trim()
        return noticePhone.takeIf { !it.isNullOrEmpty() }
    }

    /**
     * Unknown or null types show "--".
     */
    private fun mapType(type: String?): String = when (type) {
        "MAINTAIN" -> "保养"
        "REPAIR" -> "维修"
        else -> "--"
    }

    /**
     * Maps status codes to display labels; null or unknown codes show "--".
     */
    private fun mapStatus(status: String?): String = when (status) {
        "WAIT" -> "待确认"
        "CONFIRMED" -> "未进站"
        "WAITING" -> "待进站"
        "UNDERWAY" -> "服务中"
        "CANCEL" -> "已取消"
        "FINISH" -> "已完成"
        "EVALUATED" -> "已评价"
        "OVERDUE" -> "已过期"
        else -> "--"
    }

    /**
     * Returns a colour resource id. CANCEL, OVERDUE, null and unknown statuses all share
     * trip_secondary_text.
     */
    private fun mapStatusColor(status: String?): Int = when (status) {
        "WAIT", "CONFIRMED", "WAITING", "UNDERWAY" -> R.color.trip_switch_blue
        "FINISH", "EVALUATED" -> R.color.appoint_status_success
        else -> R.color.trip_secondary_text
    }

    /**
     * " 12.5 " becomes "¥12.5", "¥8" is kept as is, and null or blank gives "--".
     */
    private fun formatAmount(value: String?): String {
        val safeValue = value?.trim().orEmpty()
        if (safeValue.isEmpty()) {
            return "--"
        }
        return if (safeValue.startsWith("¥")) safeValue else "¥$safeValue"
    }

    /**
     * The status text and colour use this value, while the action row and the click handling read
     * the raw status.
     */
    private fun resolveDetailStatus(detailData: MaintainDetailData?): String? =
        if (hasEvaluation(detailData)) "EVALUATED" else detailData?.status

    // Evaluated if the status says so, or a positive score or non-blank content exists
    private fun hasEvaluation(detailData: MaintainDetailData?): Boolean =
        detailData?.status == "EVALUATED" || (detailData?.evaluate?.score?.toIntOrNull() ?: 0) > 0 || !detailData?.evaluate?.content?.trim().isNullOrEmpty()

    /**
     * Trims the value; null, "" and "   " all become "--".
     */
    private fun textOrDash(value: String?): String = value?.trim()?.ifEmpty { null } ?: "--"
}
