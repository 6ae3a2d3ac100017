package com.nx.isuzu.activity

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.loper7.date_time_picker.utils.DatePickHelper
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.push.PushModel
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ViewFactory
import com.nx.isuzu.viewModel.OtaUpdateViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonDateTimePickerDialog
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.isuzu.widget.CommonRadioButtonView
import com.nx.isuzu.widget.VehicleOtaProgressMaskView
import com.nx.kv.baselibrary.log.L
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

//oto升级页面
class VehicleOtaActivity : BaseActivity() {

    /**
     * NONE skips locking. Every access here is on the main thread. setView runs once, when the
     * model is first used.
     */
    internal val mViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(OtaUpdateViewModel::class.java).apply {
            this.setView(this@VehicleOtaActivity)
        }
    }

    private var isReleaseNotesExpanded = false
    private var isVersionCardUpdating = false
    internal var alertDialog: Dialog? = null
    /**
     * True while a sent command has no result yet. A push event sets it back to false, so the
     * delayed timeout dialogs from handleTboxTimeOut and waitStatus3001 only appear if no push
     * arrived first.
     */
    internal var mayTimeOut = false
    private var pollingTag = false

    private val uiDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    private val uiTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val uiDateTimeFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())

    /**
     * 15 is the empty state. Until installStatus emits, the empty view shows and
     * updateActionButtons hides the bottom bar.
     */
    private var currentInstallStatus = 15
    private var lastWarningMessage = ""

    internal val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.activity_vehicle_ota
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        window.statusBarColor = android.graphics.Color.parseColor("#F6F7F8")

        findViewById<CommonLightHeaderView>(R.id.headerView).setOnBackActionClickListener {
            handleBackNavigation()
        }

        showCarImage()
        val currentCar = DataManager.defaultCarInfoBean
        showVinSerial(currentCar?.vin)
        updateReleaseNotesExpanded(false)
        updateActionButtons()
    }

    override fun bindEvent() {
        findViewById<LinearLayout>(R.id.layoutVersionHeader).setOnClickListener {
            val releaseNotes = findViewById<TextView>(R.id.tvReleaseNotes).text?.toString()
            // Only toggles when there is text to show.
            if (!releaseNotes.isNullOrBlank()) {
                updateReleaseNotesExpanded(!isReleaseNotesExpanded)
            }
        }

        findViewById<CommonRadioButtonView>(R.id.radioDeclare).setOnCheckedChangeListener {
            updateActionButtons()
        }
        findViewById<TextView>(R.id.tvDisclaimerLink).setOnClickListener {
            showDisclaimerDialog()
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setOnClickListener {
            handleSecondaryButtonClick()
        }
        findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setOnClickListener {
            handlePrimaryButtonClick()
        }
    }

    override fun dataObserver() {
        RxBus.getDefault().subscribe(this, "OTA_UPDATE", object : RxBus.Callback<PushModel>() {
            override fun onEvent(t: PushModel?) {
                Log.w("OTA", "alexw ota query ota by jpush")
                // The bus callback may arrive off the main thread, so all view and dialog work is
                // posted to the UI thread.
                runOnUiThread {
                    hideDialog()
                    mayTimeOut = false
                    alertDialog?.dismiss()
                    val vin = DataManager.defaultCarInfoBean?.vin
                    mViewModel.checkNewVersion(vin)
                    // A push means the command finished, so this clears the pending timeout,
                    // closes any open alert and reloads the version state.
                    mViewModel.handleTaskException(t?.description)
                    t?.otaRdsStates?.let {
                        // Only logged when the push carries otaRdsStates.
                        L.write("OTA status changed:${it.toInt()} with vin:$vin and message:${t.description}")
                    }
                }
            }
        })

        mViewModel.installStatus.observe(this, Observer { status ->
            status?.let {
                // Must be stored before rendering: updateVersionCardAppearance and
                // updateActionButtons read currentInstallStatus, not the argument.
                currentInstallStatus = it
                renderInstallStatus(it)
            }
        })

        mViewModel.expectedTime.observe(this, Observer {
            findViewById<TextView>(R.id.tvUpgradeTime).text = it ?: ""
            // Reads the status already stored. If expectedTime arrives before installStatus, the
            // old status decides visibility until renderInstallStatus sets it again.
            findViewById<TextView>(R.id.tvUpgradeTime).visibility =
                if (currentInstallStatus == 1 || currentInstallStatus == 2 || currentInstallStatus == 5 || currentInstallStatus == 6 || currentInstallStatus == 4) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        })

        mViewModel.newVersionCode.observe(this, Observer {
            findViewById<TextView>(R.id.tvLatestVersion).text = it ?: ""
        })

        mViewModel.updateContent.observe(this, Observer {
            findViewById<TextView>(R.id.tvReleaseNotes).text = it ?: ""
            syncReleaseNotesVisibility()
        })

        mViewModel.warningAlert.observe(this, Observer {
            handleWarningMessage(it)
        })

        mViewModel.hasNewVersion.observe(this, Observer {
            hideDialog()
        })

        mViewModel.scheduledTime.observe(this, Observer {
            updateActionButtons()
        })

        // An empty or missing sendId starts no polling and does not arm the timeout.
        mViewModel.remoteSendModel.observe(this, Observer { sendModel ->
            sendModel?.data?.sendId?.takeIf { it.isNotEmpty() }?.also { sendId ->
                Log.w("OTA", "alexw remote sendId:$sendId")
                startPollingCmdStatus(sendId)
                mayTimeOut = true
            }
        })

        mViewModel.remoteStatusModel.observe(this, Observer { statusModel ->
            if (statusModel == null) {
                // A null status model stops polling, so one failed status request ends the wait.
                pollingTag = false
                hideDialog()
                return@Observer
            }

            when (statusModel.data.status) {
                "CMD_SUCCEED" -> {
                    pollingTag = false
                    // Success only means the command reached the vehicle. The final result comes
                    // by push, so a timeout alert is scheduled in case the push never arrives.
                    val timeOutAlert = mViewModel.getTimeOutAlert(statusModel.data.cmdCode)
                    handleTboxTimeOut(timeOutAlert)
                }

                "CMD_FAILED" -> {
                    pollingTag = false
                    hideDialog()
                    if (!TextUtils.isEmpty(statusModel.data.failedReason)) {
                        L.showShort(statusModel.data.failedReason)
                    }
                }

                "CMD_PROCESSING" -> Unit

                "CMD_TIMEOUT" -> {
                    pollingTag = false
                    hideDialog()
                    if (!TextUtils.isEmpty(statusModel.data.failedReason)) {
                        L.showShort(statusModel.data.failedReason)
                    } else {
                        handleCmdError(statusModel.data.cmdCode)
                    }
                }

                else -> {
                    pollingTag = false
                    hideDialog()
                    handleCmdError(statusModel.data.cmdCode)
                }
            }
        })

        mViewModel.waitStatus3001.observe(this, Observer {
            if (it == true) {
                hideDialog()
                mayTimeOut = true
                // Uses the alert for cmd code "00020" and waits 62 seconds. The loading dialog was
                // already hidden above, so the user can use the page during the wait.
                handler.postDelayed({
                    val timeOutAlert = mViewModel.getTimeOutAlert("00020")
                    if (mayTimeOut) {
                        if (this@VehicleOtaActivity.isFinishing || this@VehicleOtaActivity.isDestroyed) return@postDelayed

                        if (!TextUtils.isEmpty(timeOutAlert)) {
                            alertDialog?.dismiss()
                            alertDialog = ViewFactory.makeCenterContentDialog(this, timeOutAlert)
                            alertDialog?.show()
                            ViewFactory.letPositiveButtonCentered(alertDialog)
                        }
                    }
                    L.write("handleTboxTimeOut1:${timeOutAlert}#${mayTimeOut}")
                }, 62_000)
            }
        })
    }

    override fun getNetData() {
        // Loading dialog. The hasNewVersion observer hides it when the check returns.
        showDialog(" ")
        val vin = DataManager.defaultCarInfoBean?.vin
        Log.w("OTA", "alexw vin:$vin")
        mViewModel.checkNewVersion(vin)
        showCarImage()
        showVinSerial(vin)
    }

    override fun onBackPressed() {
        handleBackNavigation()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VehicleOtaProgressMaskView>(R.id.viewVersionUpdatingMask).setAnimationEnabled(true)
    }

    override fun onPause() {
        // Stops the mask animation while the page is not in front. onResume turns it back on.
        findViewById<VehicleOtaProgressMaskView>(R.id.viewVersionUpdatingMask).setAnimationEnabled(false)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs are closed and pending timeout callbacks removed, so nothing runs against this
        // activity after it is destroyed.
        hideDialog()
        alertDialog?.dismiss()
        handler.removeCallbacksAndMessages(null)
    }

    private fun renderInstallStatus(status: Int) {
        // Every status-specific view is reset to its default first, so each branch below only
        // turns on what it needs. A status with no branch leaves just the content and bottom area.
        findViewById<CommonEmptyStateView>(R.id.layout_empty).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.layout_content_scroll).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutDisclaimer).visibility = View.GONE

        findViewById<LinearLayout>(R.id.layout_status_line).visibility = View.GONE
        findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.GONE
        findViewById<TextView>(R.id.tvStatusReason).visibility = View.GONE
        findViewById<TextView>(R.id.tvScheduleStatus).visibility = View.GONE
        findViewById<TextView>(R.id.tvUpdatingStatus).visibility = View.GONE
        findViewById<TextView>(R.id.tvUpgradeTime).visibility = View.GONE

        // Both 4 and 6 collapse and lock the release notes. Only 4 switches the card to the
        // progress-mask style in updateVersionCardAppearance.
        isVersionCardUpdating = status == 6 || status == 4
        updateVersionCardAppearance()

        when (status) {
            0 -> {
                findViewById<LinearLayout>(R.id.layout_status_line).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIcon).setImageResource(R.mipmap.success_tip_icon)
                findViewById<TextView>(R.id.tvStatusText).text = "升级成功"
                findViewById<TextView>(R.id.tvStatusText).setTextColor(android.graphics.Color.parseColor("#51A750"))
                findViewById<TextView>(R.id.tvUpgradeTime).visibility = View.GONE
            }

            1, 2 -> {
                findViewById<LinearLayout>(R.id.layoutDisclaimer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvUpgradeTime).visibility = View.VISIBLE
            }

            3 -> {
                findViewById<TextView>(R.id.tvScheduleStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvScheduleStatus).text = "已预约升级"
            }

            4, 6 -> {
                findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.GONE
                findViewById<TextView>(R.id.tvUpdatingStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvUpgradeTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvUpdatingStatus).text =
                    if (status == 6) getString(R.string.ota_will_updating_tip) else getString(R.string.ota_updating_tip)
            }

            5 -> {
                findViewById<LinearLayout>(R.id.layoutDisclaimer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_status_line).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusIcon).setImageResource(R.mipmap.failed_tip_icon)
                findViewById<TextView>(R.id.tvStatusText).text = getString(R.string.ota_update_failed)
                findViewById<TextView>(R.id.tvStatusText).setTextColor(android.graphics.Color.parseColor("#E24747"))
                findViewById<TextView>(R.id.tvStatusReason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatusReason).text =
                    if (lastWarningMessage.isBlank()) getString(R.string.ota_failed_normal) else lastWarningMessage
                findViewById<TextView>(R.id.tvUpgradeTime).visibility = View.VISIBLE
            }

            15 -> {
                findViewById<CommonEmptyStateView>(R.id.layout_empty).visibility = View.VISIBLE
                findViewById<NestedScrollView>(R.id.layout_content_scroll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.GONE
            }
        }

        // Runs after isVersionCardUpdating is set, so notes are hidden for 4 and 6.
        // updateActionButtons then sets the bottom bar and disclaimer visibility again for the new
        // status.
        syncReleaseNotesVisibility()
        updateActionButtons()
    }

    private fun handlePrimaryButtonClick() {
        when (currentInstallStatus) {
            // In the success state the single button just closes the page.
            0 -> finish()
            1, 2, 5 -> {
                if (!ensureDisclaimerChecked()) {
                    return
                }
                mViewModel.executeUpgradeNow(DataManager.defaultCarInfoBean?.vin)
            }

            3 -> showCancelScheduleDialog()
        }
    }

    private fun handleSecondaryButtonClick() {
        // Only statuses 1, 2 and 5 have a secondary action. In status 3 that button shows the time
        // and is disabled.
        when (currentInstallStatus) {
            1, 2, 5 -> {
                if (!ensureDisclaimerChecked()) {
                    return
                }
                showSelectTimeDialog()
            }
        }
    }

    private fun updateActionButtons() {
        val themeColor = android.graphics.Color.parseColor("#F6F7F8")
        when (currentInstallStatus) {
            0 -> {
                findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutDisclaimer).visibility = View.GONE
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).configure(
                    1,
                    themeColor
                )
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setText(getString(R.string.confirm))
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setPlain(false)
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setDisable(false)
            }

            1, 2, 5 -> {
                findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutDisclaimer).visibility = View.VISIBLE
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).configure(
                    2,
                    themeColor
                )
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setText(getString(R.string.update_by_schedule))
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setPlain(true)
                // Both buttons are disabled until the declaration is checked. The click handlers
                // check it again and show a hint if not.
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setDisable(
                    !findViewById<CommonRadioButtonView>(R.id.radioDeclare).isChecked
                )
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setText(getString(R.string.update_now))
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setPlain(false)
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setDisable(
                    !findViewById<CommonRadioButtonView>(R.id.radioDeclare).isChecked
                )
                applyBottomButtonWeights(1f, 1f)
            }

            3 -> {
                findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutDisclaimer).visibility = View.GONE
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).configure(
                    2,
                    themeColor
                )
                // The secondary button only shows the scheduled time and stays disabled. The
                // scheduledTime observer calls this again when the time changes.
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setText(mViewModel.scheduledTime.value ?: "")
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setPlain(false)
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().setDisable(true)
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setText(getString(R.string.cancel))
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setPlain(true)
                findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().setDisable(false)
                applyBottomButtonWeights(1f, 0f)
            }

            4, 6, 15 -> {
                findViewById<LinearLayout>(R.id.layout_bottom_area).visibility = View.GONE
            }
        }
    }

    private fun applyBottomButtonWeights(leftWeight: Float, rightWeight: Float) {
        val secondaryParams = findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().layoutParams as? LinearLayout.LayoutParams
        if (secondaryParams != null) {
            // A weight of 0 makes the button wrap its text. Otherwise width is 0 so the weight
            // sets its share. Example: (1f, 0f) lets the schedule time fill the row and the cancel
            // button wrap.
            secondaryParams.width = if (leftWeight == 0f) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            secondaryParams.weight = leftWeight
            findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getSecondaryButtonView().layoutParams = secondaryParams
        }

        val primaryParams = findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().layoutParams as? LinearLayout.LayoutParams
        if (primaryParams != null) {
            primaryParams.width = if (rightWeight == 0f) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            primaryParams.weight = rightWeight
            findViewById<CommonBottomButtonBarView>(R.id.bottomButtonBar).getPrimaryButtonView().layoutParams = primaryParams
        }
    }

    private fun ensureDisclaimerChecked(): Boolean {
        if (findViewById<CommonRadioButtonView>(R.id.radioDeclare).isChecked) {
            return true
        }
        L.showShort(getString(R.string.ota_update_agree))
        return false
    }

    private fun showCancelScheduleDialog() {
        CommonDialogHelper.show(
            context = this,
            title = getString(R.string.cancel_schedule_tip),
            confirmText = getString(R.string.confirm),
            cancelText = getString(R.string.cancel),
        ) {
            mViewModel.executeCancelSchedule(DataManager.defaultCarInfoBean?.vin)
        }
    }

    private fun showSelectTimeDialog() {
        val startTimeStamp = DatePickHelper.getTheStartTimeStamp(System.currentTimeMillis())
        // The picker range comes from DatePickHelper, from the start timestamp to its matching end
        // timestamp.
        val endTimeStamp = DatePickHelper.getTheEndTimeStamp(startTimeStamp)
        CommonDateTimePickerDialog(
            this,
            getString(R.string.ota_update_schedule_title),
            uiDateFormat.format(Date(startTimeStamp)),
            uiTimeFormat.format(Date(startTimeStamp)),
            uiDateTimeFormat.format(Date(startTimeStamp)),
            uiDateTimeFormat.format(Date(endTimeStamp)),
            5
        ) { _, interfaceTime ->
            mViewModel.updateOnSchedule(interfaceTime) {
                mViewModel.executeSchedule(DataManager.defaultCarInfoBean?.vin, interfaceTime)
            }
        }.show()
    }

    private fun showDisclaimerDialog() {
        val disclaimer = mViewModel.disclaimer.value
        // With no disclaimer loaded, tapping the link does nothing.
        if (disclaimer.isNullOrBlank()) return
        CommonDialogHelper.show(
            context = this,
            title = getString(R.string.ota_update_statement),
            message = disclaimer,
            confirmText = getString(R.string.me_know),
            showCancelButton = false,
        )
    }

    private fun showCarImage() {
        val carImage = CarAutoHelper.carImageFrom(DataManager.defaultCarInfoBean?.seriesName)
        findViewById<ImageView>(R.id.ivCar).setImageResource(carImage)
    }

    private fun showVinSerial(vin: String?) {
        // Shows the last 8 characters. A 17-character VIN shows characters 10 to 17. A shorter or
        // blank VIN shows nothing.
        if (!vin.isNullOrBlank() && vin.length >= 8) {
            findViewById<TextView>(R.id.tvVin).text = "VIN码后8位： ${vin.takeLast(8)}"
        } else {
            findViewById<TextView>(R.id.tvVin).text = ""
        }
    }

    /**
     * While updating, the notes stay collapsed and the header can't be clicked. With no notes, the
     * expand arrow is hidden and any open panel is closed.
     */
    private fun syncReleaseNotesVisibility() {
        if (isVersionCardUpdating) {
            isReleaseNotesExpanded = false
            findViewById<LinearLayout>(R.id.layoutReleaseNotes).visibility = View.GONE
            findViewById<View>(R.id.viewCardDivider).visibility = View.GONE
            findViewById<ImageView>(R.id.ivExpandIcon).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutVersionHeader).isClickable = false
            return
        }

        val hasNotes = !findViewById<TextView>(R.id.tvReleaseNotes).text.isNullOrBlank()
        findViewById<ImageView>(R.id.ivExpandIcon).visibility = if (hasNotes) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.layoutVersionHeader).isClickable = hasNotes
        if (!hasNotes) {
            updateReleaseNotesExpanded(false)
        }
    }

    private fun updateReleaseNotesExpanded(expanded: Boolean) {
        if (isVersionCardUpdating) {
            isReleaseNotesExpanded = false
            findViewById<LinearLayout>(R.id.layoutReleaseNotes).visibility = View.GONE
            findViewById<View>(R.id.viewCardDivider).visibility = View.GONE
            findViewById<ImageView>(R.id.ivExpandIcon).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutVersionHeader).isClickable = false
            return
        }

        isReleaseNotesExpanded = expanded
        findViewById<LinearLayout>(R.id.layoutReleaseNotes).visibility = if (expanded) View.VISIBLE else View.GONE
        findViewById<View>(R.id.viewCardDivider).visibility = if (expanded) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivExpandIcon).setImageResource(
            if (expanded) R.mipmap.arrow_down_icon else R.mipmap.arrow_right_icon
        )
    }

    private fun updateVersionCardAppearance() {
        // Example: with density 3.0, the 72dp card height is 216 px, and the header padding is
        // 36/0/36/0 px in the updating style versus 60/45/36/54 px otherwise.
        val isUpdatingStyle = currentInstallStatus == 4
        val density = resources.displayMetrics.density
        findViewById<VehicleOtaProgressMaskView>(R.id.viewVersionUpdatingMask).visibility = if (isUpdatingStyle) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvLatestVersion).visibility = if (isUpdatingStyle) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvUpgradeTime).apply {
            // Assumes tvUpgradeTime sits directly in a LinearLayout. Any other parent makes this
            // cast throw.
            layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                width = if (isUpdatingStyle) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT
                topMargin = if (isUpdatingStyle) 0 else (4 * resources.displayMetrics.density).toInt()
            }
            gravity = if (isUpdatingStyle) Gravity.CENTER else Gravity.START
            textSize = if (isUpdatingStyle) 16f else 12f
        }
        findViewById<View>(R.id.layout_version_card).run {
            layoutParams.height = if (isUpdatingStyle) (72 * density).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            requestLayout()
        }
        findViewById<LinearLayout>(R.id.layoutVersionHeader).apply {
            minimumHeight = if (isUpdatingStyle) (72 * density).toInt() else 0
            setPadding(
                ((if (isUpdatingStyle) 12f else 20f) * density).toInt(),
                if (isUpdatingStyle) 0 else (15 * density).toInt(),
                (12 * density).toInt(),
                if (isUpdatingStyle) 0 else (18 * density).toInt()
            )
        }
    }

    /**
     * Blank messages are ignored and do not clear the stored one. The stored text is used as the
     * failure reason if status 5 is rendered later.
     */
    private fun handleWarningMessage(message: String?) {
        if (message.isNullOrBlank()) return
        lastWarningMessage = message

        when (currentInstallStatus) {
            5 -> {
                findViewById<TextView>(R.id.tvStatusReason).text = message
            }

            // No toast after success.
            0 -> Unit
            else -> {
                L.showLong(message)
            }
        }
    }

    private fun handleBackNavigation() {
        // When opened with pushFlag "1", MainTabActivity is started before finishing, so leaving
        // this page lands on the main screen.
        if (intent.getStringExtra("pushFlag") == "1") {
            startActivity(Intent(this, MainTabActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    private fun handleCmdError(cmdCode: String?) {
        // A null or empty code shows no message.
        if (cmdCode.isNullOrEmpty()) return
        when (cmdCode) {
            "00020" -> L.showShort("立即升级执行失败，请重试")
            "00021" -> L.showShort("预约升级执行失败，请重试")
            "00022" -> L.showShort("取消预约执行失败，请重试")
            else -> L.showShort("执行失败，请重试")
        }
    }

    private fun startPollingCmdStatus(sendId: String?) {
        if (sendId.isNullOrEmpty()) return
        pollingTag = true
        // Polls up to 120 times, the first at once and then every 2 seconds, so at most about 238
        // seconds. takeWhile only sees pollingTag on the next tick, so clearing the flag stops
        // polling within 2 seconds. Binding to DESTROY ends it with the page.
        Observable.intervalRange(1, 120, 0, 2, TimeUnit.SECONDS)
            .takeWhile { pollingTag }
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                mViewModel.getRemoteStatus(sendId)
            })
    }

    private fun handleTboxTimeOut(message: String?) {
        // The loading dialog stays up until this runs 60 seconds later, unless a push event hides
        // it sooner. The finishing/destroyed check keeps a dialog from being built on a dead
        // window.
        handler.postDelayed({
            hideDialog()
            if (mayTimeOut) {
                if (this@VehicleOtaActivity.isFinishing || this@VehicleOtaActivity.isDestroyed) return@postDelayed

                if (!TextUtils.isEmpty(message)) {
                    alertDialog?.dismiss()
                    alertDialog = ViewFactory.makeCenterContentDialog(this, message)
                    alertDialog?.show()
                    ViewFactory.letPositiveButtonCentered(alertDialog)
                }
            }
            L.write("handleTboxTimeOut:${message}#${mayTimeOut}")
        }, 60_000)
    }
}
