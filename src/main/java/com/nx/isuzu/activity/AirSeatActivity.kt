/*
 * Controls vehicle climate features remotely: air-conditioning modes, steering-wheel heat, and
 * heat and ventilation levels for each seat, each shown only when the server's command list
 * permits it. Seat taps are debounced into one pending command, which goes through a security-code
 * check, a signed request and then status polling through pollCoordinator. Three nullable slots
 * (pending, sending, confirming) track a seat command along that path. Icons draw the latest
 * vehicle status with the pending or confirming command laid over it. Air modes enter the same
 * send path without debounce. The awaiting flags and the view model's sendingCmd hold off queued
 * commands until the previous one settles.
 */
package com.nx.isuzu.activity

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.rxbus.RxBus
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.solbedor.libpki.PkiManager
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.fragment.main.CarFragment
import com.nx.isuzu.model.AirSeatModeItem
import com.nx.isuzu.utils.ControlState
import com.nx.isuzu.utils.ControlStatus
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.Hex
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.utils.RemotePollCoordinator
import com.nx.isuzu.utils.VehicleControlStatusCenter
import com.nx.isuzu.widget.RemoteSecurityCodeFlow
import com.nx.isuzu.widget.RemoteStartBottomSheetDialog
import com.nx.isuzu.widget.showConfirmSafeCodeDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.model.RemoteControlEvent
import com.nx.kv.remote.model.RemoteSendModel
import com.nx.kv.remote.model.RemoteStatusModel
import com.nx.kv.remote.viewModel.RemoteViewModel

import kotlinx.android.synthetic.main.activity_air_seat.*

import org.json.JSONObject

