package com.nx.isuzu.fragment.main

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId
import com.quariria.key.QuaririaSecureKeyManager
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddCarActivity
import com.nx.isuzu.activity.ConfirmSafeCodeDialogActivity
import com.nx.isuzu.activity.ControlTabListActivity
import com.nx.isuzu.activity.MessageCenterActivity
import com.nx.isuzu.activity.SettingTimeActivity
import com.nx.isuzu.activity.getFirstUsePin
import com.nx.isuzu.activity.getSettingTime
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.utils.BluetoothFeatureEntryNavigator
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.Utils
import com.nx.isuzu.utils.ViewFactory
import com.nx.isuzu.widget.VpSwipeRefreshLayout
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.clickExperienceMode
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.remote.model.CmdListData
import com.orhanobut.hawk.Hawk
import org.jetbrains.anko.support.v4.startActivity

class FirstFragment : BaseLazyFragment() {

    private var cmdType: Int = 0
    private var blueCmd = false
    private lateinit var funList: List<CmdListData>
    private lateinit var airList: List<CmdListData>
    private var forceActiveL: Boolean = false //等于true主动去连接蓝牙
    private var blueSafeCode = false
    private var blueadapter: BluetoothAdapter? = null
    private var questionDialog: Dialog? = null


    override fun bindEvent() {
        blueadapter = BluetoothAdapter.getDefaultAdapter()

        // With no plate number, the label falls back to the VIN, shortened to its last 8
        // characters when longer. A 17-character VIN shows only its final 8.
        if(DataManager.getDefaultCarInfoBean()?.licensePlate.isNullOrEmpty() ){
            if((DataManager.getDefaultCarInfoBean()?.vin?.length ?: 0)>8){
                requireView().findViewById<TextView>(R.id.plateNumber).setEText(DataManager.getDefaultCarInfoBean()?.vin?.takeLast(8))
            }else{
                requireView().findViewById<TextView>(R.id.plateNumber).setEText(DataManager.getDefaultCarInfoBean()?.vin)
            }
        }else{
            requireView().findViewById<TextView>(R.id.plateNumber).setEText(DataManager.getDefaultCarInfoBean()?.licensePlate)
        }

        // Offline, the screen is built from the cached command lists. Bluetooth commands are
        // included only when blueCmd is set, and tbox commands always.
        if (!NetWorkUtils.hasNetwork(context)) {
            if (blueCmd) {
                DataManager.getRemoteCmdListModel()?.data?.bluetooth?.forEach { cmd ->
                    cmdHasPermission(cmd)
                }
            }
            DataManager.getRemoteCmdListModel()?.data?.tbox?.forEach { cmd ->
                cmdHasPermission(cmd)
            }
            // funList and airList are lateinit, so reading them here throws if they have not been
            // assigned by this point.
            initViewPager(funList, false)
            initViewPager(airList)
            if (DataManager.getBleInfo()?.data != null) {
                requireView().findViewById<LinearLayout>(R.id.blue_control).show()
                L.i("=== requestPremission 02")
                requestBlueToothPremission()
            } else {
                requireView().findViewById<LinearLayout>(R.id.blue_control).gone()
            }
        }

        initRefreshLayout(requireView().findViewById<VpSwipeRefreshLayout>(R.id.swipeLayout))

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

        requireView().findViewById<LinearLayout>(R.id.remote_contorl).click {
            blueBtnStatus(false)
        }

        requireView().findViewById<Button>(R.id.deleteBle).click {
        }

        requireView().findViewById<ImageView>(R.id.go_scan).setVisibility(View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.go_scan).click {
            eventId("BLUECONNECT")
            BlueToothManager.isNeedenableInitialization {

            }
            // A null adapter means the device has no Bluetooth. Both that case and a disabled
            // adapter are logged as a failed connect.
            if (blueadapter == null || !blueadapter!!.isEnabled) {
                eventId("BLUECONNECTFAIL")
            }else{
                if(BlueToothManager.isNeedconnect!=null) {
                    BlueToothManager.activeQuariria()
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.blue_control).click{
            // Taps are ignored while BlueToothManager reports the button as not clickable or the
            // fragment is detached.
            if (BlueToothManager.isClickable) {
                if (isAdded) {
                    checkExistCode(10)
                    L.i("=== requestPremission 03")
                    requestBlueToothPremission()
                    isEnterClickView = true
                }
            }
        }

        requireView().findViewById<TextView>(R.id.detail).click{
            if (activity != null) {
                val target = BluetoothFeatureHelper.resolveVehicleEntryTarget(DataManager.getDefaultCarInfoBean())
                BluetoothFeatureEntryNavigator.openDetailTargetPage(activity!!, target)
            }
        }

        requireView().findViewById<TextView>(R.id.authority).click {
            activity?.let {
                val target = BluetoothFeatureHelper.resolveVehicleEntryTarget(DataManager.getDefaultCarInfoBean())
                BluetoothFeatureEntryNavigator.openAuthorizeTargetPage(it, target)
            }
        }
        requireView().findViewById<SwitchCompat>(R.id.switch_journey).setOnCheckedChangeListener(journeyCheckedListener)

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
     * isPressed tells a user tap from a programmatic setChecked. Switching off by hand stores
     * false for KEY_TRAVEL_TIP, and switching off from code stores true.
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
        val data = DataManager.getTboxExeData()
        if (data != null) {
            showTravelInfo(data.data?.after_travel)
        }
    }

    fun connectBlue(){
        // A null VIN is passed as an empty string. A status of 0 only updates the button state and
        // skips the connect flow.
        if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.getDefaultCarInfoBean()?.vin?:"") == 0) {
            blueBtnStatus(true)
        } else if (DataManager.getBleInfo()?.data != null) {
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

    fun checkExistCode(cmd: Int) {
        // The check passes only if realName runs its block before returning. A block invoked later
        // leaves checkRealName false, and the command is dropped.
        var checkRealName = false
        realName {
            checkRealName = true
        }
        if (!checkRealName) {
            return
        }
        blueSafeCode = false
        // Only one command may be in flight, so a second request is rejected instead of queued.
        if (remoteViewModel.sendingCmd) {
            L.showShort("命令正在发送中...")
            return
        }
        // Code 12 opens the control list page and skips the start-time, network and PIN steps.
        if(cmd == 12) {
            startActivity<ControlTabListActivity>()
            return
        }
        // If not sent over Bluetooth, these codes need a start time first. A value of 0 means none
        // is set, so the user is sent to set one and the command is abandoned.
        if (cmd == 1 || cmd == 6 || cmd == 7 || cmd == 8 || cmd == 9 || cmd == 10 || cmd == 17 || cmd == 18 || cmd == 21 || cmd == 22 || cmd == 23 || cmd ==26 || cmd == 27 || cmd == 28 || cmd == 31 || cmd == 32 || cmd == 33 || cmd == 36 || cmd == 37 || cmd == 38) {
            if (!blueCmd) {
                if (getSettingTime() == 0) {
                    showCommonAlertDialog(
                        title = "设置启动时间",
                        leftBtn = "取消",
                        rightBtn = "去设置"
                    ) {
                        startActivity<SettingTimeActivity>()
                    }
                    return
                }
            }
        }
        // cmdType is assigned only after every early return, so a rejected request keeps the
        // previous value.
        cmdType = cmd
        if (NetWorkUtils.hasNetwork(context)) {
            showDialog()
            saveCodeViewModel.checkExistCode(DataManager.getLoginInfoBean()?.data?.hash)
        } else {
            // Offline, the first use asks for the PIN in a dialog activity with request code 11.
            // Later uses send straight away.
            if (getFirstUsePin()) {
                val intent = Intent(activity, ConfirmSafeCodeDialogActivity::class.java)
                intent.putExtra("tip", "FirstFragmentDialog")
                startActivityForResult(intent, 11)
            } else {
                sendCmd()
            }
        }
    }

}
