package com.nx.isuzu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.isuzu.widget.CommonQuickDateRangePickerDialog
import com.nx.isuzu.widget.showConfirmSafeCodeDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.viewModel.RemoteViewModel
import kotlinx.android.synthetic.main.activity_invite_member.*
import java.util.Date
import kotlin.LazyThreadSafetyMode

class InviteMemberActivity : BaseActivity() {

    /**
     * Lazy without locking assumes access only from the main thread. setView binds this activity
     * once, on first access.
     */
    private val remoteViewModel: RemoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RemoteViewModel::class.java).also {
            it.setView(this)
        }
    }
    private val authorizViewModel: AuthorizViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).also {
            it.setView(this)
        }
    }

    private var vin: String? = null
    private var vehicleId: String? = null
    private var phone: String = ""
    private var sharedMobiles = mutableListOf<String>()

    var startTime = 0L
    var endTime = 0L
    var timeSelected = false
    var selectedQuickRangeKey: String? = null

    /**
     * These are defaults from an empty command list until the remote command list arrives.
     */
    private var authorizationSelection = BluetoothFeatureHelper.collectDefaultAuthorization(emptyList())

    private var pendingRollbackLookup = false
    private var pendingRollbackMobile: String? = null
    private var pendingRollbackEndTime = 0L
    private var pendingRollbackPerm = 0L

    override fun getLayoutId(): Int = R.layout.activity_invite_member

    override fun getNetData() {
        ensureTargetVehicle()
        if (!vin.isNullOrBlank()) {
            remoteViewModel.getRemoteCmdList(vin)
            authorizViewModel.getShareKeysByVin(vin.orEmpty())
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        ensureTargetVehicle()
        inviteHeader.setOnBackActionClickListener { finish() }
        inviteBottomBar.getPrimaryButtonView().setText("确定邀请")
        inviteBottomBar.getPrimaryButtonView().setDisable(true)
        renderPhone()
        renderTime()
    }

    override fun onResume() {
        super.onResume()
        applyLightPageStatusBar()
    }

    override fun bindEvent() {
        phoneRow.setOnClickListener(View.OnClickListener {
            Intent(this, VehicleFeedbackPhoneActivity::class.java).apply {
                putExtra("extra_title", "填写手机号")
                putExtra("extra_hint", "请输入手机号")
                putExtra("extra_confirm_text", "确定")
                putExtra("extra_phone", phone)
            }.also {
                startActivityForResult(it, REQUEST_PHONE)
            }
        })

        timeRow.setOnClickListener(View.OnClickListener {
            // 可选范围：今天 00:00 至 5 年后的年底
            val rangeMinDate = inviteCustomStartDate()
            val startPickerMin = inviteCustomStartDate()
            val customEndMax = inviteCustomMaximumEndDate()
            CommonQuickDateRangePickerDialog(
                context = this,
                titleText = "选择时间",
                minimumDate = rangeMinDate,
                shortcutStartDate = Date(BluetoothFeatureHelper.defaultInviteStart()),
                initialCustomEndDate = Date(if (endTime > 0L) endTime else BluetoothFeatureHelper.defaultInviteEnd()),
                maximumDate = customEndMax,
                initialSelectedIndex = if (timeSelected && selectedQuickRangeKey.isNullOrBlank()) {
                    // An index equal to the quick-range count points past every quick option. It
                    // marks a saved range that came from no quick key.
                    CommonQuickDateRangePickerDialog.defaultQuickRanges().size
                } else {
                    0
                },
                initialSelectedQuickRangeKey = selectedQuickRangeKey,
                showTabs = true,
                onConfirm = { result: CommonQuickDateRangePickerDialog.Result ->
                    startTime = result.startDate.time
                    endTime = result.endDate.time
                    timeSelected = true
                    selectedQuickRangeKey = result.quickRange?.key
                    renderTime()
                    updateInviteButtonState()
                }
            ).show()
        })

        inviteBottomBar.getPrimaryButtonView().setOnClickListener(View.OnClickListener { handleInviteClick() })
    }

    override fun dataObserver() {
        // Each command list replaces the selection with defaults built from its bluetooth entries.
        // A null model gives a null list.
        remoteViewModel.remoteCmdListModel.observe(this, Observer<RemoteCmdListModel> { model ->
            authorizationSelection = BluetoothFeatureHelper.collectDefaultAuthorization(
                model?.data?.bluetooth
            )
        })

        authorizViewModel.authorizedListModel.observe(this, Observer<List<QuaririaSecureKey>> { keys ->
            if (pendingRollbackLookup) {
                // The flag is cleared before the rollback runs, so later list refreshes cannot
                // revoke a second time. The same list still rebuilds sharedMobiles below.
                pendingRollbackLookup = false
                rollbackSharedSecureKey(keys.orEmpty())
            }
            // The list is rebuilt from every emission, and keys with blank receiver mobiles are
            // skipped.
            sharedMobiles.clear()
            for (key in keys.orEmpty()) {
                val mobile = key.receiverMobile
                if (!mobile.isNullOrBlank()) {
                    sharedMobiles.add(mobile)
                }
            }
        })

        authorizViewModel.authorizedModel.observe(this, Observer<Boolean> { success ->
            hideDialog()
            // A null value is ignored, and only an explicit true or false ends the request.
            if (success == true) {
                clearPendingRollbackState()
                setResult(Activity.RESULT_OK)
                L.showShort("授权成功")
                finish()
            } else if (success == false) {
                L.showShort(authorizViewModel.authorizationFailureMessage ?: "授权失败")
                triggerRollback()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PHONE && resultCode == Activity.RESULT_OK) {
            // The result may carry the number under "phone" or "userPhone".
            val raw = data?.getStringExtra("phone")
                ?: data?.getStringExtra("userPhone")
            phone = BluetoothFeatureHelper.parsePhoneDigits(raw)
            renderPhone()
            updateInviteButtonState()
        }
    }

    /**
     * The phone must parse to exactly 11 digits and a time range must be chosen. The mobile is
     * checked against the current share list, and resharing to a listed number asks for
     * confirmation first.
     */
    private fun handleInviteClick() {
        val mobile = BluetoothFeatureHelper.parsePhoneDigits(phone)
        if (mobile.length != 11) {
            L.showShort("请输入正确电话号码")
            return
        }
        if (!timeSelected || startTime <= 0L || endTime <= 0L) {
            L.showShort("请选择授权时间")
            return
        }
        if (sharedMobiles.contains(mobile)) {
            showCommonAlertDialog(
                message = "该用户已有一个授权，再次授权会取消之前的授权，是否授权？"
            ) {
                requestPinIfNeeded()
            }
            return
        }
        requestPinIfNeeded()
    }

    private fun requestPinIfNeeded() {
        // The safe-code dialog runs only while firstUsePin is set. The flag clears only after the
        // dialog confirms, so a cancelled dialog asks again next time.
        if (firstUsePin) {
            showConfirmSafeCodeDialog {
                firstUsePin = false
                commitInvite()
            }
        } else {
            commitInvite()
        }
    }

    private fun commitInvite() {
        val mobile = BluetoothFeatureHelper.parsePhoneDigits(phone)
        val functions = BluetoothFeatureHelper.sanitizeSharedFunctions(authorizationSelection.functions)
        // A zero perm from the command list is replaced by permissionFromMask(15), so the share
        // never carries an empty permission.
        val perm = authorizationSelection.perm.takeIf { it != 0L } ?: BluetoothFeatureHelper.permissionFromMask(15)
        // The rollback target is recorded before any request. If shareCar later fails, the
        // already-issued secure key can still be found and revoked.
        pendingRollbackMobile = mobile
        pendingRollbackEndTime = endTime
        pendingRollbackPerm = perm
        showDialog("授权中")
        authorizViewModel.shareSecureKey(
            vin = vin.orEmpty(),
            perm = perm,
            startTime = startTime,
            endTime = endTime,
            authMobile = mobile
        ) { success ->
            if (success) {
                // This is the second step, run only after the secure key was shared. If it fails,
                // authorizedModel emits false, which triggers the rollback.
                authorizViewModel.shareCar(
                    ToJsonFactory.toJson(
                        hashMapOf(
                            "vin" to vin,
                            "hash" to DataManager.getUserInfoBean()?.data?.hash,
                            "functionIds" to functions,
                            "authMobile" to mobile,
                            "expiryTime" to endTime,
                            "time" to startTime
                        )
                    )
                )
            } else {
                // The secure key was never shared, so there is nothing to revoke and the pending
                // state is dropped.
                hideDialog()
                clearPendingRollbackState()
                L.showShort("授权失败")
            }
        }
    }

    private fun triggerRollback() {
        if (vin.isNullOrBlank() || pendingRollbackMobile.isNullOrBlank()) {
            clearPendingRollbackState()
            return
        }
        // The flag routes the next authorizedListModel emission to rollbackSharedSecureKey instead
        // of treating it as a plain refresh.
        pendingRollbackLookup = true
        authorizViewModel.getShareKeysByVin(vin.orEmpty())
    }

    private fun rollbackSharedSecureKey(keys: List<QuaririaSecureKey>) {
        val mobile = pendingRollbackMobile
        val vinKey = vin
        if (mobile.isNullOrBlank() || vinKey.isNullOrBlank()) {
            clearPendingRollbackState()
            return
        }
        // The key must match the mobile and, when an end time was recorded, that exact end time.
        // The newest start wins. If nothing matches, maxBy yields null and the perm-based revoke
        // below is used.
        val matches = keys
            .filter { it.receiverMobile == mobile }
            .filter { pendingRollbackEndTime <= 0L || it.endTimestamp == pendingRollbackEndTime }
            .maxBy { it.startTimestamp }
        val keyId = matches?.keyId
        if (!keyId.isNullOrBlank()) {
            authorizViewModel.revokeSharedSecureKey(
                keyId = keyId,
                vin = vinKey,
                mobile = mobile,
                showAuthorizationOutcome = true
            )
            clearPendingRollbackState()
            return
        }
        authorizViewModel.revokeSharedSecureKey(
            vin = vinKey,
            perm = pendingRollbackPerm.toString(),
            mobile = mobile,
            showAuthorizationOutcome = true
        )
        clearPendingRollbackState()
    }

    private fun clearPendingRollbackState() {
        pendingRollbackLookup = false
        pendingRollbackMobile = null
        pendingRollbackEndTime = 0L
        pendingRollbackPerm = 0L
    }

    private fun renderPhone() {
        val valid = BluetoothFeatureHelper.parsePhoneDigits(phone).length == 11
        phoneValue.text = if (valid) BluetoothFeatureHelper.formatPhoneInput(phone) else "请输入手机号"
        phoneValue.setTextColor(
            ContextCompat.getColor(
                this,
                if (valid) R.color.trip_title_text else R.color.trip_placeholder_text
            )
        )
    }

    internal fun renderTime() {
        val chosen = timeSelected && startTime > 0L && endTime > 0L
        timeValue.text = if (chosen) BluetoothFeatureHelper.formatInviteRange(startTime, endTime) else "请选择授权时间"
        timeValue.setTextColor(
            ContextCompat.getColor(
                this,
                if (chosen) R.color.trip_title_text else R.color.trip_placeholder_text
            )
        )
    }

    /**
     * This checks only the phone length and the selection flag. handleInviteClick rechecks that
     * both times are positive.
     */
    internal fun updateInviteButtonState() {
        inviteBottomBar.getPrimaryButtonView().setDisable(
            BluetoothFeatureHelper.parsePhoneDigits(phone).length != 11 || !timeSelected
        )
    }

    /**
     * 邀请场景的最小可选日：今天 00:00:00。
     */
    internal fun inviteCustomStartDate(): Date {
        // Time fields are zeroed so the whole current day stays selectable.
        val calendar = java.util.Calendar.getInstance()
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * 邀请场景的最大可选日：五年底（今年 + 5 年的 12-31 23:59:59.999）。
     */
    internal fun inviteCustomMaximumEndDate(): Date {
        val calendar = java.util.Calendar.getInstance()
        // The year is moved first, then the date is pinned to the last millisecond of that year.
        // For a current year N, the result is December 31 of N+5 at 23:59:59.999.
        calendar.add(java.util.Calendar.YEAR, 5)
        calendar.set(java.util.Calendar.MONTH, java.util.Calendar.DECEMBER)
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 31)
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 23)
        calendar.set(java.util.Calendar.MINUTE, 59)
        calendar.set(java.util.Calendar.SECOND, 59)
        calendar.set(java.util.Calendar.MILLISECOND, 999)
        return calendar.time
    }

    /**
     * This is called from both initData and getNetData. Only blank fields are filled, so a phone
     * already entered by the user is kept. The VIN is read from "extra_vin", falling back to
     * "vin".
     */
    private fun ensureTargetVehicle() {
        if (vin.isNullOrBlank()) {
            vin = intent.getStringExtra("extra_vin") ?: intent.getStringExtra("vin")
        }
        if (vehicleId.isNullOrBlank()) {
            vehicleId = intent.getStringExtra("extra_vehicle_id")
        }
        if (phone.isBlank()) {
            phone = BluetoothFeatureHelper.parsePhoneDigits(intent.getStringExtra("extra_phone"))
        }
    }

    companion object {
        private const val REQUEST_PHONE = 301
    }
}