class AirSeatActivity : BaseActivity() {
    /**
     * Each view model comes from CarFragment when it shares one, otherwise it is an
     * activity-scoped instance wired to this view. The lazy delegate uses no locking, so it must
     * only be touched from the main thread.
     */
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        CarFragment.sharedCarsManageViewModel() ?: ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply { setView(this@AirSeatActivity) }
    }
    private val remoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        CarFragment.sharedRemoteViewModel() ?: ViewModelProviders.of(this).get(RemoteViewModel::class.java).apply { setView(this@AirSeatActivity) }
    }
    private val saveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        CarFragment.sharedSaveCodeViewModel() ?: ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).apply { setView(this@AirSeatActivity) }
    }
    /**
     * Holds every permitted command with a non-empty code, keyed by code in server order.
     * hasCommand and sendRemoteCommand read from it, so a code missing here can neither show a
     * button nor be sent.
     */
    private val commandMap = LinkedHashMap<String, CmdListData>() // 解析远程指令列表的cmdCode
    /**
     * Holds only the five heat and vent parent codes. After bindRemoteConfig, each entry present
     * has at least one child, because parents without children are removed.
     */
    private val parentCommands = LinkedHashMap<String, CmdListData>()
    private val seatCommandHandler = Handler(Looper.getMainLooper())
    /**
     * A seat command passes through three slots: pending (debounced, not yet sent), sending
     * (handed to checkExistCode) and confirming (accepted, kept as a display overlay until vehicle
     * confirmation ends). The same command can sit in pending and sending at once until success or
     * failure clears it.
     */
    private var pendingSeatCommand: PendingSeatCommand? = null
    private var sendingSeatCommand: PendingSeatCommand? = null
    private var confirmingSeatCommand: PendingSeatCommand? = null
    /**
     * The runnable currently posted on seatCommandHandler, kept so a reschedule or onDestroy can
     * remove it before anything else is posted.
     */
    private var pendingSeatCommandRunnable: Runnable? = null
    /**
     * Uptime in ms at which the pending command becomes due; each new tap pushes it
     * SEAT_COMMAND_DEBOUNCE_MS ahead.
     */
    private var pendingSeatCommandDueAt: Long = 0
    /**
     * The integer command type chosen by checkExistCode. sendCmd later maps it to a server code,
     * and the success handling and success text read it as well.
     */
    private var currentCommandType = 0
    private var tempDialog: Dialog? = null
    private var awaitingSafeCodeCheck = false // 是否正在检查安全码
    private var awaitingRemoteSend = false // 是否等待远程发送结果
    private var latestSeatStatus = SeatStatus() // 最近一次的座椅状态

    /**
     * Arguments in order: two lifecycle binders for the polling streams, the send-status fetch by
     * sendId, the real-time data fetch by VIN, the current VIN (empty when there is no default
     * car), then the two predicates that judge whether vehicle data is new enough and whether it
     * shows the expected level.
     */
    private val pollCoordinator = RemotePollCoordinator(
        { bindToLifecycle<Long>() },
        { bindToLifecycle<Long>() },
        { sendId, callback -> remoteViewModel.getRemoteStatusForPolling(sendId, callback) },
        { vin, callback -> carsManageViewModel.getCarRealTimeDataForPolling(vin, callback) },
        { DataManager.defaultCarInfoBean?.vin.orEmpty() },
        this::isVehicleStatusFresh,
        this::isExpectedSeatStateReached
    )

    override fun getLayoutId() = R.layout.activity_air_seat

    override fun bindEvent() {
        // 空事件绑定
    }

    override fun initData(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        header_view.setOnBackActionClickListener { finish() }
        setupModeList()
        // Binds the cached command list first so cards and mode buttons appear before the network
        // list arrives; the observer rebinds when it does.
        bindRemoteConfig(DataManager.remoteCmdListModel)
        bindSeatStatus()
    }

    override fun dataObserver() {
        remoteViewModel.remoteCmdListModel.observe(this, Observer {
            // Each fresh command list is cached in DataManager, which initData reads on the next
            // launch.
            DataManager.remoteCmdListModel = it
            bindRemoteConfig(it)
        })
        remoteViewModel.remoteSendModel.observe(this, Observer { onRemoteSendChanged(it) })
        remoteViewModel.remoteStatusModel.observe(this, Observer { onRemoteStatusChanged(it) })
        saveCodeViewModel.checkExistCodebaseModel.observe(this, Observer {
            // Ignores values this screen did not ask for, such as one already held by a shared
            // view model when observing starts, since LiveData re-delivers its last value.
            if (!awaitingSafeCodeCheck) return@Observer
            awaitingSafeCodeCheck = false
            hideDialog()
            // An existing security code leads to the PIN step; otherwise the user is first led
            // through setting a code.
            if (it?.data?.result == "true") checkPin() else showSafeCodeDialog()
        })
        carsManageViewModel.carRealTimeModel.observe(this, Observer {
            // New real-time data updates the shared cache and redraws the seat levels from it.
            DataManager.carRealTimeBean = it?.data
            bindSeatStatus()
        })
        carsManageViewModel.startTimeModel.observe(this, Observer {
            // A settingTime of 0 means no start time is set; checkExistCode then opens the
            // start-time sheet for commands that need one.
            settingTime = it?.data?.engineStartTime?.toInt() ?: 0
        })
        carsManageViewModel.engineStartTimeModel.observe(this, Observer {
            // Any emission here triggers a reload of the start time, which then reaches the
            // startTimeModel observer above.
            carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id ?: "")
        })
    }

    override fun getNetData() {
        val vin = DataManager.defaultCarInfoBean?.vin
        // Without a default VIN nothing is requested, and the screen stays on cached data.
        if (!vin.isNullOrEmpty()) {
            remoteViewModel.getRemoteCmdList(vin)
            carsManageViewModel.getCarRealTimeData(vin)
            carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id ?: "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a start time or vehicle state changed elsewhere is picked up.
        carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id ?: "")
        DataManager.defaultCarInfoBean?.vin?.let { carsManageViewModel.getCarRealTimeData(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling and removes the debounce runnable so no callback touches the views after
        // destruction.
        pollCoordinator.cancel()
        tempDialog?.dismiss()
        pendingSeatCommandRunnable?.let { seatCommandHandler.removeCallbacks(it) }
        pendingSeatCommandRunnable = null
    }

    private fun setupModeList() {
        mode_list.apply {
            setClipChildren(false)
            setClipToPadding(false)
            setFlexDirection(FlexDirection.ROW)
            // One row that does not wrap, with space between items, so the up to four mode buttons
            // spread across the width.
            setFlexWrap(FlexWrap.NOWRAP)
            setJustifyContent(JustifyContent.SPACE_BETWEEN)
            setAlignItems(AlignItems.CENTER)
        }
        refreshModeList()
    }

    private fun bindRemoteConfig(model: RemoteCmdListModel?) {
        // Both maps are rebuilt from scratch on every call, so permissions from a previous list
        // never linger.
        commandMap.clear()
        parentCommands.clear()
        // Keeps only entries the account may use (hasPer) that also carry a code. A null model or
        // tbox list yields an empty list, which hides every card.
        val cmdList = model?.data?.tbox
            ?.filter { it.hasPer && !it.cmdCode.isNullOrEmpty() }
            ?.orEmpty() ?: emptyList()
        cmdList.forEach { item ->
            item.cmdCode?.let {
                commandMap[it] = item
                // The five parent codes are registered here only if the server sends them;
                // bindParentCommand may still create them from fallback data.
                when (it) {
                    "00024", "00029", "00034", "00039", "00044" -> parentCommands[it] = item
                }
            }
        }
        // Each call gives a parent code, a fallback id and label used when the server omits the
        // parent, and the child codes for its levels. For example, steering heat has children
        // 00045 to 00047 for off, level 1 and level 2.
        bindParentCommand("00044", "55", "方向盘加热", listOf("00045", "00046", "00047"))
        bindParentCommand("00024", "35", "主驾座椅加热", listOf("00025", "00026", "00027", "00028"))
        bindParentCommand("00029", "40", "副驾座椅加热", listOf("00030", "00031", "00032", "00033"))
        bindParentCommand("00034", "45", "主驾座椅通风", listOf("00035", "00036", "00037", "00038"))
        bindParentCommand("00039", "50", "副驾座椅通风", listOf("00040", "00041", "00042", "00043"))
        // Order matters: parents must be rebuilt before status is copied into them and before
        // visibility is read from them.
        refreshModeList()
        bindSeatStatus()
        bindSeatVisibility()
    }

    private fun bindParentCommand(parentCode: String, fallbackId: String, fallbackName: String, childCodes: List<String>) {
        // Children are taken only from commandMap, so a level code the account may not use is
        // simply absent.
        val children =
            childCodes.mapNotNull { commandMap[it] }.toMutableList()
        if (children.isEmpty()) {
            // With no permitted child the feature is hidden: hasParentCommand returns false, and
            // taps on it do nothing.
            parentCommands.remove(parentCode)
            return
        }
        val parent =
            parentCommands[parentCode] ?: CmdListData(fallbackId, fallbackName, parentCode)
        parent.child.clear()
        // Sorted as strings; the codes are zero-padded to the same width, so this equals numeric
        // order, e.g. 00025 before 00028.
        parent.child.addAll(children.sortedBy { it.cmdCode })
        parentCommands[parentCode] = parent
    }

    private fun bindSeatVisibility() {
        // A seat card shows if either its heat or its vent feature exists, while each icon inside
        // it shows only for its own feature.
        val hasSteering = hasParentCommand("00044")
        val hasDriverHeat = hasParentCommand("00024")
        val hasDriverVent = hasParentCommand("00034")
        val hasPassengerHeat = hasParentCommand("00029")
        val hasPassengerVent = hasParentCommand("00039")
        steering_heat_card.visibility = if (hasSteering) View.VISIBLE else View.GONE
        // Defrost has no levels, so visibility checks its single command code rather than a
        // parent.
        defrost_card.visibility = if (hasCommand("00019")) View.VISIBLE else View.GONE
        driver_seat_card.visibility = if (hasDriverHeat || hasDriverVent) View.VISIBLE else View.GONE
        passenger_seat_card.visibility = if (hasPassengerHeat || hasPassengerVent) View.VISIBLE else View.GONE
        img_left_seat_heat.visibility = if (hasDriverHeat) View.VISIBLE else View.GONE
        img_left_seat_vent.visibility = if (hasDriverVent) View.VISIBLE else View.GONE
        img_right_seat_heat.visibility = if (hasPassengerHeat) View.VISIBLE else View.GONE
        img_right_seat_vent.visibility = if (hasPassengerVent) View.VISIBLE else View.GONE
        // Listeners are set even on hidden icons; queueSeatLevelToggle returns early when the
        // parent has no children.
        img_steer.setOnClickListener { queueSeatLevelToggle("00044") }
        // Defrost is a one-shot command, so it skips the debounce queue and enters the send path
        // directly with type 8.
        img_defrost.setOnClickListener { checkExistCode(8) }
        img_left_seat_heat.setOnClickListener { queueSeatLevelToggle("00024") }
        img_right_seat_heat.setOnClickListener { queueSeatLevelToggle("00029") }
        img_left_seat_vent.setOnClickListener { queueSeatLevelToggle("00034") }
        img_right_seat_vent.setOnClickListener { queueSeatLevelToggle("00039") }
    }

    private fun refreshModeList() {
        val modeItems = mutableListOf<AirSeatModeItem>()
        // Each mode button exists only if its command code is permitted. Its lambda passes the
        // type that cmdCodeOf maps back to that same code: AUTO needs 00018 and sends type 7,
        // which maps to 00018.
        if (hasCommand("00018")) {
            modeItems.add(
                AirSeatModeItem(R.drawable.air_btn_auto, "AUTO") { checkExistCode(7) }
            )
        }
        if (hasCommand("00006")) {
            modeItems.add(
                AirSeatModeItem(R.drawable.air_btn_refrigeration, "极速制冷") { checkExistCode(10) }
            )
        }
        if (hasCommand("00016")) {
            modeItems.add(
                AirSeatModeItem(R.drawable.air_btn_heating, "极速制热") { checkExistCode(9) }
            )
        }
        if (hasCommand("00017")) {
            modeItems.add(
                AirSeatModeItem(R.drawable.air_btn_off, "空调关闭") { checkExistCode(6) }
            )
        }
        // The row is cleared before refilling, so repeated config binds do not duplicate buttons.
        mode_list.visibility = if (modeItems.isEmpty()) View.GONE else View.VISIBLE
        mode_list.removeAllViews()
        modeItems.forEach { mode_list.addView(createModeItemView(it)) }
    }

    private fun createModeItemView(item: AirSeatModeItem): View {
        // The item is inflated against mode_list without attaching, then given Flexbox layout
        // params so it wraps its content inside the flex row.
        val view = LayoutInflater.from(this).inflate(R.layout.view_air_seat_mode_item, mode_list, false)
        view.layoutParams = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.findViewById<ImageView>(R.id.mode_icon).setImageResource(item.iconRes)
        view.findViewById<TextView>(R.id.mode_title).text = item.title
        // If onClickListener is null, a tap does nothing.
        view.setOnClickListener { item.onClickListener?.invoke() }
        return view
    }

    /**
     * 按档位循环切换（OFF → 最高档 → … → LEVEL_1 → OFF），
     * 座椅加热/通风最高3档，方向盘加热最高2档；防抖后再发送指令。
     */
    private fun queueSeatLevelToggle(parentCode: String) {
        // levelOf reads displaySeatStatus, which already includes the pending preview, so rapid
        // taps keep stepping down. With driver heat OFF, a first tap queues LEVEL_3 (type 33). A
        // second tap within 1200 ms sees LEVEL_3 and replaces it with LEVEL_2 (type 32); only the
        // last one is sent.
        if (!hasParentCommand(parentCode)) {
            return
        }
        // While a command is in flight, taps are refused outright instead of being queued.
        if (remoteViewModel.sendingCmd) {
            L.showShort("命令正在发送中...")
            return
        }
        val maxLevel = maxSeatLevel(parentCode)
        if (maxLevel == 0) {
            return
        }
        val current = levelOf(displaySeatStatus(), parentCode)
        val nextLevel = nextSeatLevel(current, maxLevel)
        // Null only for an unknown pair of parent and level, which ends the tap with no change.
        val cmdType = seatCommandType(parentCode, nextLevel) ?: return
        // A new tap drops the confirming overlay, so the preview now shows the new pending choice.
        confirmingSeatCommand = null
        pendingSeatCommand =
            PendingSeatCommand(parentCode, nextLevel, cmdType)
        // Each tap resets the due time, so the command goes out 1200 ms after the last tap, not
        // the first.
        pendingSeatCommandDueAt = SystemClock.uptimeMillis() + SEAT_COMMAND_DEBOUNCE_MS
        renderSeatStatus()
        schedulePendingSeatCommand()
    }

    private fun schedulePendingSeatCommand(retryDelayMs: Long? = null) {
        // Removing the previous runnable first keeps at most one send attempt posted at a time.
        pendingSeatCommandRunnable?.let { seatCommandHandler.removeCallbacks(it) }
        val command = pendingSeatCommand ?: run {
            pendingSeatCommandRunnable = null
            return
        }
        val delayMs = retryDelayMs
            ?: (pendingSeatCommandDueAt - SystemClock.uptimeMillis()).coerceAtLeast(0)
        val runnable = Runnable {
            // Checks data-class equality: if the pending command was replaced or cleared after
            // posting, this stale runnable does nothing.
            if (pendingSeatCommand == command) {
                trySendPendingSeatCommand()
            }
        }
        pendingSeatCommandRunnable = runnable
        seatCommandHandler.postDelayed(runnable, delayMs)
    }

    private fun trySendPendingSeatCommand() {
        val command = pendingSeatCommand ?: return
        // While a security-code check, a send or a status wait is still open, the attempt is
        // retried every 500 ms and the pending command is kept rather than dropped.
        if (remoteViewModel.sendingCmd || awaitingSafeCodeCheck || awaitingRemoteSend) {
            schedulePendingSeatCommand(500)
            return
        }
        // Marked as sending before the check, so the success and failure handlers know which
        // command to clear.
        sendingSeatCommand = command
        // False means checkExistCode stopped before starting any check (no real-name pass, busy,
        // or no start time set), so the command is abandoned.
        if (!checkExistCode(command.cmdType)) {
            onSeatCommandFailed(command)
        }
    }

    private fun checkExistCode(cmd: Int): Boolean {
        var canGoNext = false
        // canGoNext becomes true only if realName runs this block before returning; otherwise
        // nothing is sent.
        realName {
            canGoNext = true
        }

        if (!canGoNext) return false
        if (remoteViewModel.sendingCmd) {
            L.showShort("命令正在发送中...")
            return false
        }
        // Air modes and every seat level above OFF need a start time; with none set, the
        // start-time sheet opens instead. Seat OFF types (16, 20, 25, 30, 35) are exempt.
        if (needStartTime(cmd) && settingTime == 0) {
            RemoteStartBottomSheetDialog.newInstance(this, carsManageViewModel).show()
            return false
        }
        // Stored because the result comes back through LiveData observers, and sendCmd and the
        // success path read this value later.
        currentCommandType = cmd
        if (NetWorkUtils.hasNetwork(this)) {
            // Online, the server is first asked whether a security code exists, and the reply is
            // handled in dataObserver. Offline, control goes straight to the PIN step, and
            // sendRemoteCommand then reports the missing network.
            awaitingSafeCodeCheck = true
            showDialog("")
            saveCodeViewModel.checkExistCode(DataManager.loginInfoBean?.data?.hash)
        } else {
            checkPin()
        }
        return true
    }

    private fun checkPin() {
        // Cancelling the confirm dialog discards the seat preview; confirming clears firstUsePin
        // and sends the command.
        if (firstUsePin) {
            showConfirmSafeCodeDialog({
                cancelPendingSeatCommandPreview()
            }) { firstUsePin = false;sendCmd() }
        } else sendCmd()
    }

    private fun showSafeCodeDialog() {
        // Cancelling the code flow clears the previewed seat command; completing it clears
        // firstUsePin and sends.
        RemoteSecurityCodeFlow.setIfNeeded(this, {
            cancelPendingSeatCommandPreview()
        }) {
            firstUsePin = false
            sendCmd()
        }
    }

    private fun sendCmd() {
        // Maps the stored command type to a server code; a type with no mapping fails the seat
        // command instead of sending.
        val cmd = cmdCodeOf(currentCommandType)
        if (cmd.isNullOrEmpty()) {
            L.showShort("未知命令")
            onSeatCommandFailed(sendingSeatCommand)
            return
        }
        sendRemoteCommand(cmd)
    }

    private fun sendRemoteCommand(cmd: String) {
        // Each early exit resets sendingCmd and fails the seat command so the queue can move on.
        if (!NetWorkUtils.hasNetwork(this)) {
            remoteViewModel.sendingCmd = false
            L.showLong("远程指令需要网络连接")
            onSeatCommandFailed(sendingSeatCommand)
            return
        }
        val target = commandMap[cmd]
        if (target == null) {
            remoteViewModel.sendingCmd = false
            L.showShort("当前车辆不支持该远控")
            onSeatCommandFailed(sendingSeatCommand)
            return
        }
        // Both flags are set before the request, so taps and queued commands wait, and
        // onRemoteSendChanged reacts only to replies this screen asked for.
        remoteViewModel.sendingCmd = true
        awaitingRemoteSend = true
        tempDialog = DialogUtil.showDialog(
            this,
            getString(R.string.send_command_loading)
        )
        // For air-mode codes, the last comma-separated parameter is replaced by
        // Hex.toHexString(settingTime). The list's toString output has its brackets cut and all
        // spaces removed, so "01,02,03" keeps the form "01,02,<hex>". A null param is sent
        // unchanged.
        var params = target.param
        if (needStartTimeParam(cmd)) {
            var arrParams = params?.split(",")?.toMutableList()
            if (!arrParams.isNullOrEmpty()) {
                arrParams[arrParams.size - 1] = Hex.toHexString(settingTime)
                params = arrParams.toString().substring(1, arrParams.toString().length - 1).replace(" ", "")
            }
        }
        // securityCode is read from preferences and falls back to an empty string when none is
        // stored.
        val commandBody = hashMapOf(
            "cmdCode" to target.cmdCode,
            "deviceId" to DataManager.defaultCarInfoBean?.vin,
            "deviceType" to "VEHICLE",
            "params" to params,
            "hash" to DataManager.loginInfoBean?.data?.hash,
            "securityCode" to PrefUtils.get("securityCode", ""),
            "createdBy" to DataManager.userInfoBean?.data?.phoneNumber
        )
        // signCode is a PKCS#7 signature over the command code alone; it is added before
        // serialization, so it is part of the sent JSON.
        commandBody["signCode"] =
            PkiManager.getInstance().pkcs7Sign(target.cmdCode)
        val tempCommandBody = ToJsonFactory.toJson(commandBody)
        // The logged payload is a copy with hash, securityCode and signCode removed; the body sent
        // below keeps them.
        Log.i(
            REMOTE_LOG_TAG,
            "request cmdCode=${target.cmdCode}, vin=${DataManager.defaultCarInfoBean?.vin}, " +
                    "params=${params}, engineStartTime=$settingTime, payload=${
                        Gson().toJson(commandBody.toMutableMap().apply {
                            remove("hash")
                            remove("securityCode")
                            remove("signCode")
                        })
                    }"
        )
        remoteViewModel.sendRemoteCommend(
            DataManager.loginInfoBean?.data?.token,
            DataManager.userInfoBean?.data?.id,
            tempCommandBody
        )
    }

    private fun onRemoteSendChanged(model: RemoteSendModel?) {
        // Send replies this screen did not start are ignored.
        if (!awaitingRemoteSend) {
            return
        }
        Log.i(
            REMOTE_LOG_TAG,
            "response submit sendId=${model?.data?.sendId}, model=$model"
        )
        // A null reply ends the session as a failure.
        if (model == null) {
            cancelCommandSession()
            return
        }
        // The sendId from the reply keys the status polling.
        startCommandStatusPolling(model.data.sendId)
    }

    private fun startCommandStatusPolling(sendId: String?) {
        // Of the three callbacks, one clears the send state, applies the command and shows its
        // success text; one fails with a message; one ends the vehicle confirmation and drops the
        // overlay.
        pollCoordinator.startStatusPolling(
            sendId,
            {
                tempDialog?.dismiss()
                remoteViewModel.sendingCmd = false
                awaitingRemoteSend = false
                // Both this call and the toast use currentCommandType, which stays set until the
                // next checkExistCode.
                applyCommandSuccess(currentCommandType)
                L.showShort(remoteSuccessText(currentCommandType))
            },
            { failCommandStatus(it) },
            { finishVehicleConfirm() }
        )
    }

    private fun isVehicleStatusFresh(successAtMs: Long): Boolean {
        // Vehicle data counts as fresh only when its acquisition time parses as a number and is
        // later than a positive success time. With success at 1000, an acquisition time of 1500 is
        // fresh and 1000 is not; a missing or unparseable time gives false.
        val acquisitionTime = DataManager.carRealTimeBean
            ?.acquisitionTime
            ?.toLongOrNull()
            ?: return false
        return successAtMs > 0 && acquisitionTime > successAtMs
    }

    private fun isExpectedSeatStateReached(): Boolean {
        // Prefers the command being sent and otherwise rebuilds it from the type. Air-mode types
        // have no seat command, so the check returns false for them.
        val command = sendingSeatCommand ?: seatCommandOf(currentCommandType) ?: return false
        // Compares numbers, so OFF, missing and unknown levels all count as 0 and match each
        // other.
        return levelOf(readSeatStatus(), command.parentCode) == toSeatLevel(command.level)
    }

    private fun failCommandStatus(message: String) {
        // Each ending path cancels polling and resets flags first. The paths differ in whether the
        // seat command fails and whether the overlay is dropped.
        pollCoordinator.cancel()
        resetAfterCommand()
        L.showShort(message)
        onSeatCommandFailed(sendingSeatCommand)
    }

    private fun finishVehicleConfirm() {
        pollCoordinator.cancel()
        resetAfterCommand()
        // Drops the overlay kept since success, so the icons fall back to the vehicle's own
        // status.
        confirmingSeatCommand = null
        renderSeatStatus()
    }

    private fun cancelCommandSession() {
        pollCoordinator.cancel()
        resetAfterCommand()
        onSeatCommandFailed(sendingSeatCommand)
    }

    private fun resetAfterCommand() {
        awaitingRemoteSend = false
        remoteViewModel.sendingCmd = false
        tempDialog?.dismiss()
        // Hides every loading indicator a send may have shown: the send dialog and the base
        // activity's progress and dialog.
        hideProgress()
        hideDialog()
    }

    private fun bindSeatStatus() {
        // Status is read from cached vehicle data, copied into the parent commands, then drawn
        // with any preview on top.
        latestSeatStatus = readSeatStatus()
        applySeatStatusToParentCommands(latestSeatStatus)
        renderSeatStatus()
    }

    private fun readSeatStatus(): SeatStatus {
        return try {
            // Any parse failure yields an all-null status, which draws every icon at level 0. A
            // missing key gives an empty string from optString, which also counts as 0.
            val statusJson = JSONObject(ISuZuUtils.getValue("2004027"))
            SeatStatus(
                steeringHeat = statusJson.optString("方向盘加热状态"),
                driverHeat = statusJson.optString("主驾座椅加热档位"),
                passengerHeat = statusJson.optString("副驾座椅加热档位"),
                driverVent = statusJson.optString("主驾座椅通风档位"),
                passengerVent = statusJson.optString("副驾座椅通风档位")
            )
        } catch (e: Exception) {
            SeatStatus()
        }
    }

    private fun applyCommandSuccess(cmd: Int) {
        // Non-seat types return here, so a successful air mode leaves the seat state untouched.
        val command = seatCommandOf(cmd) ?: return
        applySeatCommandSuccess(sendingSeatCommand ?: command)
    }

    private fun applySeatCommandSuccess(command: PendingSeatCommand?) {
        if (command == null) {
            return
        }
        // Kept as confirming so the new level stays drawn until the vehicle confirms it or polling
        // ends.
        confirmingSeatCommand = command
        latestSeatStatus = latestSeatStatus.withPendingCommand(command)
        applySeatStatusToParentCommands(latestSeatStatus)
        // Heat and ventilation on the same seat exclude each other: turning one on also posts OFF
        // for the other, while turning one off leaves the other as it was.
        when (command.parentCode) {
            "00024" -> {
                updateRemoteLevel("00024", command.level)
                if (command.level != "OFF") updateRemoteLevel("00034", "OFF")
            }
            "00029" -> {
                updateRemoteLevel("00029", command.level)
                if (command.level != "OFF") updateRemoteLevel("00039", "OFF")
            }
            "00034" -> {
                updateRemoteLevel("00034", command.level)
                if (command.level != "OFF") updateRemoteLevel("00024", "OFF")
            }
            "00039" -> {
                updateRemoteLevel("00039", command.level)
                if (command.level != "OFF") updateRemoteLevel("00029", "OFF")
            }
            "00044" -> updateRemoteLevel("00044", command.level)
        }
        // Cleared only if no newer tap replaced it; a replacement stays pending and is scheduled
        // next.
        if (pendingSeatCommand == command) {
            pendingSeatCommand = null
        }
        sendingSeatCommand = null
        renderSeatStatus()
        if (pendingSeatCommand != null) {
            schedulePendingSeatCommand()
        }
    }

    private fun onSeatCommandFailed(command: PendingSeatCommand?) {
        // The equality check keeps a newer pending tap alive when an older command fails.
        if (command != null && pendingSeatCommand == command) {
            pendingSeatCommand = null
        }
        if (sendingSeatCommand == command) {
            sendingSeatCommand = null
        }
        // Redrawing removes the failed preview from the icons before any remaining pending command
        // is scheduled.
        renderSeatStatus()
        if (pendingSeatCommand != null) {
            schedulePendingSeatCommand()
        }
    }

    internal fun cancelPendingSeatCommandPreview() {
        // Called when the security-code dialogs are cancelled; it fails whichever command is in
        // flight, or else the pending one.
        onSeatCommandFailed(sendingSeatCommand ?: pendingSeatCommand)
    }

    private fun updateRemoteLevel(parentCode: String, level: String) {
        // Any of the three levels counts as on; OFF and unknown values are not selected.
        val selected = level == "LEVEL_1" || level == "LEVEL_2" || level == "LEVEL_3"
        parentCommands[parentCode]?.apply {
            this.level = level
            select = selected
        }
        // Broadcasts the new level under the REMOTE_CONTROL tag.
        RxBus.getDefault()
            .post(RemoteControlEvent(parentCode, selected, level), "REMOTE_CONTROL")
        when (parentCode) {
            "00044" -> {
                img_steer.setImageResource(steeringHeatIcon(level))
            }
            "00024" -> {
                img_left_seat_heat.setImageResource(seatHeatIcon(level))
            }
            "00029" -> {
                img_right_seat_heat.setImageResource(seatHeatIcon(level))
            }
            "00034" -> {
                img_left_seat_vent.setImageResource(seatVentIcon(level))
            }
            "00039" -> {
                img_right_seat_vent.setImageResource(seatVentIcon(level))
            }
        }
    }

    private fun applySeatStatusToParentCommands(status: SeatStatus) {
        // Steering heat has two levels and the seats three, matching maxSeatLevel.
        parentCommands["00044"]?.applyLevel(status.steeringHeat, 2)
        parentCommands["00024"]?.applyLevel(status.driverHeat, 3)
        parentCommands["00029"]?.applyLevel(status.passengerHeat, 3)
        parentCommands["00034"]?.applyLevel(status.driverVent, 3)
        parentCommands["00039"]?.applyLevel(status.passengerVent, 3)
    }

    private fun renderSeatStatus() {
        val status = displaySeatStatus()
        // With every slot empty and the engine stopped, each icon is drawn at level 0 whatever the
        // status says. A command in any slot shows its preview even with the engine stopped.
        val clearIconStatus =
            pendingSeatCommand == null && sendingSeatCommand == null && confirmingSeatCommand == null && isEngineStopped()
        // Re-enabled on each render, so the icons end up enabled after every redraw.
        img_steer.isEnabled = true
        img_left_seat_heat.isEnabled = true
        img_right_seat_heat.isEnabled = true
        img_left_seat_vent.isEnabled = true
        img_right_seat_vent.isEnabled = true
        img_steer.setImageResource(steeringHeatIcon(status.steeringHeat.takeIf { !clearIconStatus }))
        img_left_seat_heat.setImageResource(seatHeatIcon(status.driverHeat.takeIf { !clearIconStatus }))
        img_right_seat_heat.setImageResource(seatHeatIcon(status.passengerHeat.takeIf { !clearIconStatus }))
        img_left_seat_vent.setImageResource(seatVentIcon(status.driverVent.takeIf { !clearIconStatus }))
        img_right_seat_vent.setImageResource(seatVentIcon(status.passengerVent.takeIf { !clearIconStatus }))
    }

    private fun isEngineStopped(): Boolean {
        return VehicleControlStatusCenter.state(
            DataManager.carRealTimeBean,
            ControlStatus.ENGINE
        ) == ControlState.CLOSED
    }

    private fun displaySeatStatus(): SeatStatus {
        // Pending overrides confirming, so a new tap shows its choice even while an earlier
        // success is still being confirmed.
        val previewCommand = pendingSeatCommand ?: confirmingSeatCommand
        return if (previewCommand == null) {
            latestSeatStatus
        } else {
            latestSeatStatus.withPendingCommand(previewCommand)
        }
    }

    private fun CmdListData.applyLevel(level: String?, maxLevel: Int) {
        this.level = level
        select = (
            when (maxLevel) {
                // For two-level features, LEVEL_3 is not treated as on.
                2 -> level == "LEVEL_1" || level == "LEVEL_2"
                else -> level == "LEVEL_1" || level == "LEVEL_2" || level == "LEVEL_3"
            }
        )
    }

    private fun hasCommand(cmdCode: String) = commandMap.containsKey(cmdCode)

    private fun hasParentCommand(parentCode: String) =
        parentCommands[parentCode]?.child.orEmpty().isNotEmpty()

    private fun maxSeatLevel(parentCode: String) = when (parentCode) {
        "00024", "00029", "00034", "00039" -> 3
        "00044" -> 2
        else -> 0
    }

    /**
     * Maps a parent and target level to a command type, the inverse of seatCommandOf; e.g. 00034
     * at LEVEL_2 gives 22, which cmdCodeOf turns into 00037.
     */
    private fun seatCommandType(parentCode: String, level: String): Int? {
        return when (parentCode) {
            "00024" -> when (level) {
                "OFF" -> 30
                "LEVEL_1" -> 31
                "LEVEL_2" -> 32
                "LEVEL_3" -> 33
                else -> null
            }
            "00029" -> when (level) {
                "OFF" -> 35
                "LEVEL_1" -> 36
                "LEVEL_2" -> 37
                "LEVEL_3" -> 38
                else -> null
            }
            "00034" -> when (level) {
                "OFF" -> 20
                "LEVEL_1" -> 21
                "LEVEL_2" -> 22
                "LEVEL_3" -> 23
                else -> null
            }
            "00039" -> when (level) {
                "OFF" -> 25
                "LEVEL_1" -> 26
                "LEVEL_2" -> 27
                "LEVEL_3" -> 28
                else -> null
            }
            "00044" -> when (level) {
                "OFF" -> 16
                "LEVEL_1" -> 17
                "LEVEL_2" -> 18
                else -> null
            }
            else -> null
        }
    }

    /**
     * Rebuilds the seat command from a type for success handling when no sending command is held;
     * unknown and air-mode types give null.
     */
    private fun seatCommandOf(cmd: Int): PendingSeatCommand? = when (cmd) {
        16 -> PendingSeatCommand("00044", "OFF", cmd)
        17 -> PendingSeatCommand("00044", "LEVEL_1", cmd)
        18 -> PendingSeatCommand("00044", "LEVEL_2", cmd)
        20 -> PendingSeatCommand("00034", "OFF", cmd)
        21 -> PendingSeatCommand("00034", "LEVEL_1", cmd)
        22 -> PendingSeatCommand("00034", "LEVEL_2", cmd)
        23 -> PendingSeatCommand("00034", "LEVEL_3", cmd)
        25 -> PendingSeatCommand("00039", "OFF", cmd)
        26 -> PendingSeatCommand("00039", "LEVEL_1", cmd)
        27 -> PendingSeatCommand("00039", "LEVEL_2", cmd)
        28 -> PendingSeatCommand("00039", "LEVEL_3", cmd)
        30 -> PendingSeatCommand("00024", "OFF", cmd)
        31 -> PendingSeatCommand("00024", "LEVEL_1", cmd)
        32 -> PendingSeatCommand("00024", "LEVEL_2", cmd)
        33 -> PendingSeatCommand("00024", "LEVEL_3", cmd)
        35 -> PendingSeatCommand("00029", "OFF", cmd)
        36 -> PendingSeatCommand("00029", "LEVEL_1", cmd)
        37 -> PendingSeatCommand("00029", "LEVEL_2", cmd)
        38 -> PendingSeatCommand("00029", "LEVEL_3", cmd)
        else -> null
    }

    /**
     * Applies a command to a copy of the status. When the command turns something on, the paired
     * heat or vent of the same seat is also set to OFF: driver heat LEVEL_1 also sets driver vent
     * OFF. Steering heat has no pair.
     */
    private fun SeatStatus.withPendingCommand(command: PendingSeatCommand): SeatStatus {
        val updated = withLevel(command.parentCode, command.level)
        if (command.level == "OFF") return updated
        return when (command.parentCode) {
            "00024" -> updated.withLevel("00034", "OFF")
            "00029" -> updated.withLevel("00039", "OFF")
            "00034" -> updated.withLevel("00024", "OFF")
            "00039" -> updated.withLevel("00029", "OFF")
            else -> updated
        }
    }

    /**
     * Returns a copy with one field changed; an unknown code returns the status unchanged.
     */
    private fun SeatStatus.withLevel(parentCode: String, level: String) = when (parentCode) {
        "00024" -> copy(driverHeat = level)
        "00029" -> copy(passengerHeat = level)
        "00034" -> copy(driverVent = level)
        "00039" -> copy(passengerVent = level)
        "00044" -> copy(steeringHeat = level)
        else -> this
    }

    /**
     * Maps LEVEL_n to n; OFF, null, empty and any other value give 0.
     */
    private fun toSeatLevel(level: String?) = when (level) {
        "LEVEL_1" -> 1
        "LEVEL_2" -> 2
        "LEVEL_3" -> 3
        else -> 0
    }

    /**
     * Maps a command type to a server code; any type not listed gives null, which sendCmd reports
     * as an unknown command.
     */
    private fun cmdCodeOf(cmd: Int): String? = when (cmd) {
        6 -> "00017" // 关闭空调
        7 -> "00018" // 开启自动模式
        8 -> "00019" // 除霜开启
        9 -> "00016" // 开启制热
        10 -> "00006" // 打开极速制冷
        16 -> "00045" // 方向盘加热关闭
        17 -> "00046" // 开启方向盘加热1档
        18 -> "00047" // 开启方向盘加热2档
        20 -> "00035" // 主驾座椅通风关闭
        21 -> "00036" // 主驾座椅通风1档
        22 -> "00037" // 主驾座椅通风2档
        23 -> "00038" // 主驾座椅通风3档
        25 -> "00040" // 副驾座椅通风关闭
        26 -> "00041" // 副驾座椅通风1档
        27 -> "00042" // 副驾座椅通风2档
        28 -> "00043" // 副驾座椅通风3档
        30 -> "00025" // 主驾座椅加热关闭
        31 -> "00026" // 主驾座椅加热1档
        32 -> "00027" // 主驾座椅加热2档
        33 -> "00028" // 主驾座椅加热3档
        35 -> "00030" // 副驾座椅加热关闭
        36 -> "00031" // 副驾座椅加热1档
        37 -> "00032" // 副驾座椅加热2档
        38 -> "00033" // 副驾座椅加热3档
        else -> null
    }

    /** 参数末位需要替换为发车时间的指令 */
    private fun needStartTimeParam(cmdCode: String): Boolean {
        // Only the five air-mode codes qualify; seat and steering codes send their params as
        // given.
        return cmdCode == "00016" || cmdCode == "00017" || cmdCode == "00018" || cmdCode == "00006" || cmdCode == "00019"
    }

    private fun needStartTime(cmd: Int): Boolean {
        return when (cmd) {
            // True for air modes, including air off (6), and for every seat or steering level
            // above OFF; the OFF types are absent.
            6, 7, 8, 9, 10, 17, 18, 21, 22, 23, 26, 27, 28, 31, 32, 33, 36, 37, 38 -> true
            else -> false
        }
    }

    /**
     * From 0 it jumps to the maximum, otherwise it steps down by one; with a maximum of 2, the
     * cycle is 0, LEVEL_2, LEVEL_1, OFF.
     */
    private fun nextSeatLevel(currentLevel: Int, maxLevel: Int) = when (
        if (currentLevel == 0) maxLevel else currentLevel - 1
    ) {
        1 -> "LEVEL_1"
        2 -> "LEVEL_2"
        3 -> "LEVEL_3"
        else -> "OFF"
    }

    /**
     * A null or unknown level, including LEVEL_3, draws the off icon.
     */
    private fun steeringHeatIcon(level: String?) = when (level) {
        "LEVEL_1" -> R.drawable.icon_steering_heat_1
        "LEVEL_2" -> R.drawable.icon_steering_heat_2
        else -> R.drawable.icon_steering_heat_0
    }

    private fun seatHeatIcon(level: String?) = when (level) {
        "LEVEL_1" -> R.drawable.icon_seat_heat_1
        "LEVEL_2" -> R.drawable.icon_seat_heat_2
        "LEVEL_3" -> R.drawable.icon_seat_heat_3
        else -> R.drawable.icon_seat_heat_0
    }

    private fun seatVentIcon(level: String?) = when (level) {
        "LEVEL_1" -> R.drawable.icon_ventilation_1
        "LEVEL_2" -> R.drawable.icon_ventilation_2
        "LEVEL_3" -> R.drawable.icon_ventilation_3
        else -> R.drawable.icon_ventilation_0
    }

    /**
     * Unknown parent codes read as level 0.
     */
    private fun levelOf(status: SeatStatus, parentCode: String) = when (parentCode) {
        "00024" -> toSeatLevel(status.driverHeat)
        "00029" -> toSeatLevel(status.passengerHeat)
        "00034" -> toSeatLevel(status.driverVent)
        "00039" -> toSeatLevel(status.passengerVent)
        "00044" -> toSeatLevel(status.steeringHeat)
        else -> 0
    }

    /**
     * Send status is tracked through pollCoordinator rather than this observer.
     */
    private fun onRemoteStatusChanged(model: RemoteStatusModel?) {
        // 无需处理
    }

    private fun remoteSuccessText(cmd: Int): String {
        // Types with no mapping fall back to a generic success text.
        return when (cmd) {
            16 -> "方向盘加热关闭成功"
            17 -> "方向盘加热开启成功：1档"
            18 -> "方向盘加热开启成功：2档"
            30 -> "主驾座椅加热关闭成功"
            31 -> "主驾座椅加热开启成功：1档"
            32 -> "主驾座椅加热开启成功：2档"
            33 -> "主驾座椅加热开启成功：3档"
            35 -> "副驾座椅加热关闭成功"
            36 -> "副驾座椅加热开启成功：1档"
            37 -> "副驾座椅加热开启成功：2档"
            38 -> "副驾座椅加热开启成功：3档"
            20 -> "主驾座椅通风关闭成功"
            21 -> "主驾座椅通风开启成功：1档"
            22 -> "主驾座椅通风开启成功：2档"
            23 -> "主驾座椅通风开启成功：3档"
            25 -> "副驾座椅通风关闭成功"
            26 -> "副驾座椅通风开启成功：1档"
            27 -> "副驾座椅通风开启成功：2档"
            28 -> "副驾座椅通风开启成功：3档"
            8 -> "空调除霜开启成功"
            7 -> "空调自动模式开启成功"
            9 -> "空调制热开启成功"
            10 -> "空调制冷开启成功"
            6 -> "空调关闭成功"
            else -> "远控指令执行成功"
        }
    }

    /**
     * Compared by value, so two commands with the same parent, level and type count as the same
     * command in every slot check.
     */
    private data class PendingSeatCommand(
        val parentCode: String,
        val level: String,
        val cmdType: Int
    )

    /**
     * Each field holds a level string such as LEVEL_1 or OFF as read from vehicle data; null means
     * unknown and draws as level 0.
     */
    private data class SeatStatus(
        val steeringHeat: String? = null,
        val driverHeat: String? = null,
        val passengerHeat: String? = null,
        val driverVent: String? = null,
        val passengerVent: String? = null
    )

    companion object {
        /**
         * Debounce window after the last tap before a seat command is sent.
         */
        private const val SEAT_COMMAND_DEBOUNCE_MS = 1200L
        private const val REMOTE_LOG_TAG = "ISUZU-AirSeatRemote"
    }
}
