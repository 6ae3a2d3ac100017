package com.nx.isuzu.fragment.main

import android.Manifest
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.dp2px
import cn.com.welsavo.aifengxing.extensions.eventId
import cn.com.welsavo.aifengxing.extensions.textOrDefault
import com.blankj.rxbus.RxBus
import com.nx.isuzu.IApplication
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddCarActivity
import com.nx.isuzu.activity.BAgreeWebActivity
import com.nx.isuzu.activity.BluetoothActiveActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.ConfirmSafeCodeDialogActivity
import com.nx.isuzu.activity.ControlTabListActivity
import com.nx.isuzu.activity.MessageCenterActivity
import com.nx.isuzu.activity.SettingTimeActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.activity.settingTime
import com.nx.isuzu.adapter.AirConditionerAdapter
import com.nx.isuzu.adapter.AirViewpageAdapter
import com.nx.isuzu.adapter.CarsListActivityAdapter
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.ble.AppInitManager
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.ble.TestUser
import com.nx.isuzu.model.InfoReadCountModel
import com.nx.isuzu.utils.BluetoothFeatureEntryNavigator
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.Hex
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.utils.PermissionHelper
import com.nx.isuzu.utils.Utils
import com.nx.isuzu.utils.ViewFactory
import com.nx.isuzu.utils.isNullOrEmpty
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.widget.DialProgress
import com.nx.isuzu.widget.DialProgressNew
import com.nx.isuzu.widget.MyItemDecoration
import com.nx.isuzu.widget.SportProgressView
import com.nx.isuzu.widget.VpSwipeRefreshLayout
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.clickExperienceMode
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.model.BlueAgreementModel
import com.nx.kv.muserinfo.model.CarJoneralList
import com.nx.kv.muserinfo.model.CarJourneySwitch
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteControlEvent
import com.nx.kv.remote.model.RemoteStatusModel
import com.nx.kv.remote.viewModel.RemoteViewModel
import com.nx.kv.thirdpartyutils.magicindicator.FragmentContainerHelper
import com.orhanobut.hawk.Hawk
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaVehicleCommand
import com.quariria.key.config.QuaririaSdkConfig
import com.quariria.key.listener.VehicleCommandListener
import com.quariria.key.listener.VehicleConnectListener
import com.solbedor.libpki.PkiManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONObject

/**
 * Command state lives in fields that several paths read and write. checkExistCode stores cmdType,
 * sendCmd dispatches on it, and the remote status observer picks its success text and
 * RemoteControlEvent posts from the same value, so cmdType has to stay unchanged between a send
 * and its result. checkExistCode keeps that rule by refusing a new command while
 * remoteViewModel.sendingCmd is set. The car, login, Bluetooth and command data come from
 * DataManager, so most methods take no parameters.
 */
class FirstFragment : BaseLazyFragment() {
    companion object {
        /**
         * Companion fields are shared by every FirstFragment instance and last beyond any one of
         * them.
         *
         * sendToCarEnable: 是否可以 点击按钮发送命令,数据刷新后没有点击按钮情况下不能直接发送命令
         */
        @JvmStatic
        var sendToCarEnable = false
        @JvmStatic
        var realnameSwitch = true
    }

    override fun getLayoutId(): Int = R.layout.main_first_fragment_layout

    /** The SDK initialization answer of the last scan tap; null until one arrives. */
    private var isNeedconnect: Boolean? = null
    private var isEnterClickView = false

    /**
     * Placeholder text for a tyre pressure that is empty, 无数据 or 无效值; the other gauges use "- -"
     * instead.
     */
    private val NO_DATA = "--"
    /**
     * Adapter of the car switcher list; it is created in initRecyclerView and filled by
     * initListPopupIfNeed only when more than one car has a VIN.
     */
    private lateinit var baseAdapter: CarsListActivityAdapter
    /**
     * lateinit, so reading it before initRecyclerView has run throws. Besides holding the car
     * list, its mNextRequestPage and pageSize are passed as the paging arguments of the journey
     * list request.
     */
    private lateinit var bRv: BaseRecyclerView<CarModelPageData>

