/*
 * Drives the Car tab's vehicle control. It turns the command list into panel buttons for the
 * selected channel and runs each tap through checks and the safe-code flow. Cloud commands are
 * then sent and followed by a status poller with vehicle confirmation, while Bluetooth commands go
 * through the key SDK and end on a matching response or a timeout. At most one CommandSession is
 * active, and only it may finish a command. Connecting, activation through the agreement and
 * activation pages, and the key entries share state flags with the connect and command listeners;
 * releaseState drops all of it.
 */
package com.nx.isuzu.fragment.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaVehicleCommand
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse
import com.quariria.key.listener.VehicleCommandListener
import com.quariria.key.listener.VehicleConnectListener
import com.solbedor.libpki.PkiManager
import com.nx.isuzu.R
import com.nx.isuzu.activity.BAgreeWebActivity
import com.nx.isuzu.activity.BluetoothActiveActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.activity.settingTime
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.ble.AppInitManager
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.ble.TestUser
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.BluetoothFeatureEntryNavigator
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.ControlState
import com.nx.isuzu.utils.ControlStatus
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.FindCarCommandResolver
import com.nx.isuzu.utils.Hex
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.utils.PermissionHelper
import com.nx.isuzu.utils.RemotePollCoordinator
import com.nx.isuzu.utils.VehicleControlModeCenter
import com.nx.isuzu.utils.VehicleControlStatusCenter
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.isuzu.widget.RemoteSecurityCodeFlow
import com.nx.isuzu.widget.RemoteStartBottomSheetDialog
import com.nx.isuzu.widget.WindowOpeningBottomDialog
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.model.RemoteStatusModel
import com.nx.kv.remote.viewModel.RemoteViewModel
import com.trello.rxlifecycle2.LifecycleTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * The Car tab's remote-control and Bluetooth-key controller: the control mode tabs, the remote
 * action panel and the pair-code panel; cloud (TSP) commands with status polling and vehicle
 * confirmation; Bluetooth commands through the key SDK; connecting, activating and the key
 * manager / authorize entries of the digital key.
 */
