package com.nx.isuzu.fragment.main

import android.bluetooth.BluetoothAdapter
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaVehicleCommand
import com.solbedor.libpki.PkiManager
import com.nx.isuzu.R
import com.nx.isuzu.activity.settingTime
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.ble.AppInitManager
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.ble.TestUser
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.Hex
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.utils.PermissionHelper
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.CmdListData

class FirstFragment : BaseLazyFragment() {

    private var cmdType = 0
    private var blueCmd = false

    var blueadapter: BluetoothAdapter? = null

    private fun sendBlueCmd(cmdCode: Int) {
        // Closes any dialog left from an earlier command before a new one may open.
        hideDialog()
        val vin = DataManager.getDefaultCarInfoBean()?.vin ?: ""
        // 获取当前手机与车的连接状态
        val connectionStatus = QuaririaSecureKeyManager.getVehicleConnectionStatus(vin)
        // Only status 0 counts as connected. Any other status shows a toast and returns before the
        // loading dialog opens.
        val enabled: Boolean = connectionStatus == 0
        if (!enabled) {
            L.showShort("蓝牙未连接")
            return
        }
        tempDialog = DialogUtil.showDialog(this.context, this.context.getString(R.string.send_command_loading))
        val builder = QuaririaVehicleCommand.Builder()
        builder.setVin(DataManager.getDefaultCarInfoBean()?.vin ?: "")
                .initWithCode(cmdCode)
        QuaririaSecureKeyManager.sendVehicleCommand(builder.create())
    }

    var tempDialog: QMUITipDialog? = null
    private fun senRemoteComd(cmd: String) {
        if (!NetWorkUtils.hasNetwork(context)) {
            remoteViewModel.setSendingCmd(false)
            L.showLong("远程指令需要网络连接")
            return
        }
        tempDialog = DialogUtil.showDialog(this.context, this.context.getString(R.string.send_command_loading))
        val cmdList: List<CmdListData> = DataManager.getRemoteCmdListModel()?.data?.tbox ?: return
        for (bean in cmdList) {
            if (bean.cmdCode == cmd) {
                var tempParam: String? = bean.param
                // For these remote commands the last comma-separated parameter is replaced with
                // the hex of settingTime before sending. Other codes send the stored param
                // unchanged.
                if (cmd == "00005" || cmd == "00017" || cmd == "00018" || cmd == "00019" ||
                        cmd == "00016" || cmd == "00006") {
                    //将参数最后一项替换为设置时间的十六进制
                    val paramList = tempParam?.split(",")?.toMutableList()
                    if (paramList != null && paramList.isNotEmpty()) {
                        paramList[paramList.size - 1] = Hex.toHexString(settingTime)
                        // List.toString() yields "[a, b, c]". Dropping the brackets and all spaces
                        // gives "a,b,c". For example, "01,02,03" with the last item set to H
                        // becomes "01,02,H". Spaces inside items are removed too.
                        tempParam = paramList.toString().substring(1, paramList.toString().length - 1).replace(" ", "")
                    }
                }
                val defaultCarInfoBean = DataManager.getDefaultCarInfoBean()
                val map = hashMapOf(
                        "cmdCode" to bean.cmdCode,
                        "deviceId" to defaultCarInfoBean?.vin,
                        "deviceType" to "VEHICLE",
                        "params" to tempParam,
                        "hash" to DataManager.getLoginInfoBean()?.data?.hash,
                        "securityCode" to PrefUtils.get("securityCode", ""),
                        "createdBy" to DataManager.getUserInfoBean()?.data?.phoneNumber)
                // signCode is a PKCS#7 signature over the command code alone, not over the whole
                // map.
                map["signCode"] = PkiManager.getInstance().pkcs7Sign(bean.cmdCode)
                remoteViewModel.sendRemoteCommend(DataManager.getLoginInfoBean()?.data?.token, DataManager.getUserInfoBean()?.data?.id, ToJsonFactory.toJson(map))
                // Only the first entry whose cmdCode matches is sent. If none matches, nothing is
                // sent.
                return
            }
        }
    }

    //根据cmdType发送蓝牙指令或远程指令
    internal fun sendCmd() {
        // The sending flag is set before dispatch. The remote path clears it itself when there is
        // no network.
        remoteViewModel.setSendingCmd(true)
        // Cases 3, 4, 5 and 11 go over Bluetooth when blueCmd is set and fall back to a remote
        // code otherwise. Cases 13 and 14 are Bluetooth only. Unlisted values such as 12, 15 or 19
        // reach the else branch.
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

    private fun startBle() {
        try {
            // activity!! throws when the fragment is detached. The catch below absorbs that.
            // Without location enabled, the user is sent to the GPS settings instead of
            // connecting.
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

    private fun initSDK(connect: Boolean = true) {
        //初始化模拟用户帐号
        TestUser.init(DataManager.getUserInfoBean()?.data?.phoneNumber,
                DataManager.getUserInfoBean()?.data?.id,
                DataManager.getDefaultCarInfoBean()?.vin,
                DataManager.getBleInfo()?.data?.bleMacAddress)
        AppInitManager.initSDK(activity, object : AppInitManager.Callback {
            override fun onSuccess() {
                activeQuariria()
            }

            override fun onFail(errorMsg: String?) {
                hideDialog()
                // Errors containing "4000" are shown to the user but not logged. All other errors
                // are only logged.
                if (errorMsg != null && errorMsg.contains("4000")) {
                } else {
                    L.i("初始化失败:，$errorMsg")
                }
                // The toast is posted to the UI thread and is skipped when the fragment has no
                // activity.
                activity?.runOnUiThread {
                    if (errorMsg != null && errorMsg.contains("4000")) {
                        //蓝牙钥匙初始化失败
                        L.showLong("初始化失败:$errorMsg")
                    }
                }
            }
        })
    }

    internal fun activeQuariria() {
        // AUTHORIZED cars skip the activation check and only connect when the adapter is on. They
        // always return here.
        if (DataManager.getDefaultCarInfoBean()?.type == "AUTHORIZED") {
            if (blueadapter?.isEnabled == true) {
                startBle()
            }
            return
        }
        BlueToothManager.isNeedenableDigitalKey { status: Int ->
            when (status) { // 0：已开启或已激活
                0 -> {
                    // Activation is reported only with a network, but the connection below is
                    // still attempted offline.
                    if (NetWorkUtils.hasNetwork(context)) {
                        carsManageViewModel.activeBle(DataManager.getBleInfo()?.data?.sn,
                                DataManager.getUserInfoBean()?.data?.hash,
                                DataManager.getDefaultCarInfoBean()?.vin)
                    }
                    L.i("已激活，进行连接车辆")

                    if (forceActiveL) {
                        showDialog("连接车辆")
                    }
                    // Bluetooth is started only when the adapter is already enabled. Otherwise
                    // nothing connects.
                    if (blueadapter?.isEnabled == true) {
                        startBle()
                    }
                }

                // 1：需要强制激活
                1 -> {
                    L.i("未激活，进行激活")
                    hideDialog()
                    if (NetWorkUtils.hasNetwork(context)) {
                        carsManageViewModel.getBlueAgreement(DataManager.getDefaultCarInfoBean()?.vin, DataManager.getUserInfoBean()?.data?.hash)
                    } else {
                        L.showShort("激活失败")
                    }
                }
            }
        }
    }
}