    /**
     * Lazy with LazyThreadSafetyMode.NONE, so first access has to come from a single thread, which
     * here is the main thread of the fragment callbacks. ViewModelProviders.of(this) scopes the
     * view model to this fragment, and setView(this) runs once, on that first access. The three
     * view models below are built the same way.
     */
    val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also {
            it.setView(this)
        }
    }
    //初始化RemoteViewModel
    val remoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RemoteViewModel::class.java).also {
            it.setView(this)
        }
    }
    private val infoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).also {
            it.setView(this)
        }
    }
    val saveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).also {
            it.setView(this)
        }
    }

    private val mFragmentContainerHelper = FragmentContainerHelper()
    var type: String = ""
    /**
     * BluetoothAdapter.getDefaultAdapter() returns null on a device without Bluetooth, so each use
     * of this field here goes through a null check or ?. before isEnabled is read.
     */
    var blueadapter: BluetoothAdapter? = null
    /**
     * True while a connection was asked for by the user: the BlueOpen event, connectBlue, the
     * connect result of request 15, or a successful activation with status 1. It makes
     * activeQuariria show the 连接车辆 dialog and lets the agreement observer and onActivityResult
     * open the agreement and activation screens; refresh sets it back to false, so a plain reload
     * does not open them.
     */
    var forceActiveL  = false

    //车控指令部分通用参数
    var blueSafeCode = false
    /**
     * True when the command panel is in Bluetooth mode. It is set only by blueBtnStatus and
     * decides which command codes cmdHasPermission accepts, whether cmdTypes 3, 4, 5 and 11 go
     * over Bluetooth, whether the start-time prompt is skipped, and whether ac_fl is hidden.
     */
    var blueCmd = false
    /**
     * The command number stored by the last checkExistCode call that got past its early returns;
     * sendCmd and the success branch of the status observer both switch on it.
     */
    var cmdType: Int = 0
    /**
     * Recomputed from item 2004009 on each real-time update: reset to false, then set true if any
     * of the four doors reads 开启.
     */
    var doorOpen = false
    /**
     * Reset on each 2004012 update and set when any of the four tyre warning fields holds text
     * other than 没有警告, 无数据 or 无效.
     */
    var tireWarn = false

    /**
     * stayTimeDispose and retryConnectDispose are only disposed here, in onDestroy, which ends
     * whatever subscriptions were stored in them.
     */
    var stayTimeDispose: Disposable? = null
    var retryConnectDispose: Disposable? = null
    /**
     * Holds the polling subscription started by refreshStatus. Disposing it, on a pull-to-refresh,
     * a new refreshStatus call or onDestroy, stops the remaining real-time requests.
     */
    var carRealTimeModelDispose: Disposable? = null
    /**
     * Last showNew value passed to showNewCar; true until the first call.
     */
    var showNewCar = true

    /**
     * Builds the car switcher. A tapped car becomes the default through setDefaultCar, and the
     * defaultCarBaseModel observer answers with getNetData, which reloads the screen for the new
     * default car.
     */
    override fun initRecyclerView() {
        // The adapter starts without data; initListPopupIfNeed supplies the list with setNewData
        // when the popup opens.
        baseAdapter = CarsListActivityAdapter(R.layout.home_car_view_item, null)
        bRv = initAdapter(
            view!!.findViewById<RecyclerView>(R.id.top_recycler_view),
            baseAdapter, null, false, 1
        )

        val divider = MyItemDecoration(activity, 1)
        val drawable = this.resources.getDrawable(R.drawable.home_recycler_divider)
        divider.setDrawable(drawable)
        view!!.findViewById<RecyclerView>(R.id.top_recycler_view).addItemDecoration(divider)

        baseAdapter.setOnItemClickListener { parent, view, position ->
            gone(this.view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view))

            // The nullable cast accepts a null item, in which case the request carries a null
            // vehicleId.
            val defaultCar = bRv.adapter?.getItem(position) as CarModelPageData?

            showDialog()
            // The body carries the login hash and the chosen vehicleId, serialized with
            // ToJsonFactory.
            carsManageViewModel.setDefaultCar(
                ToJsonFactory.toJson(
                    hashMapOf(
                        "hash" to DataManager.loginInfoBean?.data?.hash,
                        "vehicleId" to defaultCar?.vehicleId
                    )
                )
            )
        }
    }

    private var questionDialog: Dialog? = null

    /**
     * The three RxBus subscriptions use this fragment as subscriber and react to string tags
     * posted from other places. FirstFragmentDialog is also the tip extra that checkExistCode
     * passes to ConfirmSafeCodeDialogActivity.
     */
    override fun initData(savedInstanceState: Bundle?) {

        RxBus.getDefault().subscribe(this, "FirstFragmentDialog", object : RxBus.Callback<String>() {
            override fun onEvent(s: String) {
                showDialog()
            }
        })
        RxBus.getDefault().subscribe(this, "FirstFragmentHideDialog", object : RxBus.Callback<String>() {
            override fun onEvent(s: String) {
                hideDialog()
            }
        })
        // BlueOpen starts a user-initiated connection: with Bluetooth info present it sets
        // forceActiveL and goes through the location permission to startBle; without it only
        // L.showShort is called.
        RxBus.getDefault().subscribe(this, "BlueOpen", object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) {
                if (DataManager.bleInfo?.data != null){
                    showDialog()
                    forceActiveL = true
                    L.i("=== requestPremission 01")
                    requestBlueToothPremission()
                }else{
                    L.showShort("暂未获取到蓝牙信息,请稍后再试")
                }
            }
        })
        mFragmentContainerHelper.handlePageSelected(0, false)
        // The car list adapter and bRv are set up here, so code that reads them, such as the
        // journey switch observer and initListPopupIfNeed, depends on initData having run first.
        initRecyclerView()
    }

    /**
     * Wires the views for the current default car. When there is no network it also builds both
     * command panels from the cached DataManager.remoteCmdListModel and, with Bluetooth info
     * cached, starts the permission path toward startBle.
     */
    override fun bindEvent() {
        blueadapter = BluetoothAdapter.getDefaultAdapter()

        // The plate falls back to the VIN when the licence plate is null or empty: a 17-character
        // VIN shows only its characters 10 to 17, and a VIN of 8 or fewer characters is shown
        // whole.
        if(DataManager.defaultCarInfoBean?.licensePlate.isNullOrEmpty() ){
            if((DataManager.defaultCarInfoBean?.vin?.length ?: 0)>8){
                requireView().findViewById<TextView>(R.id.plateNumber).setEText(DataManager.defaultCarInfoBean?.vin?.takeLast(8))
            }else{
                requireView().findViewById<TextView>(R.id.plateNumber).setEText(DataManager.defaultCarInfoBean?.vin)
            }
        }else{
            requireView().findViewById<TextView>(R.id.plateNumber).setEText(DataManager.defaultCarInfoBean?.licensePlate)
        }

        if (!NetWorkUtils.hasNetwork(context)) {
            // Bluetooth commands are added only when the panel is already in Bluetooth mode;
            // cmdHasPermission filters by blueCmd as well.
            if (blueCmd) {
                DataManager.remoteCmdListModel?.data?.bluetooth?.forEach { cmd ->
                    cmdHasPermission(cmd)
                }
            }
            DataManager.remoteCmdListModel?.data?.tbox?.forEach { cmd ->
                cmdHasPermission(cmd)
            }
            // The function list and the air list are built from the cached commands above.
            initViewPager(funList, false)
            initViewPager(airList)
            // The Bluetooth button is shown only when Bluetooth info is cached, and only then is
            // the permission request made, which on grant calls startBle.
            if (DataManager.bleInfo?.data != null) {
                requireView().findViewById<LinearLayout>(R.id.blue_control).show()
                L.i("=== requestPremission 02")
                requestBlueToothPremission()
            } else {
                requireView().findViewById<LinearLayout>(R.id.blue_control).gone()
            }
        }

        // The spinner starts in the refreshing state; hideProgress stops it, called from the
        // journey observers, the real-time observer during a poll, and the offline and experience
        // branches of getNetData.
        initRefreshLayout(requireView().findViewById<VpSwipeRefreshLayout>(R.id.swipeLayout))

        // The car picker tap toggles the switcher popup; the popup opens only when more than one
        // car has a VIN.
        requireView().findViewById<LinearLayout>(R.id.choose_car).click{
            eventId("0301B")
            initListPopupIfNeed()
        }

        requireView().findViewById<RelativeLayout>(R.id.travel).click {
        }

        requireView().findViewById<RelativeLayout>(R.id.info).clickExperienceMode{
            startActivity<MessageCenterActivity>()
        }

        requireView().findViewById<QMUIRoundButton>(R.id.add_car).clickExperienceMode {
            eventId("0201B")
            startActivity<AddCarActivity>()
        }

        // Tapping the remote button switches the panel to remote mode and rebuilds funList from
        // the cached tbox commands.
        requireView().findViewById<LinearLayout>(R.id.remote_contorl).click {
            blueBtnStatus(false)
        }

        requireView().findViewById<Button>(R.id.deleteBle).click {
        }

        requireView().findViewById<ImageView>(R.id.go_scan).setVisibility(View.VISIBLE)
        // The scan tap asks BlueToothManager whether initialization is needed and stores the
        // answer in isNeedconnect. activeQuariria runs only if an answer, from this tap or an
        // earlier one, is already stored when the adapter check passes; the stored value itself is
        // not examined. A missing or disabled adapter only records the BLUECONNECTFAIL event.
        requireView().findViewById<ImageView>(R.id.go_scan).click {
            eventId("BLUECONNECT")
            BlueToothManager.isNeedenableInitialization {
                isNeedconnect = it
            }
            if (blueadapter == null || !blueadapter!!.isEnabled) {
                eventId("BLUECONNECTFAIL")
            }else{
                if(isNeedconnect!=null) {
                    activeQuariria()
                }
            }
        }

        // The Bluetooth button runs the command check with cmd 10 and then requests the location
        // permission, which leads to startBle; isAdded keeps both steps from running while the
        // fragment is detached.
        requireView().findViewById<LinearLayout>(R.id.blue_control).click{
            if (it.isClickable) {
                if (isAdded) {
                    checkExistCode(10)
                    L.i("=== requestPremission 03")
                    requestBlueToothPremission()
                    isEnterClickView = true
                }
            }
        }

        // detail and authority both resolve the entry target from the default car and open the key
        // manager or the authorization page for it; the Bluetooth info observer hides the
        // authority link for AUTHORIZED cars.
        requireView().findViewById<TextView>(R.id.detail).click{
            if (activity != null) {
                val target = BluetoothFeatureHelper.resolveVehicleEntryTarget(DataManager.defaultCarInfoBean)
                BluetoothFeatureEntryNavigator.openKeyManagerTargetPage(activity!!, target)
            }
        }

        requireView().findViewById<TextView>(R.id.authority).click {
            activity?.let {
                val target = BluetoothFeatureHelper.resolveVehicleEntryTarget(DataManager.defaultCarInfoBean)
                BluetoothFeatureEntryNavigator.openAuthorizeTargetPage(it, target)
            }
        }
        requireView().findViewById<SwitchCompat>(R.id.switch_journey).setOnCheckedChangeListener(journeyCheckedListener)

        // The dialog is kept in questionDialog so onDestroy can dismiss it if it is still open.
        requireView().findViewById<ImageView>(R.id.time_tip).click {
            if (activity != null) {
                questionDialog = ViewFactory.makeCenterContentDialog(
                    activity,
                    "车况可能不准确"
                )
                questionDialog?.show()
                ViewFactory.letPositiveButtonCentered(questionDialog)
            }
        }
    }

    /**
     * Runs on user toggles and on code changes alike, except where the journey switch observer
     * detaches it first. It rebuilds the command panel for the current mode and, when the switch
     * is turned off, stores under KEY_TRAVEL_TIP false if the user pressed it and true if code
     * changed it.
     */
    private val journeyCheckedListener = CompoundButton.OnCheckedChangeListener { button, ischecked ->
        blueBtnStatus()
        when (ischecked) {
            true -> {
                eventId("070501B")
            }
            else -> {
                eventId("070502B")
                if (button.isPressed) {
                    Hawk.put(Utils.KEY_TRAVEL_TIP, false)
                } else {
                    Hawk.put(Utils.KEY_TRAVEL_TIP, true)
                }
            }
        }
        // Reassigning the last journey list through showTravelInfo makes the journey observer
        // redraw the summary and close the dialog and spinner.
        val data = carsManageViewModel.carJourneyList.value
        if (data != null) {
            showTravelInfo(data)
        }
    }

    /**
     * Connect entry. A status of 0 from the key SDK for the default VIN switches straight to
     * Bluetooth mode. Otherwise, with Bluetooth info present, BlueToothManager is asked whether
     * initialization is needed: true goes through the location permission to startBle, false goes
     * to activeQuariria. Without Bluetooth info only L.showShort is called.
     */
    fun connectBlue(){
        if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.defaultCarInfoBean?.vin?:"") == 0) {
            blueBtnStatus(true)
        } else if (DataManager.bleInfo?.data != null) {
            showDialog()
            // The flag is set before the initialization callback runs, so both the permission path
            // and activeQuariria see it.
            forceActiveL = true
            BlueToothManager.isNeedenableInitialization { isneedloop ->
                if (isneedloop) {
                    L.i("=== requestPremission 03")
                    requestBlueToothPremission()
                } else {
                    activeQuariria()
                }
            }

        } else {
            L.showShort("暂未获取到蓝牙信息,请稍后再试")
        }
    }

    /**
     * Gate in front of every command tap. The checks run in this order: realName, a command
     * already in flight, cmd 12, and the start time for remote commands. On success cmd is stored
     * in cmdType and the command either starts the server existing-code check, asks for the PIN
     * offline, or is sent at once.
     */
    fun checkExistCode(cmd: Int) {
        // The command goes on only if realName calls its block before it returns; a block run
        // later does not resume this call.
        var checkRealName = false
        realName {
            checkRealName = true
        }
        if (!checkRealName) {
            return
        }
        blueSafeCode = false
        // Set by sendCmd and cleared by the final branches of the status observer and the early
        // exits of the send methods, this flag allows one command in flight at a time.
        if (remoteViewModel.sendingCmd) {
            L.showShort("命令正在发送中...")
            return
        }
        // cmd 12 only opens the command tab list; it neither stores cmdType nor sends anything.
        if(cmd == 12) {
            startActivity<ControlTabListActivity>()
            return
        }
        // In remote mode these commands need a start time. For cmds 1 and 6 to 10, sendCmd uses
        // the remote codes 00005, 00017, 00018, 00019, 00016 and 00006, whose last parameter
        // senRemoteComd replaces with settingTime, so a settingTime of 0 stops here with a prompt
        // that leads to SettingTimeActivity. In Bluetooth mode this check is skipped.
        if (cmd == 1 || cmd == 6 || cmd == 7 || cmd == 8 || cmd == 9 || cmd == 10 || cmd == 17 || cmd == 18 || cmd == 21 || cmd == 22 || cmd == 23 || cmd ==26 || cmd == 27 || cmd == 28 || cmd == 31 || cmd == 32 || cmd == 33 || cmd == 36 || cmd == 37 || cmd == 38) {
            if (!blueCmd) {
                if (settingTime == 0) {
                    showCommonAlertDialog(
                        title = "设置启动时间",
                        cancelText = "取消",
                        confirmText = "去设置"
                    ) {
                        startActivity<SettingTimeActivity>()
                    }
                    return
                }
            }
        }
        cmdType = cmd
        // Online, the existing-code check goes to the server and CheckExistObserver handles its
        // answer. Offline, a first PIN use opens ConfirmSafeCodeDialogActivity with request code
        // 11, and onActivityResult sends the command on result 12, or on result 11 for any request
        // other than 15; otherwise the command is sent directly.
        if (NetWorkUtils.hasNetwork(context)) {
            showDialog()
            saveCodeViewModel.checkExistCode(DataManager.loginInfoBean?.data?.hash)
        } else {
            if (firstUsePin) {
                val intent = Intent(activity, ConfirmSafeCodeDialogActivity::class.java)
                intent.putExtra("tip", "FirstFragmentDialog")
                startActivityForResult(intent, 11)
            } else {
                sendCmd()
            }
        }
    }

    /**
     * Bluetooth path of sendCmd. The connection status for the default VIN is read from the key
     * SDK, and only when connected is a loading dialog shown and the command built from the VIN
     * and the numeric code. The result comes back through the command listener that dataObserver
     * registers.
     */
    private fun sendBlueCmd(cmdCode: Int) {
        // Any dialog opened by checkExistCode is closed first, so only tempDialog stays on screen
        // while the command runs.
        hideDialog()
        val vin = DataManager.defaultCarInfoBean?.vin ?: ""
        // 获取当前手机与车的连接状态
        val connectionStatus = QuaririaSecureKeyManager.getVehicleConnectionStatus(vin)
        // Only status 0 counts as connected. Any other status shows a toast, frees the sending flag
        // and returns before the loading dialog opens.
        val enabled: Boolean = connectionStatus == 0
        if (!enabled) {
            remoteViewModel.sendingCmd = false
            L.showShort("蓝牙未连接")
            return
        }
        tempDialog = DialogUtil.showDialog(this.context, this.context.getString(R.string.send_command_loading))
        val builder = QuaririaVehicleCommand.Builder()
        builder.setVin(DataManager.defaultCarInfoBean?.vin ?: "")
                .initWithCode(cmdCode)
        QuaririaSecureKeyManager.sendVehicleCommand(builder.create())
    }

    /**
     * Loading dialog of the command in flight, opened by both send paths; the final branches of
     * the status observer and the no-match path of senRemoteComd dismiss it.
     */
    var tempDialog: QMUITipDialog? = null
    /**
     * Remote path of sendCmd. It looks up cmd in the cached tbox command list, adjusts the
     * parameters of the start-time commands, signs the code and posts the request with the user's
     * token and id. Without network it clears the sending flag and returns before any dialog
     * opens.
     */
    private fun senRemoteComd(cmd: String) {
        if (!NetWorkUtils.hasNetwork(context)) {
            remoteViewModel.sendingCmd = false
            L.showLong("远程指令需要网络连接")
            return
        }
        tempDialog = DialogUtil.showDialog(this.context, this.context.getString(R.string.send_command_loading))
        val cmdList: List<CmdListData> = DataManager.remoteCmdListModel?.data?.tbox ?: emptyList()
        for (bean in cmdList) {
            if (bean.cmdCode == cmd) {
                var tempParam: String? = bean.param
                // For these six codes the last comma-separated parameter becomes the text of
                // Hex.toHexString(settingTime), called h here. Example: param "a,b,c" splits to
                // [a, b, c], the last item becomes h, the list prints as "[a, b, h]", the
                // substring drops the brackets and removing spaces gives "a,b,h". Spaces inside
                // the original items are removed too. A null param stays null, and an empty param
                // splits into one empty item, so the result is h alone.
                if (cmd == "00005" || cmd == "00017" || cmd == "00018" || cmd == "00019" ||
                        cmd == "00016" || cmd == "00006") {
                    //将参数最后一项替换为设置时间的十六进制
                    val paramList = tempParam?.split(",")?.toMutableList()
                    if (paramList != null && paramList.isNotEmpty()) {
                        paramList[paramList.size - 1] = Hex.toHexString(settingTime)
                        tempParam = paramList.toString().substring(1, paramList.toString().length - 1).replace(" ", "")
                    }
                }
                val defaultCarInfoBean = DataManager.defaultCarInfoBean
                // Request body fields: the command code, the VIN as deviceId, the fixed VEHICLE
                // device type, the adjusted params, the login hash, the stored securityCode and
                // the user's phone number as createdBy.
                val map = hashMapOf(
                        "cmdCode" to bean.cmdCode,
                        "deviceId" to defaultCarInfoBean?.vin,
                        "deviceType" to "VEHICLE",
                        "params" to tempParam,
                        "hash" to DataManager.loginInfoBean?.data?.hash,
                        "securityCode" to PrefUtils.get("securityCode", ""),
                        "createdBy" to DataManager.userInfoBean?.data?.phoneNumber)
                // signCode is PkiManager's pkcs7Sign result over the cmdCode string alone, added
                // after the map is built.
                map["signCode"] = PkiManager.getInstance().pkcs7Sign(bean.cmdCode)
                // The outcome arrives through remoteSendModel and remoteStatusModel, whose
                // observers are registered in dataObserver.
                remoteViewModel.sendRemoteCommend(DataManager.loginInfoBean?.data?.token, DataManager.userInfoBean?.data?.id, ToJsonFactory.toJson(map))
                // Only the first entry whose cmdCode matches is sent. If none matches, or there is
                // no list, nothing is sent and the dialog and sending flag are released.
                return
            }
        }
        tempDialog?.dismiss()
        remoteViewModel.sendingCmd = false
    }

    //根据cmdType发送蓝牙指令或远程指令
    internal fun sendCmd() {
        // The sending flag is set before dispatch. The remote path clears it itself when there is
        // no network or no matching command, the Bluetooth path when the car is not connected.
        remoteViewModel.sendingCmd = true
        // cmdTypes 3, 4, 5 and 11 choose between a Bluetooth code and a remote code by blueCmd; 13
        // and 14 always go over Bluetooth and the rest always go remote. Numbers without a branch,
        // for example 15, 19 or 24, reach else.
        when (cmdType) {
            1 -> senRemoteComd("00005")
            2 -> senRemoteComd("00015")
            3 -> {
                if (blueCmd) {
                    sendBlueCmd(1)
                } else {
                    senRemoteComd("00000")
                }
            }
            4 -> {
                if (blueCmd) {
                    sendBlueCmd(2)
                } else {
                    senRemoteComd("00001")
                }
            }
            5 -> {
                if (blueCmd) {
                    sendBlueCmd(3)
                } else {
                    senRemoteComd("11103")
                }
            }
            6 -> senRemoteComd("00017")
            7 -> senRemoteComd("00018")
            8 -> senRemoteComd("00019")
            9 -> senRemoteComd("00016")
            10 -> senRemoteComd("00006")
            11 -> {
                if (blueCmd) {
                    sendBlueCmd(4)
                } else {
                    senRemoteComd("00002")
                }
            }
            13 -> sendBlueCmd(6)
            14 -> sendBlueCmd(5)
            // The heating and ventilation level commands come in runs: 16 to 18 send 00045 to
            // 00047, 20 to 23 send 00035 to 00038, 25 to 28 send 00040 to 00043, 30 to 33 send
            // 00025 to 00028 and 35 to 38 send 00030 to 00033. cmdHasPermission files these codes
            // as children of 00044, 00034, 00039, 00024 and 00029.
            16 -> senRemoteComd("00045")
            17 -> senRemoteComd("00046")
            18 -> senRemoteComd("00047")
            20 -> senRemoteComd("00035")
            21 -> senRemoteComd("00036")
            22 -> senRemoteComd("00037")
            23 -> senRemoteComd("00038")
            25 -> senRemoteComd("00040")
            26 -> senRemoteComd("00041")
            27 -> senRemoteComd("00042")
            28 -> senRemoteComd("00043")
            30 -> senRemoteComd("00025")
            31 -> senRemoteComd("00026")
            32 -> senRemoteComd("00027")
            33 -> senRemoteComd("00028")
            35 -> senRemoteComd("00030")
            36 -> senRemoteComd("00031")
            37 -> senRemoteComd("00032")
            38 -> senRemoteComd("00033")
            else -> L.showShort("未知命令")
        }
    }

    /**
     * Connects only when location services are on; otherwise it opens the location settings and
     * closes the dialog. activity!! throws when the fragment is detached, and the catch turns
     * that, like any other exception from the connection call, into a printed stack trace.
     */
    private fun startBle() {
        try {
            if (ISuZuUtils.isLocationEnabled(activity!!)) {
                BlueToothManager.connectBlueTooth()
            } else {
                ISuZuUtils.toOpenGPS(activity!!)
                hideDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for the location permission through PermissionHelper with the two explanation texts; on
     * grant it calls startBle, on denial it calls L.showShort and L.i. A null activity skips the
     * whole request.
     */
    internal fun requestBlueToothPremission() {
        activity?.let { it ->
            PermissionHelper.requestLocationUnify(it, "\"车辆助手\"申请定位权限说明",
                    "申请定位权限是用于蓝牙扫描附近设备，以连接车辆蓝牙提供相关服务", {
                startBle()
            }, {
                L.showShort("定位权限被拒绝")
                L.i("activeBlueIng===============定位权限被拒绝")
            })
        }
    }

    /**
     * Sets up TestUser from the phone number, user id, VIN and Bluetooth MAC address before
     * initializing the key SDK, and success continues in activeQuariria.
     */
    internal fun initSDK(connect: Boolean = true) {
        //初始化模拟用户帐号
        TestUser.init(DataManager.userInfoBean?.data?.phoneNumber,
                DataManager.userInfoBean?.data?.id,
                DataManager.defaultCarInfoBean?.vin,
                DataManager.bleInfo?.data?.bleMacAddress)
        AppInitManager.initSDK(activity, object : AppInitManager.Callback {
            override fun onSuccess() {
                activeQuariria()
            }

            // On failure the dialog is closed first; a message containing 4000 is passed to
            // L.showLong on the UI thread, any other message only to L.i.
            override fun onFail(errorMsg: String?) {
                hideDialog()
                if (errorMsg != null && errorMsg.contains("4000")) {
                } else {
                    L.i("初始化失败:，$errorMsg")
                }
                activity?.runOnUiThread {
                    if (errorMsg != null && errorMsg.contains("4000")) {
                        //蓝牙钥匙初始化失败
                        L.showLong("初始化失败:$errorMsg")
                    }
                }
            }
        })
    }

    /**
     * Cars of type AUTHORIZED skip activation and only connect when the adapter is on. Other cars
     * ask BlueToothManager for the digital key state: 0 reports the activation to the server when
     * online and then connects, 1 fetches the agreement so the blueAgreementModel observer can
     * open the next screen. Any other status does nothing.
     */
    internal fun activeQuariria() {
        if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") {
            if (blueadapter?.isEnabled == true) {
                startBle()
            }
            return
        }
        BlueToothManager.isNeedenableDigitalKey { status: Int ->
            when (status) { // 0：已开启或已激活
                0 -> {
                    if (NetWorkUtils.hasNetwork(context)) {
                        carsManageViewModel.activeBle(DataManager.bleInfo?.data?.sn,
                                DataManager.userInfoBean?.data?.hash,
                                DataManager.defaultCarInfoBean?.vin)
                    }
                    L.i("已激活，进行连接车辆")

                    if (forceActiveL) {
                        // The dialog appears only for user-initiated connections.
                        showDialog("连接车辆")
                    }
                    if (blueadapter?.isEnabled == true) {
                        startBle()
                    }
                }

                // 1：需要强制激活
                1 -> {
                    L.i("未激活，进行激活")
                    hideDialog()
                    if (NetWorkUtils.hasNetwork(context)) {
                        // The agreement answer is handled in the blueAgreementModel observer
                        // registered in dataObserver.
                        carsManageViewModel.getBlueAgreement(DataManager.defaultCarInfoBean?.vin, DataManager.userInfoBean?.data?.hash)
                    } else {
                        L.showShort("激活失败")
                    }
                }
            }
        }
    }

    /**
     * Counts from the first and second entries of the read-count answer.
     */
    private var infoNum = 0
    private var satisfactionNum = 0

    /**
     * Set while refreshStatus polls after a command. Meanwhile real-time updates skip the 2004027
     * seat and wheel events and the follow-up requests and only close the dialog and spinner, and
     * initViewPager keeps the current page instead of returning to page 0. The last poll tick and
     * a pull-to-refresh clear it.
     */
    private var flagCommandRefresh = false

    /**
     * Set to true by each final branch of the command status observer.
     */
    var mStop = false

    /**
     * The key SDK listeners are read in dataObserver, which hands them to QuaririaSecureKeyManager.
     */
    private val vehicleConnectListener: VehicleConnectListener = FirstFragmentVehicleConnectListener(this)
    private val vehicleCommandListener: VehicleCommandListener = VehicleCommandCallback(this)

    /**
     * Registers the key SDK settings and listeners, then the LiveData observers with this fragment
     * as lifecycle owner, then the RxBus tags getModelConfig and getMessageUnread, and finally
     * requests the real-name switch.
     */
    override fun dataObserver() {
        QuaririaSdkConfig.setSupportAutoPair(true)
        QuaririaSdkConfig.setSupportDebug(false)
        QuaririaSecureKeyManager.setVehicleConnectListener(vehicleConnectListener)
        QuaririaSecureKeyManager.setVehicleCommandListener(vehicleCommandListener)
        // Real-time observer: it turns the groups into warnings and tyre views, fills the gauges
        // for electric or fuel cars, and then, outside experience mode and outside a command poll,
        // requests the command list, the journey switch and the vehicle data.
        carsManageViewModel.carRealTimeModel.observe(this, object : Observer<CarRealTimeModel> {
            override fun onChanged(carRealTimeModel: CarRealTimeModel?) {
                // Stored first, because checkStatus and the journey switch request below read
                // DataManager.carRealTimeBean rather than the argument.
                DataManager.carRealTimeBean = carRealTimeModel?.data
                val carRealTimeBean = DataManager.carRealTimeBean
                // Warnings are appended in a fixed order, handbrake, door open, door unlocked,
                // lights, tyres, long idle, each after the first prefixed with the full-width ；.
                val carWarningStringBuffer = StringBuffer("")
                //手刹未拉紧
                var brakeWarningMsg: String = ""
                //车门未关
                var doorUnclosedMsg: String = ""
                //车门未锁
                var doorLockedMsg: String = ""
                //轮胎异常
                var tyrePressureAbNormalMsg: String = ""
                //车灯开启
                var lightOnStatusMsg: String = ""
                //车辆状态（1001001）
                var elecVehicleStatus: String? = ""
                //发动机状态（2004001）
                var engineStatus: String? = ""

                // An empty or missing group list only shows a CommonToast; the rest of the update
                // still runs.
                if (carRealTimeBean?.groupItems.isNullOrEmpty()) {
                    context?.let { CommonToast.show(it, "车辆长期无数据，请启动车辆后再试") }
                }
                if (carRealTimeBean != null) {
                    carRealTimeBean.groupItems?.let {
                        for (item in it) {
                            // Each code's JSON is fetched with ISuZuUtils.getValue(code), not
                            // taken from childItem.value, and has to parse as a JSON object, since
                            // the JSONObject constructor throws JSONException otherwise.
                            if (item.groupCode == "2004") {
                                item.items?.let {
                                    for (childItem in it) {
                                        childItem.code?.also {
                                            when (it) {
                                                "2004010" ->{
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004010"))
                                        var isLockSts = false
                                        // Any one of the four lock fields reading 未锁 is enough for
                                        // the unlocked warning.
                                        if (tempObject.optString("右前门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        if (tempObject.optString("左后门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        if (tempObject.optString("左前门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        if (tempObject.optString("右后门锁状态") == "未锁") {
                                            isLockSts = true
                                        }
                                        //车门未锁
                                        if (isLockSts) doorLockedMsg = "车门未锁"
                                        }
                                                "2004009" -> {
                                        // doorOpen is reset before the four checks, so a car whose
                                        // doors have all closed since the last update clears the
                                        // warning.
                                        doorOpen = false
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004009"))
                                        if (tempObject.optString("左前门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        if (tempObject.optString("右前门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        if (tempObject.optString("左后门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        if (tempObject.optString("右后门状态") == "开启") {
                                            doorOpen = true
                                        }
                                        //车门未关
                                        if (doorOpen) doorUnclosedMsg = "车门未关"
                                                }
                                                "2004012" -> {
                                        tireWarn = false
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004012"))
                                        // Each warning icon is hidden for 没有警告, 无数据 or 无效 and
                                        // shown for any other text, including the empty text
                                        // optString returns for a missing key, which also sets
                                        // tireWarn.
                                        if ((tempObject.optString("右前胎胎压状态") == "没有警告") || (tempObject.optString("右前胎胎压状态") == "无数据") || (tempObject.optString("右前胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.left_top_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.left_top_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if ((tempObject.optString("左前胎胎压状态") == "没有警告") || (tempObject.optString("左前胎胎压状态") == "无数据") || (tempObject.optString("左前胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.left_bottom_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.left_bottom_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if ((tempObject.optString("左后胎胎压状态") == "没有警告") || (tempObject.optString("左后胎胎压状态") == "无数据") || (tempObject.optString("左后胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.right_bottom_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.right_bottom_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if ((tempObject.optString("右后胎胎压状态") == "没有警告") || (tempObject.optString("右后胎胎压状态") == "无数据") || (tempObject.optString("右后胎胎压状态") == "无效")) {
                                            requireView().findViewById<ImageView>(R.id.right_top_tire_warn)
                                                .hide()
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.right_top_tire_warn)
                                                .show()
                                            tireWarn = true
                                        }
                                        if (tireWarn) tyrePressureAbNormalMsg = "胎压异常"
                                        if (tempObject.isNull("右前胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_top_left).hide()
                                            requireView().findViewById<ImageView>(R.id.line_top_left).hide()
                                            requireView().findViewById<TextView>(R.id.p_top_left).hide()
                                            requireView().findViewById<TextView>(R.id.hint_top_left).hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_top_left).show()
                                            requireView().findViewById<ImageView>(R.id.line_top_left).show()
                                            requireView().findViewById<TextView>(R.id.p_top_left).show()
                                            requireView().findViewById<TextView>(R.id.hint_top_left).show()
                                            if ((tempObject.optString("右前胎胎压") != "") && (tempObject.optString(
                                                    "右前胎胎压"
                                                ) != "无数据") && (tempObject.optString("右前胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_top_left).text =
                                                    Math.round(tempObject.optString("右前胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_top_left).text =
                                                    NO_DATA
                                            }
                                        }
                                        if (tempObject.isNull("左前胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_bottom_left).hide()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_left).hide()
                                            requireView().findViewById<TextView>(R.id.p_bottom_left).hide()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_left).hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_bottom_left).show()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_left).show()
                                            requireView().findViewById<TextView>(R.id.p_bottom_left).show()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_left).show()
                                            if ((tempObject.optString("左前胎胎压") != "") && (tempObject.optString(
                                                    "左前胎胎压"
                                                ) != "无数据") && (tempObject.optString("左前胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_bottom_left).text =
                                                    Math.round(tempObject.optString("左前胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_bottom_left).text =
                                                    NO_DATA
                                            }
                                        }
                                        if (tempObject.isNull("右后胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_top_right).hide()
                                            requireView().findViewById<ImageView>(R.id.line_top_right).hide()
                                            requireView().findViewById<TextView>(R.id.p_top_right).hide()
                                            requireView().findViewById<TextView>(R.id.hint_top_right).hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_top_right).show()
                                            requireView().findViewById<ImageView>(R.id.line_top_right).show()
                                            requireView().findViewById<TextView>(R.id.p_top_right).show()
                                            requireView().findViewById<TextView>(R.id.hint_top_right).show()
                                            if ((tempObject.optString("右后胎胎压") != "") && (tempObject.optString(
                                                    "右后胎胎压"
                                                ) != "无数据") && (tempObject.optString("右后胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_top_right).text =
                                                    Math.round(tempObject.optString("右后胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_top_right).text =
                                                    NO_DATA
                                            }
                                        }
                                        if (tempObject.isNull("左后胎胎压")) {
                                            requireView().findViewById<TextView>(R.id.press_bottom_right)
                                                .hide()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_right)
                                                .hide()
                                            requireView().findViewById<TextView>(R.id.p_bottom_right)
                                                .hide()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_right)
                                                .hide()
                                        } else {
                                            requireView().findViewById<TextView>(R.id.press_bottom_right)
                                                .show()
                                            requireView().findViewById<ImageView>(R.id.line_bottom_right)
                                                .show()
                                            requireView().findViewById<TextView>(R.id.p_bottom_right)
                                                .show()
                                            requireView().findViewById<TextView>(R.id.hint_bottom_right)
                                                .show()
                                            if ((tempObject.optString("左后胎胎压") != "") && (tempObject.optString(
                                                    "左后胎胎压"
                                                ) != "无数据") && (tempObject.optString("左后胎胎压") != "无效值")
                                            ) {
                                                requireView().findViewById<TextView>(R.id.press_bottom_right).text =
                                                    Math.round(tempObject.optString("左后胎胎压").toDouble()).toString()
                                            } else {
                                                requireView().findViewById<TextView>(R.id.press_bottom_right).text =
                                                    NO_DATA
                                            }
                                        }
                                                }
                                                "2004016" -> {
                                        //车灯开启
                                        val tempObject = JSONObject(ISuZuUtils.getValue("2004016"))
                                        // Any one of the five lamp fields reading 开启 sets the
                                        // lights warning.
                                        var isLightOn = false
                                        if (tempObject.optString("远光灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("后雾灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("前雾灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("近光灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (tempObject.optString("位置灯状态") == "开启") {
                                            isLightOn = true
                                        }
                                        if (isLightOn) lightOnStatusMsg = "车灯开启"
                                                }
                                                "2004027" -> {
                                        // During a command poll these events are not posted.
                                        // Otherwise the wheel and each seat get a
                                        // RemoteControlEvent on the REMOTE_CONTROL tag, with the
                                        // flag true for LEVEL_1 or LEVEL_2 on the wheel and for
                                        // LEVEL_1 to LEVEL_3 on the seats, false for any other
                                        // text, and the raw level attached.
                                        if (!flagCommandRefresh) {
                                            val control027 = JSONObject(ISuZuUtils.getValue("2004027"))
                                            val steeringWheelHeat = control027.optString("方向盘加热状态")
                                            val mainDriverBlow = control027.optString("主驾座椅通风档位")
                                            val secondDriverBlow = control027.optString("副驾座椅通风档位")
                                            val mainDriverHeat = control027.optString("主驾座椅加热档位")
                                            val secondDriverHeat = control027.optString("副驾座椅加热档位")
                                            if ("LEVEL_1" == steeringWheelHeat || "LEVEL_2" == steeringWheelHeat) {
                                                RxBus.getDefault().post(RemoteControlEvent("00044", true, steeringWheelHeat), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00044", false, steeringWheelHeat), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == mainDriverBlow || "LEVEL_2" == mainDriverBlow || "LEVEL_3" == mainDriverBlow) {
                                                RxBus.getDefault().post(RemoteControlEvent("00034", true, mainDriverBlow), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00034", false, mainDriverBlow), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == secondDriverBlow || "LEVEL_2" == secondDriverBlow || "LEVEL_3" == secondDriverBlow) {
                                                RxBus.getDefault().post(RemoteControlEvent("00039", true, secondDriverBlow), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00039", false, secondDriverBlow), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == mainDriverHeat || "LEVEL_2" == mainDriverHeat || "LEVEL_3" == mainDriverHeat) {
                                                RxBus.getDefault().post(RemoteControlEvent("00024", true, mainDriverHeat), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00024", false, mainDriverHeat), "REMOTE_CONTROL")
                                            }
                                            if ("LEVEL_1" == secondDriverHeat || "LEVEL_2" == secondDriverHeat || "LEVEL_3" == secondDriverHeat) {
                                                RxBus.getDefault().post(RemoteControlEvent("00029", true, secondDriverHeat), "REMOTE_CONTROL")
                                            } else {
                                                RxBus.getDefault().post(RemoteControlEvent("00029", false, secondDriverHeat), "REMOTE_CONTROL")
                                            }
                                        }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Unlike the first pass, this loop and the next take childItem.value
                            // directly.
                            if (item.groupCode == "1001") {
                                item.items?.let {
                                    for (childItem in it) {
                                        when (childItem.code) {
                                            "1001001" -> {
                                                elecVehicleStatus = childItem.value ?: ""
                                            }
                                        }
                                    }
                                }
                            }
                            // A second pass over group 2004 collects the engine state and the
                            // handbrake warning.
                            if (item.groupCode == "2004") {
                                item.items?.let {
                                    for (childItem in it) {
                                        when (childItem.code) {
                                            "2004001" -> {
                                                engineStatus = childItem.value ?: ""
                                            }
                                            "2004008" -> {
                                                //手刹未拉紧
                                                if (childItem.value == "未拉紧") brakeWarningMsg = "手刹未拉紧"
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 电动车在熄火时、油车在发动机关闭时才提示以下警告
                if (brakeWarningMsg.isNotEmpty()) {
                    // Electric cars (energyType EV) need the vehicle state 熄火, all others the
                    // engine state 关闭. Example for a fuel car with engine 关闭, one door open and a
                    // tyre warning: only the door and tyre messages are set, so the text becomes
                    // 车门未关；胎压异常. With the engine running, only 胎压异常 would remain.
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            carWarningStringBuffer.append(brakeWarningMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            carWarningStringBuffer.append(brakeWarningMsg)
                        }
                    }
                }
                if (doorUnclosedMsg.isNotEmpty()) {
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$doorUnclosedMsg")
                            else carWarningStringBuffer.append(doorUnclosedMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$doorUnclosedMsg")
                            else carWarningStringBuffer.append(doorUnclosedMsg)
                        }
                    }
                }
                if (doorLockedMsg.isNotEmpty()) {
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$doorLockedMsg")
                            else carWarningStringBuffer.append(doorLockedMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$doorLockedMsg")
                            else carWarningStringBuffer.append(doorLockedMsg)
                        }
                    }
                }
                if (lightOnStatusMsg.isNotEmpty()) {
                    if (carRealTimeBean?.energyType == "EV") {
                        if (elecVehicleStatus == "熄火") {
                            if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$lightOnStatusMsg")
                            else carWarningStringBuffer.append(lightOnStatusMsg)
                        }
                    } else {
                        if (engineStatus == "关闭") {
                            if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$lightOnStatusMsg")
                            else carWarningStringBuffer.append(lightOnStatusMsg)
                        }
                    }
                }
                if (tyrePressureAbNormalMsg.isNotEmpty()) {
                    if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；$tyrePressureAbNormalMsg")
                    else carWarningStringBuffer.append(tyrePressureAbNormalMsg)
                }
                // The long-idle warning, like the tyre warning, is added whatever the engine or
                // vehicle state.
                if (carRealTimeModel?.data?.idleToLong == true) {
                    if (carWarningStringBuffer.isNotEmpty()) carWarningStringBuffer.append("；怠速过长")
                    else carWarningStringBuffer.append("怠速过长")
                }
                // The warning bar is visible only when at least one warning was collected.
                if (carWarningStringBuffer.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.warn_r).show()
                    requireView().findViewById<TextView>(R.id.warn_info).text = carWarningStringBuffer.toString()
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.warn_r).gone()
                }

                // Outside experience mode the refresh time comes from acquisitionTime and shows "
                // --" when ISuZuDateUtils returns empty text; experience mode shows the current
                // time.
                if (!BaseApplication.experienceMode) {
                    requireView().findViewById<TextView>(R.id.refresh_time).setEText(
                        "最近刷新:",
                        if (ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                                .isEmpty()
                        ) " --" else ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                    )
                    requireView().findViewById<TextView>(R.id.refresh_time_new).setEText(
                        "最近刷新:",
                        if (ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                                .isEmpty()
                        ) " --" else ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime)
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.refresh_time).setEText(
                        "最近刷新:",
                        ISuZuDateUtils.getSDate(System.currentTimeMillis().toString())
                    )
                    requireView().findViewById<TextView>(R.id.refresh_time_new).setEText(
                        "最近刷新:",
                        ISuZuDateUtils.getSDate(System.currentTimeMillis().toString())
                    )
                }

                // Electric cars show the battery ring and the 剩余电量 labels; all other cars use the
                // dial set up in the else branch.
                if (carRealTimeModel?.data?.energyType == "EV") {
                    requireView().findViewById<ImageView>(R.id.battery).gone()
                    requireView().findViewById<SportProgressView>(R.id.ev_progress).show()
                    requireView().findViewById<DialProgress>(R.id.fv_progress).gone()
                    requireView().findViewById<TextView>(R.id.progress_name)
                        .setEText("剩余电量")
                    requireView().findViewById<TextView>(R.id.power_type).setEText("剩余电量")

                    // This branch runs for every soc except 无数据, 无效 and empty text.
                    if (carRealTimeModel?.data?.soc != "无数据" && (carRealTimeModel?.data?.soc != "无效" && (carRealTimeModel?.data?.soc?.isNotEmpty() != false))) {
                        requireView().findViewById<SportProgressView>(R.id.ev_progress)
                            .setProgress(
                                carRealTimeModel?.data?.soc,
                                "100"
                            )
                        requireView().findViewById<TextView>(R.id.progress_value).textOrDefault(
                            carRealTimeModel?.data?.soc,
                            "- -"
                        )
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xff00baff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).setTextColor(
                            0xff00baff.toInt()
                        )
                        requireView().findViewById<TextView>(R.id.progress_unit).show()

                        // new_progress takes soc as a float, 0 when soc is null; text that is not
                        // a number makes toFloat throw.
                        requireView().findViewById<DialProgressNew>(R.id.new_progress).setValue(
                            carRealTimeModel?.data?.soc?.toFloat() ?: 0f
                        )
                        // power_value drops the fraction: soc "85.6" becomes 85.6, then 85, shown
                        // as "85".
                        requireView().findViewById<TextView>(R.id.power_value).textOrDefault(
                            carRealTimeModel?.data?.soc?.toDouble()?.toInt().toString(),
                            "- -"
                        )
                        requireView().findViewById<TextView>(R.id.power_unit).show()
                    } else {
                        // Without a usable soc both gauges are set to zero, the value texts show
                        // "- -" and the unit views are hidden.
                        requireView().findViewById<SportProgressView>(R.id.ev_progress)
                            .setProgress("0", "100")
                        requireView().findViewById<TextView>(R.id.progress_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xff00baff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).setEText("")
                        requireView().findViewById<TextView>(R.id.progress_unit).setTextColor(
                            0xff00baff.toInt()
                        )
                        requireView().findViewById<TextView>(R.id.progress_unit).gone()

                        requireView().findViewById<DialProgressNew>(R.id.new_progress)
                            .setValue(0f)
                        requireView().findViewById<TextView>(R.id.power_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.power_unit).gone()
                    }

                    // Row visibility follows ISuZuUtils.hasData for each code, and the unit is
                    // hidden when the value is 无效 or 无数据. Electric cars use the rows for range
                    // (2004005), vehicle state (1001001) and charging state (1001002) and hide the
                    // fourth row.
                    if (ISuZuUtils.hasData("2004005")) {
                        requireView().findViewById<LinearLayout>(R.id.first_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.first_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004005") != "无效" && ISuZuUtils.getValue("2004005") != "无数据") {
                        requireView().findViewById<TextView>(R.id.first_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.first_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.first_name).setEText("续航里程")
                    requireView().findViewById<TextView>(R.id.first_unit)
                        .setEText(ISuZuUtils.getUnit("2004005"))
                    // The electric range passes through noZero, while the fuel branch shows the
                    // range value as it is.
                    if (ISuZuUtils.getValue("2004005") == "无效" || ISuZuUtils.getValue("2004005") == "无数据") {
                        requireView().findViewById<TextView>(R.id.first_value).setText("- -")
                    } else {
                        requireView().findViewById<TextView>(R.id.first_value).textOrDefault(
                            ISuZuUtils.noZero(
                                ISuZuUtils.getValue("2004005")
                            ), "- -"
                        )
                    }

                    if (ISuZuUtils.hasData("1001001")) {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).gone()
                    }
                    requireView().findViewById<TextView>(R.id.second_name).setEText("车辆状态")
                    requireView().findViewById<TextView>(R.id.second_value).textOrDefault(
                        ISuZuUtils.getValue("1001001"),
                        "- -"
                    )

                    if (ISuZuUtils.hasData("1001002")) {
                        requireView().findViewById<LinearLayout>(R.id.third_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.third_l).gone()
                    }
                    requireView().findViewById<TextView>(R.id.third_name).setEText("充电状态")
                    requireView().findViewById<TextView>(R.id.third_value).textOrDefault(
                        ISuZuUtils.getValue("1001002"),
                        "- -"
                    )
                    requireView().findViewById<TextView>(R.id.third_unit).gone()
                    requireView().findViewById<LinearLayout>(R.id.four_l).gone()

                    // 充电状态为停车充电或行驶充电时显示充电图标
                    when (ISuZuUtils.getValue("1001002")) {
                        "停车充电" -> {
                            requireView().findViewById<ImageView>(R.id.battery).show()
                        }
                        "行驶充电" -> {
                            requireView().findViewById<ImageView>(R.id.battery).show()
                        }
                        else -> {
                            requireView().findViewById<ImageView>(R.id.battery).gone()
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.battery).gone()
                    requireView().findViewById<SportProgressView>(R.id.ev_progress).gone()
                    requireView().findViewById<DialProgress>(R.id.fv_progress).show()
                    requireView().findViewById<TextView>(R.id.progress_name)
                        .setEText("剩余油量")
                    requireView().findViewById<TextView>(R.id.power_type).setEText("剩余油量")
                    if (ISuZuUtils.getValue("2004006") != "无数据" && ISuZuUtils.getValue("2004006") != "无效" && ISuZuUtils.getValue(
                            "2004006"
                        ).isNotEmpty()
                    ) {
                        // noZero's result is shown when it is neither null, empty nor "n", and
                        // only then is fv_progress set; otherwise the raw value is shown.
                        // new_progress always gets the raw value as a float.
                        if (!ISuZuUtils.noZero(ISuZuUtils.getValue("2004006"))
                                .isNullOrEmpty() && ISuZuUtils.noZero(ISuZuUtils.getValue("2004006")) != "n"
                        ) {
                            requireView().findViewById<DialProgress>(R.id.fv_progress)
                                .setValue(ISuZuUtils.getValue("2004006").toFloat())
                            requireView().findViewById<TextView>(R.id.progress_value).textOrDefault(
                                ISuZuUtils.noZero(ISuZuUtils.getValue("2004006")),
                                "- -"
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.progress_value)
                                .textOrDefault(ISuZuUtils.getValue("2004006"), "- -")
                        }
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit)
                            .setEText(ISuZuUtils.getUnit("2004006"))
                        requireView().findViewById<TextView>(R.id.progress_unit)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).show()
                        requireView().findViewById<DialProgressNew>(R.id.new_progress)
                            .setValue(ISuZuUtils.getValue("2004006").toFloat())
                        // As for soc, only the whole-number part is shown: "45.8" becomes 45.
                        requireView().findViewById<TextView>(R.id.power_value).textOrDefault(
                            ISuZuUtils.getValue("2004006").toDouble().toInt().toString(),
                            "- -"
                        )
                        requireView().findViewById<TextView>(R.id.power_unit)
                            .setEText(ISuZuUtils.getUnit("2004006"))
                        requireView().findViewById<TextView>(R.id.power_unit).show()
                    } else {
                        requireView().findViewById<DialProgress>(R.id.fv_progress)
                            .setValue(0f)
                        requireView().findViewById<TextView>(R.id.progress_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.progress_value)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).setEText()
                        requireView().findViewById<TextView>(R.id.progress_unit)
                            .setTextColor(0xffffffff.toInt())
                        requireView().findViewById<TextView>(R.id.progress_unit).gone()
                        requireView().findViewById<DialProgressNew>(R.id.new_progress)
                            .setValue(0f)
                        requireView().findViewById<TextView>(R.id.power_value).setText("- -")
                        requireView().findViewById<TextView>(R.id.power_unit).gone()
                    }

                    if (ISuZuUtils.hasData("2004005")) {
                        requireView().findViewById<LinearLayout>(R.id.first_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.first_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004005") != "无效" && ISuZuUtils.getValue("2004005") != "无数据") {
                        requireView().findViewById<TextView>(R.id.first_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.first_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.first_name).setEText("续航里程")
                    if (ISuZuUtils.getValue("2004005") == "无效" || ISuZuUtils.getValue("2004005") == "无数据") {
                        requireView().findViewById<TextView>(R.id.first_value).setText("- -")
                    } else {
                        requireView().findViewById<TextView>(R.id.first_value).textOrDefault(
                            ISuZuUtils.getValue("2004005"),
                            "- -"
                        )
                    }
                    requireView().findViewById<TextView>(R.id.first_unit)
                        .setEText(ISuZuUtils.getUnit("2004005"))

                    if (ISuZuUtils.hasData("2004001")) {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.fv_engine_l).gone()
                    }
                    requireView().findViewById<TextView>(R.id.second_name).setEText("发动机")
                    requireView().findViewById<TextView>(R.id.second_value).textOrDefault(
                        ISuZuUtils.getValue("2004001"),
                        "- -"
                    )
                    // An engine state of 无效 or 无数据 replaces the text just set with "- -".
                    if (ISuZuUtils.getValue("2004001") == "无效" || ISuZuUtils.getValue("2004001") == "无数据") {
                        requireView().findViewById<TextView>(R.id.second_value).setText("- -")
                    }

                    if (ISuZuUtils.hasData("2004014")) {
                        requireView().findViewById<LinearLayout>(R.id.third_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.third_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004014") != "无效" && ISuZuUtils.getValue("2004014") != "无数据") {
                        requireView().findViewById<TextView>(R.id.third_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.third_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.third_name).setEText("尿素液位")
                    if (ISuZuUtils.getValue("2004014") == "无效" || ISuZuUtils.getValue("2004014") == "无数据") {
                        requireView().findViewById<TextView>(R.id.third_value).setText("- -")
                    } else {
                        // The urea level goes through ISuZuUtils.round before display.
                        requireView().findViewById<TextView>(R.id.third_value).textOrDefault(
                            ISuZuUtils.round(
                                ISuZuUtils.getValue("2004014")
                            ), "- -"
                        )
                    }
                    requireView().findViewById<TextView>(R.id.third_unit)
                        .setEText(ISuZuUtils.getUnit("2004014"))

                    if (ISuZuUtils.hasData("2004023")) {
                        requireView().findViewById<LinearLayout>(R.id.four_l).show()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.four_l).gone()
                    }
                    if (ISuZuUtils.getValue("2004023") != "无效" && ISuZuUtils.getValue("2004023") != "无数据") {
                        requireView().findViewById<TextView>(R.id.four_unit).show()
                    } else {
                        requireView().findViewById<TextView>(R.id.four_unit).gone()
                    }
                    requireView().findViewById<TextView>(R.id.four_name).setEText("平均油耗")
                    if (ISuZuUtils.getValue("2004023") != "无效" && ISuZuUtils.getValue("2004023") != "无数据") {
                        // The consumption value carries its unit: "8.5L/100km" splits into "8.5"
                        // and "", and the first part is shown with the unit L/100km. Any other
                        // value is split on km/L and shown with km/L, so a value with neither
                        // suffix is shown whole.
                        if (ISuZuUtils.getValue("2004023").contains("L/100km")) {
                            requireView().findViewById<TextView>(R.id.four_value).textOrDefault(
                                ISuZuUtils.getValue("2004023").split("L/100km").getOrNull(0), "- -"
                            )
                            requireView().findViewById<TextView>(R.id.four_unit).setText("L/100km")
                        } else {
                            requireView().findViewById<TextView>(R.id.four_value).textOrDefault(
                                ISuZuUtils.getValue("2004023").split("km/L").getOrNull(0), "- -"
                            )
                            requireView().findViewById<TextView>(R.id.four_unit).setText("km/L")
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.four_value).setText("- -")
                    }
                }

                // In experience mode the journey list is cleared, which makes its observer show "-
                // -" and close the dialog and spinner.
                if (BaseApplication.experienceMode) {
                    carsManageViewModel.carJourneyList.value = null
                } else {

                    // During a command poll no follow-up requests are made; outside one, the
                    // command list, the journey switch and the vehicle data are fetched again for
                    // the default VIN.
                    if (flagCommandRefresh) {
                        hideDialog()
                        hideProgress()
                    } else {
                        remoteViewModel.getRemoteCmdList(DataManager.defaultCarInfoBean?.vin)

                        carsManageViewModel.getCarJourneySwitch(DataManager.carRealTimeBean?.energyType, DataManager.defaultCarInfoBean?.vin)
                        carsManageViewModel.getByVehicle(
                            DataManager.defaultCarInfoBean?.vin,
                            DataManager.defaultCarInfoBean?.vehicleId
                        )
                    }
                }
            }
        })

        // Bluetooth info observer: it stores the info, shows the Bluetooth button when there is
        // data, and hides the authority link and its divider for AUTHORIZED cars. With a
        // connection status of 1 it starts the connection by itself, but only when
        // willGrantSomePermissions is false and both location permissions are already granted, so
        // no permission prompt is started from here.
        carsManageViewModel.bleBeanModel.observe(this, object : Observer<BleBeanModel> {
            override fun onChanged(bleBeanModel: BleBeanModel?) {
                DataManager.bleInfo = bleBeanModel
                if (bleBeanModel?.data != null) {
                    requireView().findViewById<LinearLayout>(R.id.blue_control).show()
                    Log.w("Tag1", "devlog show blue control")
                    if ((DataManager.defaultCarInfoBean?.type ?: null) == "AUTHORIZED") {
                        requireView().findViewById<TextView>(R.id.authority).gone()
                        requireView().findViewById<View>(R.id.line).gone()
                    } else {
                        requireView().findViewById<TextView>(R.id.authority).show()
                        requireView().findViewById<View>(R.id.line).show()
                    }

                    val vin = DataManager.defaultCarInfoBean?.vin ?: ""
                    val vehicleConnectionStatus =
                        QuaririaSecureKeyManager.getVehicleConnectionStatus(vin)
                    if (vehicleConnectionStatus == 1) {
                        L.i("=== requestPremission 04")
                        if (PermissionHelper.willGrantSomePermissions(activity!!)) {
                            L.write("=== some permission is not granted.")
                            return
                        }
                        if ((PermissionHelper.isGranted(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                activity!!
                            )
                                    && PermissionHelper.isGranted(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                activity!!
                            ))
                        ) {
                            requestBlueToothPremission()
                        }
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.blue_control).gone()
                    requireView().findViewById<TextView>(R.id.authority).gone()
                    requireView().findViewById<View>(R.id.line).gone()
                    Log.w("Tag1", "devlog has not blue control")
                }
            }
        })

        carsManageViewModel.blueAgreementModel.observe(
            this,
            object : Observer<BlueAgreementModel> {
                // Without agreement data the agreement page opens for request 13, and its result
                // 101 leads on to the activation screen; with data the activation screen opens
                // directly for request 14. Both steps need forceActiveL.
                override fun onChanged(bleAgreementModel: BlueAgreementModel?) {
                    if (bleAgreementModel?.data == null) {
                        if (forceActiveL) {
                            val intent1 = Intent(context, BAgreeWebActivity::class.java)
                            startActivityForResult(intent1, 13)
                        }
                    } else {
                        hideDialog()
                        if (forceActiveL) {
                            val intent2 = Intent(activity, BluetoothActiveActivity::class.java)
                            startActivityForResult(intent2, 14)
                        }
                    }
                }
            })

        // The car list answer is handled by CarsListObserver, which is given this fragment.
        carsManageViewModel.carsModel.observe(
            this,
            CarsListObserver(this))

        //获取车辆行驶轨迹
        carsManageViewModel.carJourneyList.observe(
            this,
            object : Observer<CarJoneralList> {
                // Only the first journey is shown, as mileage, 公里 and the formatted duration; a
                // duration that does not parse as a Long counts as 0. The dialog and spinner close
                // in every case.
                override fun onChanged(carJoneralList: CarJoneralList?) {
                    val pageDataSum = carJoneralList?.data?.pageData?.size ?: 0
                    if (pageDataSum > 0) {
                        // noZero's mileage is used when it is neither null, empty nor "n";
                        // otherwise the raw mileage, or "- -" when that is null.
                        if (!ISuZuUtils.noZero(carJoneralList?.data?.pageData?.get(0)?.mileage)
                                .isNullOrEmpty() && ISuZuUtils.noZero(carJoneralList?.data?.pageData?.get(0)?.mileage) != "n"
                        ) {
                            requireView().findViewById<TextView>(R.id.mileage_duration).setEText(
                                ISuZuUtils.noZero(carJoneralList?.data?.pageData?.get(0)?.mileage)
                                    ?: "- -",
                                "公里 ",
                                DateUtil.formatDuring(carJoneralList?.data?.pageData?.get(0)?.duration?.toLongOrNull()
                                    ?: 0) ?: ""
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.mileage_duration).setEText(
                                carJoneralList?.data?.pageData?.get(0)?.mileage ?: "- -", "公里 ",
                                DateUtil.formatDuring(carJoneralList?.data?.pageData?.get(0)?.duration?.toLongOrNull()
                                    ?: 0) ?: ""
                            )
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.mileage_duration).setEText("- -")
                    }

                    hideDialog()
                    hideProgress()
                }
            })

        //获取行驶轨迹开关状态
        carsManageViewModel.journeySwitchLiveData.observe(
            this,
            object : Observer<CarJourneySwitch> {
                override fun onChanged(cjs: CarJourneySwitch?) {
                    // Status 1 hides the switch and loads the journeys with the paging values of
                    // bRv; any other status shows the switch unchecked together with a prompt
                    // text.
                    if (cjs?.data?.status == 1) {
                        requireView().findViewById<ImageView>(R.id.imageArrow).show()
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey).gone()

                        carsManageViewModel.getCarJourneyList(
                            DataManager.carRealTimeBean?.energyType,
                            DataManager.defaultCarInfoBean?.vin,
                            "",
                            "",
                            bRv.mNextRequestPage,
                            bRv.pageSize
                        )
                    } else {
                        requireView().findViewById<ImageView>(R.id.imageArrow).gone()
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey).show()
                        // The listener is removed while the switch is unchecked and then put back,
                        // so this change does not run journeyCheckedListener, its events or its
                        // Hawk write.
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey)
                            .setOnCheckedChangeListener(null)
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey).isChecked =
                            false
                        requireView().findViewById<SwitchCompat>(R.id.switch_journey)
                            .setOnCheckedChangeListener(journeyCheckedListener)

                        requireView().findViewById<TextView>(R.id.mileage_duration).setEText("开启后，将显示近期行车轨迹")
                        hideDialog()
                        hideProgress()
                    }
                }
            })

        carsManageViewModel.defaultCarBaseModel.observe(
            this,
            object : Observer<BaseModel> {
                // Each answer posted to defaultCarBaseModel reloads the screen through getNetData.
                override fun onChanged(baseModel: BaseModel?) {
                    getNetData()
                }
            })

        remoteViewModel.remoteListModel.observe(this, RemoteListModelObserver)

        remoteViewModel.remoteCmdListModel.observe(
            this,
            RemoteCmdObserver(this)
        )

        remoteViewModel.remoteSendModel.observe(
            this,
            RemoteStatusObserver(this)
        )

        //command message return
        remoteViewModel.remoteStatusModel.observe(
            this,
            object : Observer<RemoteStatusModel> {
                // Command status: CMD_SUCCEED, CMD_TIMEOUT, CMD_FAILED and unknown statuses
                // dismiss tempDialog, release the sending flag and set mStop, while CMD_PROCESSING
                // leaves them as they are. A null model or status lands in else.
                override fun onChanged(model: RemoteStatusModel?) {
                    when (model?.data?.status) {
                        "CMD_SUCCEED" -> {
                            tempDialog?.dismiss()
                            remoteViewModel.sendingCmd = false
                            mStop = true

                            // Success texts and events use the stored cmdType. For seats, turning
                            // ventilation on also posts heating OFF for the same seat, and turning
                            // heating on posts ventilation OFF; for example cmdType 21 posts 00034
                            // on at LEVEL_1 and 00024 off. The off commands 16, 20, 25, 30 and 35
                            // post only their own OFF event.
                            when (cmdType) {
                                1 ->
                                    L.showShort("远程启动执行成功：发动机已启动")
                                2 ->
                                    L.showShort("远程熄火执行成功：发动机已熄火")
                                3 ->
                                    L.showShort("远程上锁执行成功：车门已上锁")
                                4 ->
                                    L.showShort("远程解锁执行成功：车门已解锁")
                                5 ->
                                    L.showShort("开启后备箱执行成功")
                                6 ->
                                    L.showShort("空调关闭执行成功：空调已关闭")
                                7 ->
                                    L.showShort("AUTO执行成功：空调自动模式已开启")
                                8 ->
                                    L.showShort("一键除霜执行成功：空调除霜已开启")
                                9 ->
                                    L.showShort("一键制热执行成功：空调制热已开启")
                                10 ->
                                    L.showShort("一键制冷执行成功：空调制冷已开启")
                                11 ->
                                    L.showShort("远程闪灯执行成功：车辆已闪灯")
                                16 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00044", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("方向盘加热执行成功：已关闭")
                                }
                                17 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00044", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    L.showShort("方向盘加热执行成功：1档")
                                }
                                18 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00044", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    L.showShort("方向盘加热执行成功：2档")
                                }
                                20 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：已关闭")
                                }
                                21 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：1档")
                                }
                                22 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：2档")
                                }
                                23 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00034", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅通风执行成功：3档")
                                }
                                25 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：已关闭")
                                }
                                26 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：1档")
                                }
                                27 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：2档")
                                }
                                28 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00039", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅通风执行成功：3档")
                                }
                                30 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：已关闭")
                                }
                                31 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：1档")
                                }
                                32 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：2档")
                                }
                                33 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00024", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00034", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("主驾座椅加热执行成功：3档")
                                }
                                35 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：已关闭")
                                }
                                36 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", true, "LEVEL_1"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：1档")
                                }
                                37 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", true, "LEVEL_2"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：2档")
                                }
                                38 -> {
                                    RxBus.getDefault().post(RemoteControlEvent("00029", true, "LEVEL_3"), "REMOTE_CONTROL")
                                    RxBus.getDefault().post(RemoteControlEvent("00039", false, "OFF"), "REMOTE_CONTROL")
                                    L.showShort("副驾座椅加热执行成功：3档")
                                }
                            }
                            // refreshStatus sets flagCommandRefresh, so the real-time updates it
                            // triggers neither post seat events nor repeat the follow-up requests
                            // until its last tick.
                            refreshStatus()
                        }
                        "CMD_TIMEOUT" -> {
                            tempDialog?.dismiss()
                            remoteViewModel.sendingCmd = false
                            mStop = true
                            hideDialog()
                            L.showShort("执行失败，请重试")
                        }
                        "CMD_FAILED" -> {
                            tempDialog?.dismiss()
                            remoteViewModel.sendingCmd = false
                            mStop = true
                            // model.data is read with ?., so a missing data object passes null
                            // here.
                            L.showShort(model.data?.failedReason)
                        }
                        "CMD_PROCESSING" -> {
                            // 指令执行中，等待结果
                        }
                        else -> {
                            tempDialog?.dismiss()
                            hideDialog()
                            remoteViewModel.sendingCmd = false
                            mStop = true
                            L.showShort("执行失败，请重试")
                        }
                    }
                }
            })

        infoCenterViewModel.infoReadCountModel.observe(
            this,
            object : Observer<InfoReadCountModel> {
                override fun onChanged(infoReadCountModel: InfoReadCountModel?) {
                    // The badge shows when either count is above 0; the counts are also kept in
                    // infoNum and satisfactionNum.
                    infoNum = infoReadCountModel?.data?.get(0)?.count ?: 0
                    satisfactionNum = infoReadCountModel?.data?.get(1)?.count ?: 0
                    if ((infoReadCountModel?.data?.get(0)?.count ?: 0) > 0 || (infoReadCountModel?.data?.get(
                            1
                        )?.count ?: 0) > 0
                    ) {
                        requireView().findViewById<QMUIRoundButton>(R.id.remind_num).show()
                    } else {
                        requireView().findViewById<QMUIRoundButton>(R.id.remind_num).gone()
                    }
                }
            })

        // Answer of the server existing-code check started in checkExistCode.
        saveCodeViewModel.checkExistCodebaseModel.observe(
            this,
            CheckExistObserver(this)
        )

        carsManageViewModel.startTimeModel.observe(this, EngineStartTimeObserver)

        carsManageViewModel.stayTimeModel.observe(this, StayTimeObserver(this))

        carsManageViewModel.sendToCarEnable.observe(this, SendToCarEnableObserver)

        // The model configuration is fetched only outside experience mode, with network, and when
        // the default car has a model code.
        RxBus.getDefault().subscribe(this, "getModelConfig", object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                if (!BaseApplication.experienceMode) {
                    if (NetWorkUtils.hasNetwork(context)) {
                        DataManager.defaultCarInfoBean?.modelCode?.let {
                            carsManageViewModel.getVehicleModelConfig(it)
                        }
                    }
                }
            }
        })

        // The same conditions apply to the unread count, whose answer reaches the
        // infoReadCountModel observer.
        RxBus.getDefault().subscribe(this, "getMessageUnread", object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int?) {
                if (!BaseApplication.experienceMode) {
                    if (NetWorkUtils.hasNetwork(context)) {
                        infoCenterViewModel.getReadCount(
                            DataManager.loginInfoBean?.data?.hash
                        )
                        L.i("devlog get message unread 2222")
                    }
                }
            }
        })

        //实名认证
        carsManageViewModel.realnameEnable.observe(this, RealNameSwitchObserver)

        // The switch is requested once, when the observers are registered; its answer goes to
        // RealNameSwitchObserver.
        carsManageViewModel.getRealnameSwitch()

    }

    /**
     * Command lists behind the function and air pages. cmdHasPermission appends to them and
     * initViewPager sorts and pages them; blueBtnStatus clears funList before each rebuild.
     */
    var funList: MutableList<CmdListData> = mutableListOf()
    var airList: MutableList<CmdListData> = mutableListOf()

    // Reads the current heating / ventilation level for the given command from the real-time group "2004".
    fun checkStatus(cmdData: CmdListData): RemoteControlEvent? {
        // Scans group 2004 for item 2004027 and returns at the first match for one of the five
        // parent codes; it returns null without real-time data, without that item, or for any
        // other cmdCode. Example: 主驾座椅通风档位 LEVEL_2 for 00034 returns ("00034", true, "LEVEL_2"),
        // while OFF returns the flag false with OFF.
        DataManager.carRealTimeBean?.groupItems?.forEach {
            if ("2004" == it.groupCode) {
                it.items?.forEach {
                    if ("2004027" == it.code) {
                        val obj = JSONObject(ISuZuUtils.getValue("2004027"))
                        if ("00044" == cmdData.cmdCode){
                            val level = obj.optString("方向盘加热状态")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level)
                            return RemoteControlEvent("00044", isClose, level)
                        }
                        if ("00034" == cmdData.cmdCode){
                            val level = obj.optString("主驾座椅通风档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00034", isClose, level)
                        }
                        if ("00039" == cmdData.cmdCode){
                            val level = obj.optString("副驾座椅通风档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00039", isClose, level)
                        }
                        if ("00024" == cmdData.cmdCode){
                            val level = obj.optString("主驾座椅加热档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00024", isClose, level)
                        }
                        if ("00029" == cmdData.cmdCode){
                            val level = obj.optString("副驾座椅加热档位")
                            val isClose = "LEVEL_1".equals(level) || "LEVEL_2".equals(level) || "LEVEL_3".equals(level)
                            return RemoteControlEvent("00029", isClose, level)
                        }
                    }
                }
            }
        }
        return null
    }

    // Sorts a command into the function list or the air list; level commands become children of their parent entry.
    fun cmdHasPermission(cmdData: CmdListData?) {
        // Function codes depend on the mode: Bluetooth mode accepts 11100 to 11105, remote mode
        // 00000, 00001, 00002, 00005, 00015 and 11103. The air codes and level codes below are
        // filed in both modes. A null cmdData matches no branch and changes nothing.
        if (blueCmd) {
            when (cmdData?.cmdCode) {
                "11100" -> {
                    funList.add(cmdData)
                }

                "11101" -> {
                    funList.add(cmdData)
                }

                "11102" -> {
                    funList.add(cmdData)
                }

                "11103" -> {
                    funList.add(cmdData)
                }

                "11104" -> {
                    funList.add(cmdData)
                }

                "11105" -> {
                    funList.add(cmdData)
                }
            }
        } else {
            when (cmdData?.cmdCode) {
                "00000" -> {
                    funList.add(cmdData)
                }

                "00001" -> {
                    funList.add(cmdData)
                }

                "00002" -> {
                    funList.add(cmdData)
                }

                "00005" -> {
                    funList.add(cmdData)
                }

                "00015" -> {
                    funList.add(cmdData)
                }

                "11103" -> {
                    funList.add(cmdData)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00006" -> {
                airList.add(cmdData)
            }

            "00016" -> {
                airList.add(cmdData)
            }

            "00017" -> {
                airList.add(cmdData)
            }

            "00018" -> {
                airList.add(cmdData)
            }

            "00019" -> {
                airList.add(cmdData)
            }

            "00024" -> {
                airList.add(cmdData)
            }

            "00029" -> {
                airList.add(cmdData)
            }

            "00034" -> {
                airList.add(cmdData)
            }

            "00039" -> {
                airList.add(cmdData)
            }

            "00044" -> {
                airList.add(cmdData)
            }
        }
        // Level commands hang under a parent air entry, which is created when missing, takes its
        // select and level from checkStatus, and gets the child only when its child list does not
        // already contain it. Example: 00046 arriving before any 00044 adds a new 方向盘加热 parent
        // with code 00044, then puts 00046 into its child list.
        when (cmdData?.cmdCode) {
            "00045","00046","00047" -> {
                if (airList.filter {  it.cmdCode == "00044" }.isNullOrEmpty()){
                    airList.add(CmdListData("55","方向盘加热","00044"))
                }
                var target = airList.filter { it.cmdCode == "00044" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        // The same pattern files 00035 to 00038 under 00034, 00040 to 00043 under 00039, 00025 to
        // 00028 under 00024 and 00030 to 00033 under 00029.
        when (cmdData?.cmdCode) {
            "00035","00036","00037","00038" -> {
                if (airList.filter {  it.cmdCode == "00034" }.isNullOrEmpty()){
                    airList.add(CmdListData("45","主驾座椅通风","00034"))
                }
                var target = airList.filter { it.cmdCode == "00034" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00040","00041","00042","00043" -> {
                if (airList.filter {  it.cmdCode == "00039" }.isNullOrEmpty()){
                    airList.add(CmdListData("50","副驾座椅通风","00039"))
                }
                var target = airList.filter { it.cmdCode == "00039" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00025","00026","00027","00028" -> {
                if (airList.filter {  it.cmdCode == "00024" }.isNullOrEmpty()){
                    airList.add(CmdListData("35","主驾座椅加热","00024"))
                }
                var target = airList.filter { it.cmdCode == "00024" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
        when (cmdData?.cmdCode) {
            "00030","00031","00032","00033" -> {
                if (airList.filter {  it.cmdCode == "00029" }.isNullOrEmpty()){
                    airList.add(CmdListData("40","副驾座椅加热","00029"))
                }
                var target = airList.filter { it.cmdCode == "00029" }[0]
                var event = checkStatus(target)
                event?.let {
                    target.select = event.select
                    target.level = event.level
                }
                if (!target.child.contains(cmdData!!)){
                    target.child.add(cmdData!!)
                }
            }
        }
    }

    /**
     * Indicator dots of the air and function pages, refilled by createIndicator on every
     * initViewPager call.
     */
    val acIndicatorImages: MutableList<View> = ArrayList()
    val funcIndicatorImages: MutableList<View> = ArrayList()

    /**
     * 初始化viewPager
     */
    fun initViewPager(list: MutableList<CmdListData>, isAc: Boolean = true) {
        val vp = if (isAc) {
            requireView().findViewById<ViewPager>(R.id.air_vp)
        } else {
            requireView().findViewById<ViewPager>(R.id.func_vp)
        }
        // During a command poll the page the user is on is kept; otherwise the panel returns to
        // the first page.
        val current = if (flagCommandRefresh) {
            vp.currentItem
        } else {
            0
        }
        // An empty list hides the pager, its indicator and the shared ac_fl frame, and no adapter
        // is set.
        if (list.isEmpty()) {
            vp.gone()
            requireView().findViewById<FrameLayout>(R.id.ac_fl).gone()
            if (isAc) {
                requireView().findViewById<LinearLayout>(R.id.ac_indicator).gone()
            } else {
                requireView().findViewById<LinearLayout>(R.id.func_indicator).gone()
            }
            return
        } else {
            requireView().findViewById<FrameLayout>(R.id.ac_fl).show()
            vp.show()
            if (isAc) {
                requireView().findViewById<LinearLayout>(R.id.ac_indicator).show()
            } else {
                requireView().findViewById<LinearLayout>(R.id.func_indicator).show()
            }
        }
        // ac_fl is hidden in Bluetooth mode even when the list has entries.
        requireView().findViewById<FrameLayout>(R.id.ac_fl).visibility =
            if (blueCmd) View.GONE else View.VISIBLE
        //按id从小到大排列
        if (list.size > 1) {
            // The list passed in is sorted in place. Entries whose cmdId is not a number get a
            // null key and sort before the numeric ones, so ids "3", "x", "1" end up as "x", "1",
            // "3".
            list.sortBy { it.cmdId?.toIntOrNull() }
        }

        val r1 = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        val r2 = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        val r3 = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        val vpList = mutableListOf<View>()
        if (list.size > 8) {
            val sourceList = list.slice(0..3)
            val sourceFunc = AirConditionerAdapter(R.layout.item_air, sourceList)
            sourceFunc.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r1.adapter = sourceFunc
            val sourceList2 = list.slice(4 until 8)
            val sourceFunc2 = AirConditionerAdapter(R.layout.item_air, sourceList2)
            sourceFunc2.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r2.adapter = sourceFunc2
            val sourceList3 = list.slice(8 until list.size)
            val sourceFunc3 = AirConditionerAdapter(R.layout.item_air, sourceList3)
            sourceFunc3.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r3.adapter = sourceFunc3
            vpList.add(r1)
            vpList.add(r2)
            vpList.add(r3)
        } else if (list.size > 4) {
            val sourceList = list.slice(0..3)
            val sourceFunc = AirConditionerAdapter(R.layout.item_air, sourceList)
            sourceFunc.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r1.adapter = sourceFunc
            val sourceList2 = list.slice(4 until list.size)
            val sourceFunc2 = AirConditionerAdapter(R.layout.item_air, sourceList2)
            sourceFunc2.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r2.adapter = sourceFunc2
            vpList.add(r1)
            vpList.add(r2)
        } else {
            val sourceFunc = AirConditionerAdapter(R.layout.item_air, list)
            sourceFunc.setOnItemClickListener { cmd ->
                checkExistCode(cmd)
            }
            r1.adapter = sourceFunc
            vpList.add(r1)
        }
        vp.adapter = AirViewpageAdapter(vpList)
        // Page changes recolour the dots, the dot at index p becoming white, and show the right
        // arrow except on the last page and the left arrow except on the first. Example with 3
        // pages: page 1 shows both arrows, page 2 only the left one.
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p: Int) {
                (if (isAc) acIndicatorImages else funcIndicatorImages).apply {
                    if (isNotEmpty()) {
                        var n = 0
                        for (v in reversed()) {
                            if (n == p) {
                                (get(n) as ImageView).setImageResource(R.drawable.white_radius)
                            } else {
                                (get(n) as ImageView).setImageResource(R.drawable.gray_radius)
                            }
                            n++
                        }
                    }
                }
                if (isAc) {
                    val adapter = vp.adapter as AirViewpageAdapter
                    val count = adapter.count
                    if (p < count - 1) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                            View.GONE
                    }
                    if (p > 0) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).visibility =
                            View.GONE
                    }
                } else {
                    val adapter = vp.adapter as AirViewpageAdapter
                    val count = adapter.count
                    if (p < count - 1) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                            View.GONE
                    }
                    if (p > 0) {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).visibility =
                            View.GONE
                    }
                }
            }

        })
        // The saved page is restored after the adapter is set; the arrows below are then set as
        // for the first page, the right one only when there is more than one page.
        vp.currentItem = current
        if (isAc) {
            val adapter = vp.adapter as AirViewpageAdapter
            if (adapter.count > 1) {
                requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).visibility =
                    View.GONE
            }
            requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).visibility = View.GONE
        } else {
            val adapter = vp.adapter as AirViewpageAdapter
            if (adapter.count > 1) {
                requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).visibility =
                    View.GONE
            }
            requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).visibility = View.GONE
        }

        // The arrows move one page at a time; ViewPager clamps currentItem to the page range, so a
        // tap past either end leaves the page unchanged.
        requireView().findViewById<ImageView>(R.id.iv_arrow_air_right).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.air_vp)
            vp.currentItem = vp.currentItem + 1
        }
        requireView().findViewById<ImageView>(R.id.iv_arrow_air_left).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.air_vp)
            vp.currentItem = vp.currentItem - 1
        }
        requireView().findViewById<ImageView>(R.id.iv_arrow_func_right).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.func_vp)
            vp.currentItem = vp.currentItem + 1
        }
        requireView().findViewById<ImageView>(R.id.iv_arrow_func_left).setOnClickListener {
            val vp = requireView().findViewById<ViewPager>(R.id.func_vp)
            vp.currentItem = vp.currentItem - 1
        }
        createIndicator(vpList, isAc)
    }

    /**
     * Rebuilds the dots for one panel: one 5 dp dot with a 5 dp left margin per page, the first
     * one created white. Fewer than two pages leave the indicator empty.
     */
    fun createIndicator(vpList: List<View>, isAc: Boolean) {
        val images = if (isAc) acIndicatorImages else funcIndicatorImages
        val vp = requireView().findViewById<LinearLayout>(if (isAc) R.id.ac_indicator else R.id.func_indicator)
        images.clear()
        vp.removeAllViews()
        if (vpList.size < 2) return

        var n = 0
        for (v in vpList.reversed()) {
            // 首先准备好装载数据的View
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = LinearLayout.LayoutParams(
                    dp2px(5),
                    dp2px(5)
            )
            params.leftMargin = dp2px(5)
            if (n == 0) {
                view.setImageResource(R.drawable.white_radius)
            } else {
                view.setImageResource(R.drawable.gray_radius)
            }
            images.add(view)
            // 然后将准备好的View添加至ViewGroup中
            vp.addView(view, params)
            n++
        }
    }

    /**
     * Frame animation of the first-load overlay, started in getNetData.
     */
    var carLoadAnimator: AnimationDrawable? = null

    /**
     * Loads the screen data. Experience mode fills carsModel from a bundled JSON file and turns
     * off sendToCarEnable; otherwise the unread count and the whole car list (page 1, up to 10000
     * cars) are requested, or, offline, only the travel row and the spinner are updated.
     */
    override fun getNetData() {
        if (BaseApplication.experienceMode) {
            hideProgress()
            carsManageViewModel.carsModel.value = JsonUtils.parseObject<CarsModel>(JsonUtils.getJson("experiencedata/carmodel.json", activity), CarsModel::class.java)
            sendToCarEnable = false

        } else {

            // The loading overlay shows only while the isFirstInFFragment preference is empty,
            // that is until the first call stores "1"; later calls hide it.
            val st = PrefUtils.get("isFirstInFFragment", "") as String?
            if (st == null || st.isEmpty()) {
                view!!.findViewById<RelativeLayout>(R.id.progress).show()
                // car_load gets the car_load drawable as background, which is started as an
                // AnimationDrawable; isOneShot false makes it repeat.
                view!!.findViewById<ImageView>(R.id.car_load).setBackgroundResource(R.drawable.car_load)
                carLoadAnimator = view!!.findViewById<ImageView>(R.id.car_load).background as AnimationDrawable
                carLoadAnimator?.isOneShot = false
                carLoadAnimator?.start()
                PrefUtils.put("isFirstInFFragment", "1")
            } else {
                view!!.findViewById<RelativeLayout>(R.id.progress).gone()
            }
            if (NetWorkUtils.hasNetwork(context)) {
                infoCenterViewModel.getReadCount(DataManager.loginInfoBean?.data?.hash)
                L.i("yangcs get message unread 1111")
                carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash ?: "", 1, 10000)
            } else {
                // Offline, the travel row is hidden for AUTHORIZED cars and shown for all others.
                view!!.findViewById<RelativeLayout>(R.id.travel).visibility = if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") View.GONE else View.VISIBLE
           hideProgress()

            }
        }

    }

    /**
     * Showing the fragment again after it was hidden reloads everything through refresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

    override fun onResumeLazy() {
        super.onResumeLazy()
        // IApplication.firstFragmentRefresh asks for a reload on the next lazy resume; both it and
        // secondFragmentRefresh are reset once the reload has started.
        if (IApplication.firstFragmentRefresh) {
                L.i("firstFragmentRefresh")
            refresh()
            IApplication.firstFragmentRefresh = false
            IApplication.secondFragmentRefresh = false
        }
    }

    /**
     * 切换车辆列表显示
     */
    private fun initListPopupIfNeed() {
        // Toggles the car popup. Opening it collects the cars of DataManager.allCarsInfoBean whose
        // VIN is neither null nor empty; fromIterable without a scheduler runs synchronously, so
        // carsList is full before the size check, and the popup opens only for two or more such
        // cars.
        if (view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view).visibility == View.GONE) {
            val carsList = ArrayList<CarModelPageData>()
            Observable.fromIterable(DataManager.allCarsInfoBean?.data?.pageData)
                    .filter {
                        !(it.vin?.isEmpty() ?: true)
                    }.subscribe {
                        carsList.add(it)
                    }
            if (carsList.size > 1) {
                baseAdapter.setNewData(carsList)
                view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view).show()
            }
        } else {
            view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view).gone()
        }
    }

    /**
     * A pull resets flagCommandRefresh and stops any command poll before reloading, so the next
     * real-time update runs the follow-up requests again.
     */
    private fun initRefreshLayout(mSwipeRefreshLayout: SwipeRefreshLayout) {
        mSwipeRefreshLayout.isRefreshing = true
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark)
        mSwipeRefreshLayout.setOnRefreshListener {
            flagCommandRefresh = false
            carRealTimeModelDispose?.dispose()
            refresh()
        }
    }

    /**
     * Common reload entry for pull, show and resume: it shows the spinner, clears forceActiveL so
     * the reload does not open agreement or activation screens, and calls getNetData.
     */
    private fun refresh() {
        eventId(this, "0307B")
        view!!.findViewById<VpSwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        forceActiveL = false
        getNetData()
   }

    /**
     * Stops only the pull-to-refresh spinner; the first-load overlay is not changed here.
     */
    override fun hideProgress() {
        L.i("progress")
        if (view!!.findViewById<VpSwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing == true) {
            view!!.findViewById<VpSwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        }
    }

    /**
     * 显示设置Pin码Dialog
     */
    fun showSafeCodeDialog(titleMessage: String) {
        showSetSafeCodeDialog {
            startActivity<CarManagerActivity>("flag" to "FirstFragment")
        }
    }

    /**
     * Dispatch is on resultCode first, with requestCode checked inside. 101 from the agreement
     * page (request 13) opens activation when forceActiveL is set; 12 sends the pending command;
     * 11 ends the first PIN use and either connects (request 15) or sends; 14 activates the
     * digital key.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            101 -> {
                //开启数字钥匙
                if (requestCode == 13 && forceActiveL) {
                    startActivityForResult(Intent(activity, BluetoothActiveActivity::class.java), 14)

                }
            }
            12 -> sendCmd()
            11 -> {
                firstUsePin = false
                if (requestCode == 15) {
                    // For request 15 the flow matches connectBlue: status 0 switches to Bluetooth
                    // mode, otherwise Bluetooth info is needed to start the permission path toward
                    // startBle.
                    if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.defaultCarInfoBean?.vin
                                    ?: "") == 0) {
                        blueBtnStatus(true)
                    } else {
                        if (DataManager.bleInfo?.data == null) {
                            L.showShort("暂未获取到蓝牙信息,请稍后再试")

                        } else {
                            showDialog()
                            forceActiveL = true
                            //获取权限
                            L.i("=== requestPremission 05")
                            requestBlueToothPremission()
                        }
                    }

                }else{
                    sendCmd()
                }
            }
            14 -> {
                hideDialog()
                showDialog("激活蓝牙...")
                // Activation answers through the callback. On success, with the adapter on and
                // connection status 1, initSDK runs with forceActiveL set and continues into
                // activeQuariria; the activation is reported to the server whether or not the
                // adapter is on. A failure only closes the dialog.
                BlueToothManager.enableDigitalKey {
                    hideDialog()
                    if (it) {
                        L.showShort("激活成功")
                        if (blueadapter?.isEnabled == true){
                            if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.defaultCarInfoBean?.vin ?: "") == 1) {
                                forceActiveL = true
                                initSDK()
                            }
                        }
                        carsManageViewModel.activeBle(DataManager.bleInfo?.data?.sn, DataManager.userInfoBean?.data?.hash, DataManager.defaultCarInfoBean?.vin)
                    }
                }
            }
        }
    }

    fun showNoCarDialog(titleMessage: String) {

        // titleMessage becomes the dialog title; confirming opens CarManagerActivity with the flag
        // FirstFragment.
        showCommonAlertDialog(titleMessage, "APP暂不支持非车联网车辆,请重新选择默认车辆") {
            startActivity<CarManagerActivity>("flag" to "FirstFragment")
        }

    }

    /**
     * Switches the command panel between Bluetooth and remote control and rebuilds the function
     * list for that mode. Without an argument the current mode is rebuilt.
     */
    internal fun blueBtnStatus(isBlue: Boolean = blueCmd) {
        // blueCmd is set before the lists are rebuilt, because cmdHasPermission filters by it.
        blueCmd = isBlue
        if (isBlue) {
            requireView().findViewById<LinearLayout>(R.id.blue_control)
                .setBackgroundResource(R.mipmap.bg_pattern_select)
            requireView().findViewById<LinearLayout>(R.id.remote_contorl).background = null
            requireView().findViewById<ImageView>(R.id.img_remote)
                .setImageResource(R.mipmap.icon_remote_unselect)
            requireView().findViewById<ImageView>(R.id.img_blue)
                .setImageResource(R.mipmap.icon_blue_select)
            requireView().findViewById<TextView>(R.id.tv_remote)
                .setTextColor(Color.parseColor("#80FFFFFF"))
            requireView().findViewById<TextView>(R.id.tv_blue).setTextColor(Color.WHITE)
            funList.clear()
            if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") {
                // A shared key's commands arrive asynchronously with the key list.
                showDialog()
                BlueToothManager.getOwnedSecureKeys {
                    hideDialog()
                    it?.forEach {
                        cmdHasPermission(it)
                    }
                    initViewPager(funList, false)
                }
            } else {
                // Cars of any other type use the cached bluetooth list, synchronously.
                DataManager.remoteCmdListModel?.data?.bluetooth?.forEach {
                    cmdHasPermission(it)
                }
                initViewPager(funList, false)
            }
        } else {
            funList.clear()
            requireView().findViewById<LinearLayout>(R.id.blue_control).background = null
            requireView().findViewById<LinearLayout>(R.id.remote_contorl)
                .setBackgroundResource(R.mipmap.bg_pattern_select)
            requireView().findViewById<ImageView>(R.id.img_remote)
                .setImageResource(R.mipmap.icon_remote_select)
            requireView().findViewById<ImageView>(R.id.img_blue)
                .setImageResource(R.mipmap.icon_blue_unselect)
            requireView().findViewById<TextView>(R.id.tv_remote).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.tv_blue)
                .setTextColor(Color.parseColor("#80FFFFFF"))
            // Remote mode rebuilds funList from the cached tbox list; airList is not cleared here.
            DataManager.remoteCmdListModel?.data?.tbox?.forEach {
                cmdHasPermission(it)
            }
            initViewPager(funList, false)
        }
    }

    /**
     * Refreshes the vehicle status after a command: first after 1 s, then every 10 s, 10 times.
     * flagCommandRefresh keeps the follow-up requests of a real-time update from running meanwhile.
     */
    internal fun refreshStatus() {
        // intervalRange(0, 10, 1, 10, SECONDS) emits 0 to 9. The flag is cleared on the last
        // value, before its request, so real-time answers arriving after that tick run the
        // follow-up requests again. Any earlier poll is disposed first so only one runs, and
        // bindToLifecycle ties the timer to the fragment's lifecycle.
        flagCommandRefresh = true
        carRealTimeModelDispose?.dispose()
        carRealTimeModelDispose = Observable.intervalRange(0, 10, 1, 10, TimeUnit.SECONDS)
            .compose<Long>(bindToLifecycle())
            .subscribeBy(onNext = {
                if (it >= 9) {
                    flagCommandRefresh = false
                }
                carsManageViewModel.getCarRealTimeData(DataManager.defaultCarInfoBean?.vin)
            })
    }

    /**
     * The new-car header shows the model image (te_m7 first, then SUV or default); older cars keep
     * the old header.
     */
    internal fun showNewCar(showNew: Boolean, suv: Boolean, vehicleImageRes: Int) {
        showNewCar = showNew
        // The te_m7 image is used as given; any other image falls back to the SUV or the default
        // picture, depending on suv.
        if (showNewCar) {
            if (vehicleImageRes == R.mipmap.te_m7) {
                requireView().findViewById<ImageView>(R.id.car).setImageResource(vehicleImageRes)
            } else if (suv) {
                requireView().findViewById<ImageView>(R.id.car).setImageResource(R.mipmap.car_type_suv)
            } else {
                requireView().findViewById<ImageView>(R.id.car).setImageResource(R.mipmap.car_type_default)
            }
            requireView().findViewById<RelativeLayout>(R.id.old_car)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.new_car)?.show()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.old_car)?.show()
            requireView().findViewById<ConstraintLayout>(R.id.new_car)?.gone()
        }
    }

    /**
     * Shows the travel summary again from the last journey list, through its observer.
     */
    private fun showTravelInfo(journeys: CarJoneralList) {
        carsManageViewModel.carJourneyList.value = journeys
    }

    /**
     * Disposes the three stored subscriptions and dismisses the question dialog when the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stayTimeDispose?.dispose()
        retryConnectDispose?.dispose()
        carRealTimeModelDispose?.dispose()
        questionDialog?.dismiss()
    }
}