class CarRemoteController(
    internal val fragment: CarFragment,
    private val rootView: FrameLayout,
    private val uiBinder: CarHomeUiBinder,
    internal val carsManageViewModel: CarsManageViewModel,
    private val remoteViewModel: RemoteViewModel,
    private val saveCodeViewModel: SaveCodeViewModel,
    internal val callbacks: Callbacks
) {

    /**
     * What the controller needs from its host page.
     */
    interface Callbacks {
        /**
         * Shows the blocking progress dialog with a title, or with an empty title while the safe
         * code is checked.
         */
        fun showDialog(title: String)
        fun hideDialog()
        fun hideProgress()
        /**
         * Its result is read right after the call in checkExistCode, so only an answer given
         * before it returns lets a command through.
         */
        fun checkRealName(result: (Boolean) -> Unit)
        fun startActivity(intent: Intent)
        fun startActivityForResult(intent: Intent, requestCode: Int)
        /**
         * Handed twice to each session's poller, so polling stops with the host's lifecycle.
         */
        fun bindRemotePollingLifecycle(): LifecycleTransformer<Long>
        fun refreshVehicleRealTimeData()
    }

    /**
     * One command in flight, cloud or Bluetooth. Only the active session may finish the command;
     * results of a replaced session are dropped.
     */
    inner class CommandSession(
        val command: Int,
        val vin: String,
        val bluetooth: Boolean,
        internal val order: Long
    ) {
        /**
         * Used only by Bluetooth commands; it is disposed by endSession and by onFindCarDelivered.
         */
        var timeout: Disposable? = null
        /**
         * Set true when the cloud poller reports execution or when find-car is delivered; it is
         * never reset.
         */
        var executionSucceeded = false
        /**
         * Copied from the built key SDK command so bluetoothSession can match the response to this
         * session.
         */
        internal var bleCommandCode: Int? = null
        internal var bleCommandTag: Byte? = null
        /**
         * Gets the lifecycle binder, the status query by sendId, and three checks built on this
         * session's command: whether vehicle data is newer than a success time, whether the
         * expected state is reached, and whether confirmation is needed at all.
         */
        val poller = RemotePollCoordinator(
            { callbacks.bindRemotePollingLifecycle() },
            { callbacks.bindRemotePollingLifecycle() },
            { sendId, onResult -> remoteViewModel.getRemoteStatusForPolling(sendId, onResult) },
            BeginCommandPollRequest(this@CarRemoteController, this),
            CommandSessionVinProvider(this),
            { successAtMs -> isVehicleFresh(successAtMs) },
            { isExpectedReached(command) },
            { !shouldSkipVehicleConfirm(command) }
        )
    }

    /**
     * The key page a Bluetooth entry opens once the vehicle is connected.
     */
    enum class PendingBluetoothEntryAction {
        /**
         * No entry is waiting on a connection; openPendingBluetoothEntry does nothing for it.
         */
        NONE,
        KEY_MANAGER,
        AUTHORIZE
    }

    /**
     * A command held between its checks and sendCmd. windowCode is set only for cloud window
     * opening, where it replaces the looked-up cloud code.
     */
    private data class PendingCommand(
        val type: Int,
        val vin: String,
        val bluetooth: Boolean,
        val windowCode: String?
    )

    /** True while the panel sends over Bluetooth. */
    internal var blueCmd = false
    /** The mode tab the user picked last. */
    internal var selectedBluetoothControl = false
    /**
     * Set by tryAutoConnect and cleared on every exit of the chain up to connectVehicle; while it
     * is set no second automatic attempt starts.
     */
    internal var bluetoothAutoConnectInFlight = false
    /**
     * Set just before the SDK connect call; while it is true, tryAutoConnect and the mode tab do
     * not start another connection.
     */
    internal var bluetoothConnecting = false
    /**
     * The vehicle the running connection was started for.
     */
    internal var connectingVin: String? = null
    /** Set when the user asked for the connection, so its failure is shown. */
    internal var forceActiveBlue = false
    /**
     * The key page to open once connected; it is cleared before opening or when the flow stops.
     */
    internal var pendingBluetoothEntryAction = PendingBluetoothEntryAction.NONE
    /**
     * Set for taps on the entries; onHidden clears it so a hidden tab opens nothing on its own.
     */
    internal var pendingBluetoothEntryByUser = false
    /**
     * Disposed on hide and on release, which stops a pending retry of the connection.
     */
    internal var retryConnectDispose: Disposable? = null

    /**
     * Both listeners forward SDK callbacks into this controller; the host registers them through
     * the two getters below.
     */
    private val connectListener = CarRemoteControllerVehicleConnectListener(this)
    private val commandListener = CarRemoteVehicleCommandListener(this)
    /**
     * The only session allowed to end a command; checkExistCode refuses new commands while it is
     * set.
     */
    private var activeSession: CommandSession? = null
    /**
     * Filled before the safe-code check and taken by sendCmd. Cancelling or failing the check
     * clears it.
     */
    private var pendingCommand: PendingCommand? = null
    /**
     * Makes onCheckExistCodeResult act only on a check this controller started, and blocks a
     * second tap meanwhile.
     */
    private var awaitingSafeCodeCheck = false
    /**
     * Makes onBlueAgreementChanged act only on the query started by onDigitalKeyState.
     */
    private var awaitingBlueAgreement = false
    /**
     * Example: engine start tapped with settingTime 0 stores the command here. onStartTimeSaved
     * then sets startTimeSaved, and a read-back of 10 minutes resumes checkExistCode(CMD_START).
     */
    private var pendingStartTimeCommand: Int? = null
    private var startTimeSaved = false
    /**
     * The buttons currently shown; checkExistCode accepts only command types found here.
     */
    private var remoteActions: List<CmdListData> = emptyList()

    fun getVehicleConnectListener(): VehicleConnectListener = connectListener

    fun getVehicleCommandListener(): VehicleCommandListener = commandListener

    /**
     * Runs once the vehicle features are first shown: the panel starts in the mode last chosen for
     * this vehicle, as far as its connection allows.
     */
    fun bindInitialState() {
        hidePairCode()
        hideCommandLoading()
        val vin = currentVin()
        // The remembered choice is kept even when the panel starts in cloud mode, so
        // tryAutoConnect switches to Bluetooth once the vehicle connects.
        selectedBluetoothControl = VehicleControlModeCenter.isBluetoothSelected(vin)
        updateRemoteMode(selectedBluetoothControl && BluetoothConnectionStateCenter.isConnected(vin))
        tryAutoConnect()
    }

    fun onBleInfoChanged(model: BleBeanModel?) {
        DataManager.bleInfo = model
        // Without BLE data the Bluetooth mode cannot stay. updateRemoteMode also re-renders the
        // tabs, so only cloud mode needs the explicit render.
        if (model?.data == null) {
            hidePairCode()
            selectedBluetoothControl = false
            if (blueCmd) updateRemoteMode(false) else renderControlModeTabs()
            return
        }
        renderControlModeTabs()
        tryAutoConnect()
    }

    /**
     * Acts only on the agreement query that activation started: an agreed user goes on to the
     * activation page, others read the agreement first.
     */
    fun onBlueAgreementChanged(agreed: Boolean) {
        if (!awaitingBlueAgreement) return
        awaitingBlueAgreement = false
        // A query that no longer has a user behind it, for example after cancelActivation, ends
        // here.
        if (!forceActiveBlue) return
        val activity = fragment.activity ?: return
        if (agreed) {
            openBluetoothActivePage(activity)
        } else {
            // Request 13 comes back through onActivityResult, which opens the activation page only
            // for result 101.
            callbacks.startActivityForResult(
                Intent(activity, BAgreeWebActivity::class.java).putExtra("extra_vin", currentVin()),
                REQUEST_BLUE_AGREEMENT
            )
        }
    }

    fun onRemoteCmdListChanged(model: RemoteCmdListModel?) {
        DataManager.remoteCmdListModel = model
        refreshRemoteActions()
    }

    /**
     * Status results of commands sent by other pages sharing the view model: a success refreshes
     * the vehicle status shown here.
     */
    fun onRemoteStatusChanged(model: RemoteStatusModel?) {
        // Own sessions are ended by their poller, so only results outside a session trigger a
        // refresh.
        if (activeSession == null && model?.data?.status == "CMD_SUCCEED") {
            callbacks.refreshVehicleRealTimeData()
        }
    }

    fun onCheckExistCodeResult(exists: Boolean) {
        if (!awaitingSafeCodeCheck) return
        awaitingSafeCodeCheck = false
        callbacks.hideDialog()
        // Without a BaseActivity the security-code dialogs cannot show, so the held command is
        // dropped.
        val host = fragment.activity as? BaseActivity ?: run {
            pendingCommand = null
            return
        }
        if (exists) {
            // An existing code is confirmed and a missing one is set first; either way the dismiss
            // callback clears the held command and success calls sendCmd.
            RemoteSecurityCodeFlow.confirmIfNeeded(host, { pendingCommand = null }) { sendCmd() }
        } else {
            RemoteSecurityCodeFlow.setIfNeeded(host, { pendingCommand = null }) { sendCmd() }
        }
    }

    /**
     * A command that waited for a start time goes on once the saved time has been read back.
     */
    fun onStartTimeChanged(minutes: Int) {
        // Every read-back updates the shared start time that remoteParams puts into start
        // commands.
        settingTime = minutes
        val waiting = pendingStartTimeCommand ?: return
        // A read-back before the save, or a time of 0 or less, leaves the command waiting.
        if (!startTimeSaved || minutes <= 0) return
        pendingStartTimeCommand = null
        startTimeSaved = false
        checkExistCode(waiting)
    }

    fun onStartTimeSaved() {
        // A save counts only while a command waits, so a save made elsewhere resumes nothing.
        startTimeSaved = pendingStartTimeCommand != null
    }

    fun onVehicleStatusChanged() {
        uiBinder.bindVehicleStatus(DataManager.carRealTimeBean)
    }

    fun onControlModeSelected(bluetooth: Boolean) {
        // Switching to cloud needs no checks; Bluetooth mode is left only when it is active.
        if (!bluetooth) {
            selectedBluetoothControl = false
            if (blueCmd) updateRemoteMode(false)
            return
        }
        if (blueCmd) return
        fragment.activity ?: return
        val vin = currentVin()
        if (vin.isEmpty()) {
            L.showShort("暂无车辆信息")
            return
        }
        if (DataManager.bleInfo?.data == null || !BluetoothFeatureHelper.hasCurrentVehicleBluetoothCapability()) {
            L.showShort("当前车辆暂不支持蓝牙钥匙")
            return
        }
        selectedBluetoothControl = true
        // Already connected: the panel switches at once without a connection attempt.
        if (BluetoothConnectionStateCenter.sync(vin)) {
            updateRemoteMode(true)
            return
        }
        if (bluetoothConnecting) {
            L.showShort("正在连接车辆...")
            return
        }
        if (!isBluetoothEnabled()) {
            showBluetoothDisabledDialog()
            return
        }
        // The dialog stays up until the connection flow hides it, and the flag makes a failure get
        // reported.
        forceActiveBlue = true
        callbacks.showDialog("连接车辆")
        requestBlueToothPermission()
    }

    fun onBluetoothEntryClick() = startBluetoothEntry(PendingBluetoothEntryAction.KEY_MANAGER)

    fun onAuthorizeEntryClick() = startBluetoothEntry(PendingBluetoothEntryAction.AUTHORIZE)

    fun onMapFindCarClick() {
        // Picks the find-car command for the current channel from the shown buttons; it then
        // passes the same checks as a panel tap.
        val command = FindCarCommandResolver.find(remoteActions, blueCmd)
        if (command == null) {
            L.showShort("当前车辆不支持该远控")
            return
        }
        checkExistCode(toCmdType(command))
    }

    /**
     * Bluetooth scanning needs the location permission, so its grant may start an automatic
     * connection.
     */
    fun onLocationPermissionGranted() {
        tryAutoConnect()
    }

    fun callServiceExpert() {
        if (BaseApplication.experienceMode) {
            L.showShort("该功能暂不支持体验版")
            return
        }
        // Only digits are dialled, so "(010) 1234-5" becomes "01012345".
        val phone = rootView.findViewById<TextView>(R.id.tv_service_phone).text.toString().filter { it.isDigit() }
        fragment.showCallDialog("拨打电话", phone)
    }

    fun openCustomerService() {
        if (BaseApplication.experienceMode) {
            L.showShort("该功能暂不支持体验版")
            return
        }
        val activity = fragment.activity ?: return
        // The user's hash, or an empty string, goes into the generated chat address.
        val hash = DataManager.userInfoBean?.data?.hash.orEmpty()
        callbacks.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("src", ThirdFragmentViewModel.generateUdeskImUrl(hash, "YOUR_UDESK_IM_KEY"))
                .putExtra("title", "客服专家")
        )
    }

    /**
     * Results of the agreement page (13, accepted with 101) and of the activation page (14, which
     * hands activation back with 14).
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        when (requestCode) {
            REQUEST_BLUE_AGREEMENT -> {
                val activity = fragment.activity
                // Activation continues only for result 101 while a user-driven activation is still
                // pending; a back press or any other result cancels it.
                if (resultCode == RESULT_BLUE_AGREED && forceActiveBlue && activity != null) {
                    openBluetoothActivePage(activity)
                } else {
                    cancelActivation("agreement_not_accepted")
                }
            }
            REQUEST_BLUE_ACTIVE -> {
                // Only result 14 triggers activation in the SDK; anything else cancels.
                if (resultCode == RESULT_BLUE_ACTIVE) {
                    activateDigitalKey()
                } else {
                    cancelActivation("activation_cancelled")
                }
            }
        }
    }

    fun onShown() {
        // The animation is stopped on hide, so an in-flight command restarts it here.
        if (activeSession != null) {
            commandLoadingAnimator()?.start()
        }
        // The connection may have changed while hidden, so tabs are redrawn and an automatic
        // connection is tried.
        renderControlModeTabs()
        tryAutoConnect()
    }

    /**
     * A hidden tab keeps no user entry pending and stops retrying the connection.
     */
    fun onHidden() {
        pauseLoadingAnimations()
        pendingBluetoothEntryByUser = false
        retryConnectDispose?.dispose()
        retryConnectDispose = null
    }

    fun pauseLoadingAnimations() {
        commandLoadingAnimator()?.stop()
    }

    /**
     * The vehicle changed or went away: everything bound to the previous one is dropped.
     */
    fun deactivate() {
        // Ending the session first stops its poller and timeout, so no result for the old vehicle
        // reaches the page.
        releaseState("deactivate")
        hidePairCode()
        selectedBluetoothControl = false
        blueCmd = false
        // currentVin already names the new vehicle, or is empty, so cloud mode is recorded for it.
        VehicleControlModeCenter.select(currentVin(), false)
        bindRemoteActions(emptyList())
        renderControlModeTabs()
    }

    fun onDestroy() {
        releaseState("destroy")
    }

    /**
     * autoConnectOnly keeps the whole chain silent: no messages and no pages, and a key that is
     * not activated stops the attempt.
     */
    internal fun activeQuariria(autoConnectOnly: Boolean) {
        val vin = currentVin()
        if (vin.isEmpty() || DataManager.bleInfo?.data == null) {
            // Clearing the flag on every early return lets a later tryAutoConnect run again.
            bluetoothAutoConnectInFlight = false
            callbacks.hideDialog()
            if (!autoConnectOnly) L.showShort("暂未获取到蓝牙信息,请稍后再试")
            return
        }
        // Keys shared with this user need no activation of their own.
        if (isAuthorizedVehicle()) {
            startBle(autoConnectOnly)
            return
        }
        // The answer may come off the main thread, so the view work is posted to the UI thread.
        BlueToothManager.isNeedenableDigitalKey(vin) { status ->
            val activity = fragment.activity
            if (activity == null) {
                bluetoothAutoConnectInFlight = false
                return@isNeedenableDigitalKey
            }
            activity.runOnUiThread { onDigitalKeyState(activity, vin, status, autoConnectOnly) }
        }
    }

    /**
     * initTestUser runs first so the SDK starts with the current user, vehicle and MAC; both flags
     * are passed on to the init callback.
     */
    internal fun initSDK(connect: Boolean = true, autoConnectOnly: Boolean = false) {
        val activity = fragment.activity ?: run {
            bluetoothAutoConnectInFlight = false
            return
        }
        initTestUser()
        AppInitManager.initSDK(activity, InitSdkCallback(this, connect, autoConnectOnly))
    }

    /**
     * Without an activity the in-flight flag is cleared, or tryAutoConnect would stay blocked.
     */
    internal fun requestBlueToothPermission(autoConnectOnly: Boolean = false) {
        val activity = fragment.activity ?: run {
            bluetoothAutoConnectInFlight = false
            return
        }
        RequestBluetoothPermissionAction(activity, this, autoConnectOnly)()
    }

    /**
     * Connection events of another vehicle leave the panel alone.
     */
    internal fun applyBluetoothControlMode(bluetooth: Boolean, vin: String?) {
        // A blank vin counts as the current vehicle; other VINs are compared ignoring case.
        if (!vin.isNullOrBlank() && !vin.equals(currentVin(), ignoreCase = true)) return
        updateRemoteMode(bluetooth)
    }

    internal fun updateRemoteMode(bluetooth: Boolean) {
        blueCmd = bluetooth
        // The choice is remembered per VIN, then the tabs and the button list are rebuilt for the
        // new channel.
        VehicleControlModeCenter.select(currentVin(), bluetooth)
        renderControlModeTabs()
        refreshRemoteActions()
    }

    internal fun bindRemoteActions(list: List<CmdListData>) {
        remoteActions = list
        val container = rootView.findViewById<LinearLayout>(R.id.remote_action_container)
        // Buttons are rebuilt from scratch on each call; each one gets an equal share of the row
        // width.
        container.removeAllViews()
        list.forEach { command ->
            val type = toCmdType(command)
            container.addView(TextView(container.context).apply {
                text = actionLabel(command, type)
                gravity = Gravity.CENTER
                textSize = 12f
                setCompoundDrawablesWithIntrinsicBounds(0, actionIcon(type), 0, 0)
                setOnClickListener { RemoteChoiceCommandAction(command, this@CarRemoteController)() }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // The panel hides when the list is empty, and the map's find-car button shows only when
        // the list has one for the current channel.
        rootView.findViewById<LinearLayout>(R.id.remote_control_panel).visibility =
            if (list.isEmpty()) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.action_map_find_car).visibility =
            if (FindCarCommandResolver.find(list, blueCmd) != null) View.VISIBLE else View.GONE
    }

    /**
     * The panel's commands for the current mode: permitted, known to the panel, one per action,
     * in display order.
     */
    internal fun filterRemoteCommands(data: List<CmdListData>?): List<CmdListData> {
        // Each channel keeps only its own codes; "11103" is in both sets.
        val codes = if (blueCmd) BLUETOOTH_CODES else REMOTE_CODES
        // Sorting comes before distinctBy, so when "00051" and "00052" are both allowed, only the
        // one sorted first stays as the single window-open button.
        return data.orEmpty()
            .filter { it.hasPer && it.cmdCode in codes }
            .sortedWith(CmdSortComparator<CmdListData>())
            .distinctBy { toCmdType(it) }
    }

    /**
     * Returns the active session only for a Bluetooth session whose VIN, command code and tag all
     * match the response; stale or foreign responses get null.
     */
    internal fun bluetoothSession(response: QuaririaVehicleCommandResponse?): CommandSession? {
        val session = activeSession ?: return null
        if (!session.bluetooth || response == null) return null
        return session.takeIf {
            response.vin == it.vin &&
                response.commandCode == it.bleCommandCode &&
                response.commandTag == it.bleCommandTag
        }
    }

    internal fun completeCommand(session: CommandSession) {
        if (!isActiveSession(session)) return
        // The confirmed state is recorded under the session's sequence number before the session
        // ends, so the status text below can read it.
        statusTarget(session.command)?.let { (status, opening) ->
            VehicleControlStatusCenter.history.confirm(session.vin, status, opening, session.order)
        }
        endSession(session)
        L.showShort(successText(session.command))
        uiBinder.bindVehicleStatus(DataManager.carRealTimeBean)
    }

    /**
     * A null or blank message ends the command silently, for failures already shown elsewhere.
     */
    internal fun finishCommand(session: CommandSession, message: String?) {
        if (!isActiveSession(session)) return
        endSession(session)
        if (!message.isNullOrBlank()) L.showShort(message)
    }

    /**
     * Find-car has no status to confirm, so delivery alone completes it once the timeout is
     * cancelled.
     */
    internal fun onFindCarDelivered(session: CommandSession) {
        session.timeout?.dispose()
        session.executionSucceeded = true
        completeCommand(session)
    }

    /**
     * Commands whose result the vehicle status does not show end without vehicle confirmation.
     */
    internal fun shouldSkipVehicleConfirm(cmd: Int): Boolean = statusTarget(cmd) == null

    internal fun isActiveSession(session: CommandSession): Boolean = activeSession === session

    internal fun isAuthorizedVehicle(): Boolean =
        DataManager.defaultCarInfoBean?.isAuthorizedVehicle() == true

    /**
     * Real name, one command at a time, the channel's readiness, the window opening and the start
     * time are checked first; the safe code is checked last, and the command goes out after it.
     */
    internal fun checkExistCode(cmdType: Int, windowCode: String? = null) {
        // Each early return leaves no pending state behind, so a later tap starts clean.
        val activity = fragment.activity ?: return
        val vin = currentVin()
        if (vin.isEmpty()) {
            L.showShort("请先绑定车辆")
            return
        }
        // Type 0 is what toCmdType gives for an unknown code.
        if (cmdType == 0) {
            L.showShort("未知命令")
            return
        }
        val realNamePassed = Ref.BooleanRef()
        callbacks.checkRealName(RealNameResultSetter(realNamePassed))
        if (!realNamePassed.element) return
        // sendingCmd also covers commands sent by other pages through the shared view model.
        if (remoteViewModel.sendingCmd || activeSession != null || awaitingSafeCodeCheck) {
            L.showShort("命令正在发送中...")
            return
        }
        // The channel is fixed at tap time; the held command keeps it even if the mode changes
        // during the dialogs.
        val bluetooth = blueCmd
        if (bluetooth && !BluetoothConnectionStateCenter.sync(vin)) {
            L.showShort("蓝牙未连接")
            return
        }
        if (remoteActions.none { toCmdType(it) == cmdType }) {
            L.showShort("当前车辆不支持该远控")
            return
        }
        // The dialog's chosen code re-enters this method; with windowCode set, the check passes.
        if (!bluetooth && cmdType == CMD_WINDOW_OPEN && windowCode == null) {
            WindowOpeningBottomDialog(activity) { code -> checkExistCode(cmdType, code) }.show()
            return
        }
        // With no start time set, the command waits for the bottom sheet's save and its read-back;
        // a failed save drops it.
        if (!bluetooth && cmdType == CMD_START && settingTime == 0) {
            pendingStartTimeCommand = cmdType
            startTimeSaved = false
            RemoteStartBottomSheetDialog.newInstance(
                activity,
                carsManageViewModel,
                onSaveFailed = { pendingStartTimeCommand = null }
            ).show()
            return
        }
        // The server check answers through onCheckExistCodeResult; the error callback below clears
        // everything and asks for a retry.
        pendingCommand = PendingCommand(cmdType, vin, bluetooth, windowCode)
        if (NetWorkUtils.hasNetwork(activity)) {
            awaitingSafeCodeCheck = true
            callbacks.showDialog("")
            saveCodeViewModel.checkExistCode(DataManager.loginInfoBean?.data?.hash) {
                awaitingSafeCodeCheck = false
                pendingCommand = null
                callbacks.hideDialog()
                L.showShort("安全码验证失败，请重试")
            }
        } else {
            // Offline the server check is skipped; the locally confirmed code is enough.
            val host = activity as? BaseActivity ?: return
            RemoteSecurityCodeFlow.confirmIfNeeded(host, { pendingCommand = null }) { sendCmd() }
        }
    }

    /**
     * Cloud and Bluetooth codes of one action share a type, as "00000" and "11100" both give
     * CMD_LOCK; unknown codes give 0.
     */
    internal fun toCmdType(cmd: CmdListData): Int = when (cmd.cmdCode) {
        "00005" -> CMD_START
        "00015" -> CMD_STOP
        "00000", "11100" -> CMD_LOCK
        "00001", "11101" -> CMD_UNLOCK
        "11103" -> CMD_TRUNK
        "00002", "11102" -> CMD_FIND_CAR
        "00050", "11105" -> CMD_WINDOW_CLOSE
        "00051", "00052", "11104" -> CMD_WINDOW_OPEN
        else -> 0
    }

    /**
     * The reason only goes to the debug log together with the cleared values.
     */
    internal fun clearBluetoothEntryState(reason: String) {
        BluetoothFeatureHelper.logDebug(
            "CarRemoteController.clearBluetoothEntryState",
            "reason=$reason, action=$pendingBluetoothEntryAction, byUser=$pendingBluetoothEntryByUser"
        )
        pendingBluetoothEntryAction = PendingBluetoothEntryAction.NONE
        pendingBluetoothEntryByUser = false
    }

    internal fun openPendingBluetoothEntry() {
        val action = pendingBluetoothEntryAction
        // State is cleared before navigating, so a second call finds NONE and opens nothing.
        clearBluetoothEntryState("open_$action")
        val activity = fragment.activity ?: return
        val target = BluetoothFeatureHelper.resolveVehicleEntryTarget(DataManager.defaultCarInfoBean)
        when (action) {
            PendingBluetoothEntryAction.KEY_MANAGER -> BluetoothFeatureEntryNavigator.openKeyManagerEntry(activity, target)
            PendingBluetoothEntryAction.AUTHORIZE -> BluetoothFeatureEntryNavigator.openAuthorizeEntry(activity, target)
            PendingBluetoothEntryAction.NONE -> Unit
        }
    }

    internal fun showPairCode(pairCode: String?) {
        // A null pair code shows the label with nothing after it.
        rootView.findViewById<TextView>(R.id.tv_pair_code).text = "配对码：${pairCode.orEmpty()}"
        rootView.findViewById<LinearLayout>(R.id.pair_code_panel).visibility = View.VISIBLE
    }

    internal fun hidePairCode() {
        rootView.findViewById<LinearLayout>(R.id.pair_code_panel).visibility = View.GONE
    }

    private fun startBluetoothEntry(action: PendingBluetoothEntryAction) {
        if (BaseApplication.experienceMode) {
            L.showShort("该功能暂不支持体验版")
            return
        }
        fragment.activity ?: return
        val vin = currentVin()
        if (vin.isEmpty()) {
            L.showShort("暂无车辆信息")
            return
        }
        if (DataManager.bleInfo?.data == null || !BluetoothFeatureHelper.hasCurrentVehicleBluetoothCapability()) {
            L.showShort("当前车辆暂不支持蓝牙钥匙")
            return
        }
        // The action waits here until the connection succeeds, or opens right away below.
        pendingBluetoothEntryAction = action
        pendingBluetoothEntryByUser = true
        // A shared key or an existing connection needs no connecting step.
        if (isAuthorizedVehicle() || BluetoothConnectionStateCenter.sync(vin)) {
            openPendingBluetoothEntry()
            return
        }
        if (!isBluetoothEnabled()) {
            // Nothing is left pending when Bluetooth is off; the user is sent to the settings
            // dialog instead.
            clearBluetoothEntryState("bluetooth_disabled")
            showBluetoothDisabledDialog()
            return
        }
        // The entry opens from the connected callback, after activation if the key needs it.
        forceActiveBlue = true
        callbacks.showDialog("连接车辆")
        requestBlueToothPermission()
    }

    private fun onDigitalKeyState(activity: FragmentActivity, vin: String, status: Int, autoConnectOnly: Boolean) {
        // The vehicle changed while the SDK answered, so the result is dropped.
        if (vin != currentVin()) {
            bluetoothAutoConnectInFlight = false
            return
        }
        // Status 0 is handled as an activated key; anything else means it still needs activation.
        if (status == 0) {
            uiBinder.bindBluetoothActivationState(hasBleInfo = true, activated = true)
            // Activation is reported to the server only when online; connecting goes ahead either
            // way.
            if (NetWorkUtils.hasNetwork(activity)) {
                carsManageViewModel.activeBle(
                    DataManager.bleInfo?.data?.sn,
                    DataManager.userInfoBean?.data?.hash,
                    vin
                )
            }
            // Only a user-driven connection re-shows the dialog.
            if (forceActiveBlue) callbacks.showDialog("连接车辆")
            startBle(autoConnectOnly)
            return
        }
        // Not activated: an automatic connection stops here, the user goes through the agreement
        // and the activation page.
        bluetoothAutoConnectInFlight = false
        callbacks.hideDialog()
        if (autoConnectOnly) return
        if (NetWorkUtils.hasNetwork(activity)) {
            awaitingBlueAgreement = true
            carsManageViewModel.getBlueAgreement(vin, DataManager.userInfoBean?.data?.hash)
        } else {
            L.showShort("激活失败")
            forceActiveBlue = false
            clearBluetoothEntryState("activation_offline")
        }
    }

    private fun startBle(autoConnectOnly: Boolean) {
        val activity = fragment.activity ?: run {
            bluetoothAutoConnectInFlight = false
            return
        }
        // Scanning needs location; a denial goes to LocationPermissionDeniedAction and a grant
        // connects.
        PermissionHelper.requestLocationUnify(
            activity,
            "\"示例车钥匙\"申请定位权限说明",
            "申请定位权限是用于蓝牙扫描附近设备，以连接车辆蓝牙提供相关服务",
            LocationPermissionDeniedAction(activity, this, autoConnectOnly)
        ) {
            connectVehicle(activity, autoConnectOnly)
        }
    }

    private fun connectVehicle(activity: FragmentActivity, autoConnectOnly: Boolean) {
        // Cleared first, as this is the last step of the automatic chain.
        bluetoothAutoConnectInFlight = false
        if (!isBluetoothEnabled()) {
            callbacks.hideDialog()
            if (!autoConnectOnly) L.showShort("蓝牙未开启")
            forceActiveBlue = false
            return
        }
        // Location services must also be on; a user-driven attempt is sent to the GPS settings.
        if (!ISuZuUtils.isLocationEnabled(activity)) {
            callbacks.hideDialog()
            if (!autoConnectOnly) ISuZuUtils.toOpenGPS(activity)
            forceActiveBlue = false
            return
        }
        bluetoothConnecting = true
        // Recorded before the SDK call so connection events can be tied to this vehicle.
        connectingVin = currentVin()
        BlueToothManager.connectBlueTooth()
    }

    /**
     * Connects in the background when everything is already in place: BLE info, Bluetooth on and
     * the location permission granted. It never asks for anything.
     */
    private fun tryAutoConnect() {
        val activity = fragment.activity ?: return
        // Never runs on a hidden tab or while an attempt or connection is already under way.
        if (fragment.isHidden || bluetoothAutoConnectInFlight || bluetoothConnecting) return
        val vin = currentVin()
        if (vin.isEmpty() || DataManager.bleInfo?.data == null ||
            !BluetoothFeatureHelper.hasCurrentVehicleBluetoothCapability()
        ) return
        if (BluetoothConnectionStateCenter.sync(vin)) {
            // Connected already: only a remembered Bluetooth choice that is not yet applied
            // switches the panel.
            if (selectedBluetoothControl && !blueCmd) updateRemoteMode(true)
            return
        }
        if (!isBluetoothEnabled() || PermissionHelper.willGrantSomePermissions(activity)) return
        // Both location permissions must already be granted, since this path never asks.
        if (!PermissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, activity) ||
            !PermissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION, activity)
        ) return
        bluetoothAutoConnectInFlight = true
        requestBlueToothPermission(autoConnectOnly = true)
    }

    private fun openBluetoothActivePage(activity: FragmentActivity) {
        // The page receives the VIN, vehicle id, BLE MAC and SN of the resolved entry target.
        val target = BluetoothFeatureHelper.resolveVehicleEntryTarget(DataManager.defaultCarInfoBean)
        callbacks.startActivityForResult(
            Intent(activity, BluetoothActiveActivity::class.java)
                .putExtra("extra_vin", target.vin)
                .putExtra("extra_vehicle_id", target.vehicleId)
                .putExtra("extra_ble_mac", target.bleMacAddress)
                .putExtra("extra_ble_sn", target.bleSn),
            REQUEST_BLUE_ACTIVE
        )
    }

    private fun activateDigitalKey() {
        val vin = currentVin()
        callbacks.showDialog("激活蓝牙...")
        BlueToothManager.enableDigitalKey(vin, DataManager.bleInfo?.data?.bleMacAddress) { success ->
            fragment.activity?.runOnUiThread {
                callbacks.hideDialog()
                // The dialog is hidden first, so a result for a vehicle no longer shown leaves no
                // dialog up.
                if (vin != currentVin()) return@runOnUiThread
                if (!success) {
                    cancelActivation("activation_failed")
                    return@runOnUiThread
                }
                L.showShort("激活成功")
                uiBinder.bindBluetoothActivationState(hasBleInfo = true, activated = true)
                carsManageViewModel.activeBle(
                    DataManager.bleInfo?.data?.sn,
                    DataManager.userInfoBean?.data?.hash,
                    vin
                )
                // After activation the connection counts as user-driven, so its failure is
                // reported.
                forceActiveBlue = true
                callbacks.showDialog("连接车辆")
                startBle(autoConnectOnly = false)
            }
        }
    }

    private fun cancelActivation(reason: String) {
        forceActiveBlue = false
        callbacks.hideDialog()
        clearBluetoothEntryState(reason)
        // A selection of Bluetooth that never took effect falls back to cloud; an active Bluetooth
        // mode stays.
        if (!blueCmd) {
            selectedBluetoothControl = false
            renderControlModeTabs()
        }
    }

    private fun refreshRemoteActions() {
        val model = DataManager.remoteCmdListModel
        // A shared key's commands come from the key, so the list is emptied until the SDK init
        // callback fills it.
        if (blueCmd && isAuthorizedVehicle()) {
            // A shared key carries its own commands; they are read from the key after init.
            bindRemoteActions(emptyList())
            refreshAuthorizedBluetoothCommands(showInitializationError = false)
            return
        }
        // Cloud mode uses the tbox list and Bluetooth mode the bluetooth list, both through
        // filterRemoteCommands.
        bindRemoteActions(filterRemoteCommands(if (blueCmd) model?.data?.bluetooth else model?.data?.tbox))
    }

    private fun refreshAuthorizedBluetoothCommands(showInitializationError: Boolean) {
        val activity = fragment.activity ?: return
        val vin = currentVin()
        BluetoothFeatureHelper.logDebug("CarRemoteController.refreshAuthorizedBluetoothCommands", "vin=$vin")
        initTestUser()
        // The callback receives the VIN and user id of this request and the flag that decides
        // whether init errors are shown.
        AppInitManager.initSDK(
            activity,
            AuthorizedInitCallback(
                this,
                activity,
                IsCurrentRequestCheck(this, vin, DataManager.userInfoBean?.data?.id.orEmpty()),
                showInitializationError
            )
        )
    }

    private fun renderControlModeTabs() {
        val hasBle = DataManager.bleInfo?.data != null &&
            BluetoothFeatureHelper.hasCurrentVehicleBluetoothCapability()
        val bluetoothArea = rootView.findViewById<View>(R.id.control_mode_bluetooth_area)
        bluetoothArea.visibility = if (hasBle) View.VISIBLE else View.GONE
        // The Bluetooth tab is selected only in active Bluetooth mode; its label below shows the
        // connection even in cloud mode.
        bluetoothArea.isSelected = blueCmd
        rootView.findViewById<View>(R.id.control_mode_remote_area).isSelected = !blueCmd
        rootView.findViewById<TextView>(R.id.tv_control_mode_bluetooth).text =
            if (BluetoothConnectionStateCenter.isConnected(currentVin())) "蓝牙已连接" else "蓝牙控车"
    }

    private fun sendCmd() {
        val command = pendingCommand ?: return
        // Taken once, so a repeated confirm callback sends nothing.
        pendingCommand = null
        // The vehicle may have changed while the safe-code dialogs were open.
        if (command.vin != currentVin()) return
        if (command.bluetooth) sendBluetoothCommand(command) else sendRemoteCommand(command)
    }

    private fun sendRemoteCommand(command: PendingCommand) {
        val activity = fragment.activity ?: return
        if (!NetWorkUtils.hasNetwork(activity)) {
            L.showLong("远程指令需要网络连接")
            return
        }
        // A chosen window code is used as is; other types use the fixed map, where CMD_LOCK gives
        // "00000" and CMD_WINDOW_OPEN without a code gives null.
        val cmdCode = command.windowCode ?: REMOTE_COMMAND_CODES[command.type]
        val target = DataManager.remoteCmdListModel?.data?.tbox
            ?.firstOrNull { it.hasPer && it.cmdCode == cmdCode }
        // The code must also be a permitted entry of the current tbox list, whose param feeds
        // remoteParams.
        if (cmdCode == null || target == null) {
            L.showShort("当前车辆不支持该远控")
            return
        }
        // The session starts only after every check, so a refused command leaves no loading state.
        val session = startSession(command)
        val body = hashMapOf<String, Any?>(
            "cmdCode" to cmdCode,
            "deviceId" to command.vin,
            "deviceType" to "VEHICLE",
            "params" to remoteParams(target),
            "hash" to DataManager.loginInfoBean?.data?.hash,
            "securityCode" to PrefUtils.get("securityCode", ""),
            "createdBy" to DataManager.userInfoBean?.data?.phoneNumber
        )
        // The signature covers the command code only.
        body["signCode"] = PkiManager.getInstance().pkcs7Sign(cmdCode)
        remoteViewModel.sendRemoteCommend(
            DataManager.loginInfoBean?.data?.token,
            DataManager.userInfoBean?.data?.id,
            ToJsonFactory.toJson(body)
        ) { model ->
            if (!isActiveSession(session)) return@sendRemoteCommend
            if (model == null) {
                // The view model has shown the failure already.
                finishCommand(session, null)
                return@sendRemoteCommend
            }
            // The first callback marks execution succeeded and completes at once only for commands
            // that need no confirmation. The third completes, and the other two end the session
            // with their message.
            session.poller.startStatusPolling(
                model.data.sendId,
                {
                    session.executionSucceeded = true
                    if (shouldSkipVehicleConfirm(session.command)) completeCommand(session)
                },
                { finishCommand(session, it) },
                { completeCommand(session) },
                { finishCommand(session, it) }
            )
        }
    }

    private fun sendBluetoothCommand(command: PendingCommand) {
        if (!BluetoothConnectionStateCenter.sync(command.vin)) {
            L.showShort("蓝牙未连接")
            return
        }
        // Types without a key SDK code, such as CMD_START and CMD_STOP, stop here before any
        // session starts.
        val bleCode = BLUETOOTH_COMMAND_CODES[command.type] ?: run {
            L.showShort("未知命令")
            return
        }
        // The session starts before building, so the catch below has one to end.
        val session = startSession(command)
        try {
            val builder = QuaririaVehicleCommand.Builder()
            builder.setVin(command.vin).initWithCode(bleCode)
            val vehicleCommand = builder.create()
            // Code and tag are stored before sending, so a quick response can already be matched.
            session.bleCommandCode = vehicleCommand.commandCode
            session.bleCommandTag = vehicleCommand.commandTag
            // After 120 seconds without a matching response the session ends with the timeout
            // message; endSession disposes this timer.
            session.timeout = Observable.timer(BLUETOOTH_COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finishCommand(session, "车控指令执行超时") }
            QuaririaSecureKeyManager.sendVehicleCommand(vehicleCommand)
        } catch (e: Exception) {
            // Any failure while building or sending ends the session with the send-failed message.
            finishCommand(session, "车控指令发送失败")
        }
    }

    private fun startSession(command: PendingCommand): CommandSession {
        val session = CommandSession(
            command.type,
            command.vin,
            command.bluetooth,
            VehicleControlStatusCenter.history.nextSequence()
        )
        activeSession = session
        // The flag is shared with other pages through the view model, so they also refuse to send
        // meanwhile.
        remoteViewModel.sendingCmd = true
        showCommandLoading()
        return session
    }

    private fun endSession(session: CommandSession) {
        // Safe to call more than once: cancelling, disposing and clearing only touch what is still
        // set.
        session.poller.cancel()
        session.timeout?.dispose()
        session.timeout = null
        if (activeSession === session) activeSession = null
        remoteViewModel.sendingCmd = false
        hideCommandLoading()
    }

    /**
     * Drops the session, every pending command or wait, the connection flags and the entry state;
     * the reason is only logged.
     */
    private fun releaseState(reason: String) {
        activeSession?.let { endSession(it) }
        pendingCommand = null
        awaitingSafeCodeCheck = false
        awaitingBlueAgreement = false
        pendingStartTimeCommand = null
        startTimeSaved = false
        retryConnectDispose?.dispose()
        retryConnectDispose = null
        forceActiveBlue = false
        bluetoothAutoConnectInFlight = false
        bluetoothConnecting = false
        connectingVin = null
        clearBluetoothEntryState(reason)
    }

    /**
     * Engine start and the climate commands carry the start time, in hex, as their last parameter.
     */
    private fun remoteParams(target: CmdListData): String? {
        val params = target.param
        // Other codes keep their param unchanged, spaces included.
        if (target.cmdCode !in START_TIME_CODES) return params
        val paramList = params?.split(",")?.toMutableList()
        // A null or empty param is returned as it is, with nothing to replace.
        if (paramList.isNullOrEmpty()) return params
        paramList[paramList.size - 1] = Hex.toHexString(settingTime)
        // Example: "01, 02, 00" becomes "01,02,X", with X the hex text of settingTime and all
        // spaces removed.
        return paramList.joinToString(",").replace(" ", "")
    }

    private fun isVehicleFresh(successAtMs: Long): Boolean {
        // No timestamp on the current data means not fresh.
        val acquiredAt = VehicleControlStatusCenter.timestamp(DataManager.carRealTimeBean) ?: return false
        // With success at 1000 ms, data taken at 1500 counts as fresh and data taken at 900 does
        // not; a success time of 0 or less never does.
        return successAtMs > 0 && acquiredAt > successAtMs
    }

    private fun isExpectedReached(cmd: Int): Boolean {
        // Commands without a status target count as reached; CMD_LOCK is reached when the lock
        // state reads CLOSED.
        val (status, opening) = statusTarget(cmd) ?: return true
        val expected = if (opening) ControlState.OPEN else ControlState.CLOSED
        return VehicleControlStatusCenter.state(DataManager.carRealTimeBean, status) == expected
    }

    /**
     * The vehicle status each command changes, and whether it opens it.
     */
    private fun statusTarget(cmd: Int): Pair<ControlStatus, Boolean>? = when (cmd) {
        // CMD_FIND_CAR has no entry, so it skips vehicle confirmation and records no state.
        CMD_START -> ControlStatus.ENGINE to true
        CMD_STOP -> ControlStatus.ENGINE to false
        CMD_LOCK -> ControlStatus.LOCK to false
        CMD_UNLOCK -> ControlStatus.LOCK to true
        CMD_TRUNK -> ControlStatus.TRUNK to true
        CMD_WINDOW_CLOSE -> ControlStatus.WINDOW to false
        CMD_WINDOW_OPEN -> ControlStatus.WINDOW to true
        else -> null
    }

    private fun successText(cmd: Int): String = when (cmd) {
        CMD_START -> "远程启动执行成功：发动机已启动"
        CMD_STOP -> "远程熄火执行成功：发动机已熄火"
        CMD_LOCK -> "远程上锁执行成功：车门已上锁"
        CMD_UNLOCK -> "远程解锁执行成功：车门已解锁"
        CMD_TRUNK -> "开启后备箱执行成功"
        CMD_FIND_CAR -> "远程闪灯执行成功：车辆已闪灯"
        CMD_WINDOW_CLOSE -> "关窗执行成功：车窗已关闭"
        CMD_WINDOW_OPEN -> "开窗执行成功：车窗已打开"
        else -> "指令执行成功"
    }

    /**
     * Window buttons always get fixed labels; other types use the server name when it is not
     * blank, otherwise a default.
     */
    private fun actionLabel(command: CmdListData, type: Int): String = when (type) {
        CMD_WINDOW_OPEN -> "开窗"
        CMD_WINDOW_CLOSE -> "关窗"
        else -> command.cmdName?.takeIf { it.isNotBlank() } ?: when (type) {
            CMD_START -> "启动"
            CMD_STOP -> "熄火"
            CMD_LOCK -> "上锁"
            CMD_UNLOCK -> "解锁"
            CMD_TRUNK -> "后备箱"
            else -> "寻车"
        }
    }

    private fun actionIcon(type: Int): Int = when (type) {
        CMD_START -> R.mipmap.start_on
        CMD_STOP -> R.mipmap.start_off
        CMD_LOCK -> R.mipmap.lock_on
        CMD_UNLOCK -> R.mipmap.lock_off
        CMD_TRUNK -> R.mipmap.trunk_on
        CMD_WINDOW_CLOSE -> R.mipmap.up_window
        CMD_WINDOW_OPEN -> R.mipmap.down_window
        else -> R.mipmap.flashing_search
    }

    private fun showCommandLoading() {
        rootView.findViewById<ImageView>(R.id.remote_command_loading).visibility = View.VISIBLE
        // A hidden tab only shows the frame; onShown starts the animation later.
        if (!fragment.isHidden) commandLoadingAnimator()?.start()
    }

    private fun hideCommandLoading() {
        commandLoadingAnimator()?.stop()
        rootView.findViewById<ImageView>(R.id.remote_command_loading).visibility = View.GONE
    }

    /**
     * Null when the loading view's background is not an AnimationDrawable, which turns start and
     * stop into no-ops.
     */
    private fun commandLoadingAnimator(): AnimationDrawable? =
        rootView.findViewById<ImageView>(R.id.remote_command_loading).background as? AnimationDrawable

    private fun showBluetoothDisabledDialog() {
        fragment.showCommonAlertDialog("蓝牙未开启", null, "取消", "开启", onConfirm = {
            callbacks.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        })
    }

    /**
     * A device without a Bluetooth adapter counts as disabled.
     */
    private fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    private fun initTestUser() {
        val user = DataManager.userInfoBean?.data
        // Runs before every SDK init with the current user's phone and id, the VIN and the BLE
        // MAC.
        TestUser.init(user?.phoneNumber, user?.id, currentVin(), DataManager.bleInfo?.data?.bleMacAddress)
    }

    /**
     * Trimmed, and empty when no vehicle is bound; every VIN comparison here uses this value.
     */
    private fun currentVin(): String = DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()

    private companion object {
        const val REQUEST_BLUE_AGREEMENT = 13
        const val REQUEST_BLUE_ACTIVE = 14
        const val RESULT_BLUE_AGREED = 101
        const val RESULT_BLUE_ACTIVE = 14
        // Applies only to Bluetooth commands; cloud commands are bounded by their poller.
        const val BLUETOOTH_COMMAND_TIMEOUT_SECONDS = 120L

        // Command types, shared by both channels.
        const val CMD_START = 1
        const val CMD_STOP = 2
        const val CMD_LOCK = 3
        const val CMD_UNLOCK = 4
        const val CMD_TRUNK = 5
        const val CMD_FIND_CAR = 11
        const val CMD_WINDOW_CLOSE = 13
        const val CMD_WINDOW_OPEN = 14

        // Codes the cloud panel may show; only "00005" also appears in START_TIME_CODES among
        // them.
        val REMOTE_CODES = setOf("00000", "00001", "00002", "00005", "00015", "11103", "00050", "00051", "00052")
        val BLUETOOTH_CODES = setOf("11100", "11101", "11102", "11103", "11104", "11105")
        // remoteParams rewrites the last parameter only for these codes.
        val START_TIME_CODES = setOf("00005", "00006", "00016", "00017", "00018", "00019")

        /** Cloud command code per type; window opening takes the code the user picked. */
        val REMOTE_COMMAND_CODES = mapOf(
            CMD_START to "00005",
            CMD_STOP to "00015",
            CMD_LOCK to "00000",
            CMD_UNLOCK to "00001",
            CMD_TRUNK to "11103",
            CMD_FIND_CAR to "00002",
            CMD_WINDOW_CLOSE to "00050"
        )

        /** Key SDK command code per type (QuaririaVehicleCommand.initWithCode). */
        val BLUETOOTH_COMMAND_CODES = mapOf(
            CMD_LOCK to 1,
            CMD_UNLOCK to 2,
            CMD_TRUNK to 3,
            CMD_FIND_CAR to 4,
            CMD_WINDOW_OPEN to 5,
            CMD_WINDOW_CLOSE to 6
        )
    }
}
