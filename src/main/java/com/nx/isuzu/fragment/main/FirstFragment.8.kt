/*
 * Main control screen that builds the list of car commands shown in a view pager and decides
 * whether a Bluetooth command may be sent. blueBtnStatus records the chosen mode in blueCmd,
 * clears funList, refills it through cmdHasPermission and rebuilds the pager. For a single
 * command, cmdAdd sets its type and passes it to switch, which reads blueCmd. In Bluetooth mode
 * the key permission entries are checked and may end in sendCmd; otherwise tbox settings are
 * copied onto the command. refreshStatus polls real-time car data, and onDestroy disposes the
 * subscriptions held in the fields.
 */
package com.nx.isuzu.fragment.main

import android.app.Dialog
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.viewModel.RemoteViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class FirstFragment : BaseLazyFragment() {
    override fun getLayoutId(): Int =
        R.layout.main_first_fragment_layout

    private val carsManageViewModel: CarsManageViewModel by viewModel()
    private val infoCenterViewModel: InfoCenterViewModel by viewModel()
    private val remoteViewModel: RemoteViewModel by viewModel()
    private val saveCodeViewModel: SaveCodeViewModel by viewModel()


    /**
     * Passes the shared funList with true; the mode switch in blueBtnStatus always passes false.
     */
    override fun initData() {
        initViewPager(funList, true)


    }


    override fun initEvent() {
        changeCarView()
    }

    /**
     * 权限控制
     */
    private fun cmdAdd(title: String, isAc: Boolean): CmdListData? {
        // Returns null early when OtherUtils.isNull reports either the title or the bound-car
        // list.
        if (OtherUtils.isNull(title) || OtherUtils.isNull(DataManager.carBindedBeanList)) {
            return null
        }
        // The first entry in permissionCMDs whose title matches is changed in place and returned,
        // so the change stays on the shared list.
        for (cmdListData in permissionCMDs) {
            if (cmdListData?.title == title) {
                // When the companion flag SendToCarEnable is true, the matching entry is returned
                // unchanged.
                if (!FirstFragment.SendToCarEnable) {
                    // For example, with isAc false, title "door" and a default car of type "BIND",
                    // type becomes "owner_disabled". With isAc true, or the title "salidinggear",
                    // it becomes "owner_enabled"; any other car type gives the "deputy_" forms.
                    if (!isAc && cmdListData?.title != "salidinggear") {
                        cmdListData?.type =
                            if (DataManager.defaultCarInfoBean?.type == "BIND") "owner_disabled" else "deputy_disabled"
                    } else {
                        cmdListData?.type =
                            if (DataManager.defaultCarInfoBean?.type == "BIND") "owner_enabled" else "deputy_enabled"
                    }
                    switch(cmdListData)
                }
                return cmdListData

            }
        }
        return null
    }

    /**
     * 蓝牙指令检查钥匙权限，否则按tbox配置更新指令码和可用状态
     */
    private fun switch(cmdData: CmdListData?) {
        // blueCmd holds the last mode passed to blueBtnStatus; it is false until that is called.
        if (blueCmd) {
            getCarKeyPermissionList(cmdData)
        } else {
            // Each tbox entry whose key equals cmd overwrites cmdCode and isEnable. An enabled
            // match returns from switch at once, so later entries are skipped. A disabled match
            // lets the loop go on, so a later entry with the same key can overwrite it; for
            // "open_trunk" isEnable is forced back to true.
            remoteListConfig?.data?.tbox?.forEach {
                if (it.key == cmdData?.cmd) {
                    cmdData?.cmdCode = it.code.toString()
                    cmdData?.isEnable = it.is_enable as Boolean
                    when (cmdData?.cmd) {
                        "open_trunk" -> {
                            if (it.is_enable) {
                                return@switch
                            } else {
                                cmdData?.isEnable = true
                            }
                        }

                        else -> {
                            if (it.is_enable) {
                                return@switch
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * 检查是否为蓝牙命令/权限列表
     */
    private fun getCarKeyPermissionList(cmdData: CmdListData?) {
        //根据历史是否是通过小蜜蜂来判断
        BaseApp.isBlueKey = if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") false else {
            // A car of type "AUTHORIZED" always gives false; otherwise the stored int preference
            // must equal 1. The result is written to the shared BaseApp.isBlueKey before it is
            // read.
            val v = PreferencesUtils.getUserPre(ConstantAction.PRE_KEY_BLUE_LOACL, Int::class.java)
            v == 1
        }
        if (BaseApp.isBlueKey) {
            getOwnedKeyPermission(cmdData)
        } else {
            getAuthorizedKeyPermission(cmdData)
        }
    }

    private fun getOwnedKeyPermission(cmdData: CmdListData?) {

        // The !! throws if cmdData or its permission list is null. Each entry is checked on its
        // own, so two ACTIVATED "TEN_TIMES" entries call sendCmd twice.
        cmdData?.bleKeyPermisisonList!!.forEach {
            permissionSendCmd(it)
        }
    }

    private fun permissionSendCmd(it: KeyTaskBean) {

        // This branch takes every "TEN_TIMES" or "UNLIMITED" entry, and "ONE_TIME" entries only
        // for the services ActivateAuthorizedKey or BT24. A "ONE_TIME" ActivateOwnedKey entry
        // falls through to the next branch.
        if ((it.keyPermission == "ONE_TIME" && (it.keyService == "ActivateAuthorizedKey" || it.keyService == "BT24")) || it.keyPermission == "TEN_TIMES" || it.keyPermission == "UNLIMITED") {
            // Here ACTIVATED sends whatever isValid holds. The later branches need isValid to be
            // the string "true".
            if (it.status == "ACTIVATED") {
                sendCmd()
            } else if (it.status == "EXPIRED") {
                //TODO  UPDATE
            } else if (it.status == "FROZEN" && it.isValid == "true") {
                //TODO  UPDATE END UNFROZEN
            } else if (it.status == "FROZEN" && it.isValid == "false") {
                showToast(resources.getString(R.string.tip_permissions_suspend))
            } else if (it.status == "NOT_ACTIVATED" && it.isValid == "false") {
                showToast(resources.getString(R.string.tip_not_activated))
            } else if (it.status == "NOT_ACTIVATED" && it.isValid == "true") {
                //TODO ACTIVATE

            } else if (it.status == "UPDATE-NOT-ACTIVATED") {
                showToast(resources.getString(R.string.tip_wait_for_update))
            }

        } else if (it.keyService == "ActivateOwnedKey" || it.keyService == "ActivateAuthorizedKey") {
            if (it.status == "NOT_ACTIVATED") {
                showToast(resources.getString(R.string.tip_not_activated))
            } else if (it.status == "ACTIVATED" && it.isValid == "true") {
                sendCmd()
            } else if (it.status == "ACTIVATED" && it.isValid == "false") {
                showToast(resources.getString(R.string.tip_permissions_suspend))
            } else if (it.status == "FROZEN" && it.isValid == "true") {
                //TODO UNFROZEN
            } else if (it.status == "FROZEN" && it.isValid == "false") {
                showToast(resources.getString(R.string.tip_permissions_suspend))
            } else if (it.status == "EXPIRED") {
                //TODO UPDATE
            }
        } else if (it.keyService == "BT24") {
            if (it.status == "NOT_ACTIVATED" && it.isValid == "false") {
                showToast(resources.getString(R.string.tip_not_activated))
            } else if (it.status == "NOT_ACTIVATED" && it.isValid == "true") {
                //TODO
            } else if (it.status == "ACTIVATED" && it.isValid == "true") {
                sendCmd()
            } else if (it.status == "ACTIVATED" && it.isValid == "false") {
                showToast(resources.getString(R.string.tip_permissions_suspend))
            } else if (it.status == "EXPIRED") {
                //TODO BT24_Update
            }
        }
    }

    private fun getAuthorizedKeyPermission(cmdData: CmdListData?) {
        // Unlike the owned path, this sends at most once. For example, [ACTIVATED, ACTIVATED]
        // sends once, one FROZEN ActivateOwnedKey entry only shows the toast, and an empty list
        // does nothing. The !! throws on a null list.
        val permissions = cmdData?.bleKeyPermisisonList!!
        // A frozen or expired entry for one of these three services shows a toast; otherwise a
        // non-empty list sends the command once.
        if (permissions.any { (it.status == "FROZEN" || it.status == "EXPIRED") && (it.keyService == "ActivateOwnedKey" || it.keyService == "ActivateAuthorizedKey" || it.keyService == "SetupKeyLess") }) {
            showToast(resources.getString(R.string.tip_permissions_suspend))
        } else if (permissions.any())
            sendCmd()
    }

    /**
     * Read by switch to choose between the Bluetooth and tbox paths.
     */
    private var blueCmd = false
    private var stayTimeDispose: Disposable? = null
    private var retryConnectDispose: Disposable? = null
    /**
     * Replaced on every refreshStatus call and disposed in onDestroy.
     */
    private var carRealTimeModelDispose: Disposable? = null
    /**
     * True while a refresh poll is running; it is cleared on the last tick.
     */
    private var flagCommandRefresh = false
    private var questionDialog: Dialog? = null
    /**
     * Both branches restyle the two mode tabs, clear funList, refill it through cmdHasPermission
     * and rebuild the pager.
     */
    internal fun blueBtnStatus(isBlue: Boolean) {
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
            // For "AUTHORIZED" cars the keys come from an asynchronous BlueToothManager call.
            // Between the clear and the callback, funList stays empty and the pager is not
            // rebuilt. Other cars use the cached bluetooth list at once.
            if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") {
                showDialog()
                BlueToothManager.getOwnedSecureKeys {
                    hideDialog()
                    // A null key list leaves funList empty, but the pager is still rebuilt.
                    it?.forEach {
                        cmdHasPermission(it)
                    }
                    initViewPager(funList, false)

                }
            } else {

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
            DataManager.remoteCmdListModel?.data?.tbox?.forEach {
                cmdHasPermission(it)
            }
            initViewPager(funList, false)
        }

    }

    private fun checkPin(check: () -> Unit) {
        // When firstUsePin is set, the check callback runs instead of sending the command
        // directly.
        if (firstUsePin) {
            check()
        } else {
            sendCmd()
        }
    }

    /**
     * 刷新车辆状态
     * 每10秒请求一次，共10次
     */
    internal fun refreshStatus() {
        flagCommandRefresh = true
        // Disposing the previous subscription keeps only one poll running when refresh is
        // requested again.
        carRealTimeModelDispose?.dispose()
        // Emits 0 to 9: the first after 1 second, then one every 10 seconds, so the last comes at
        // 91 seconds. The chain is composed with bindToLifecycle.
        val observable = Observable.intervalRange(0, 10, 1, 10, TimeUnit.SECONDS)
            .compose<Long>(bindToLifecycle())
        carRealTimeModelDispose = observable
            .subscribeBy(onNext = {
                Log.w("TAG1", "yangcs refreshStatus: 1111   " + it)
                if (it >= 9) {
                    flagCommandRefresh = false
                }
                carsManageViewModel.getCarRealTimeData(DataManager.defaultCarInfoBean?.vin)
            })

    }


    private var showNewCar = false
    /**
     * Shared by initData, blueBtnStatus and the callbacks that refill it.
     */
    var funList = mutableListOf<CmdListData>()
    internal fun showNewCar(showNew: Boolean, suv: Boolean, vehicleImageRes: Int) {
        showNewCar = showNew
        if (showNewCar) {
            // The te_m7 image is shown as passed; any other resource is replaced by the SUV or
            // default picture. When showNew is false, the car image is left as it is.
            if (vehicleImageRes == R.mipmap.te_m7) {
                requireView().findViewById<ImageView>(R.id.car)
                    .setImageResource(vehicleImageRes)
            } else if (suv) {
                requireView().findViewById<ImageView>(R.id.car)
                    .setImageResource(R.mipmap.car_type_suv)
            } else {
                requireView().findViewById<ImageView>(R.id.car)
                    .setImageResource(R.mipmap.car_type_default)
            }
            requireView().findViewById<RelativeLayout>(R.id.old_car)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.new_car)?.show()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.old_car)?.show()
            requireView().findViewById<ConstraintLayout>(R.id.new_car)?.gone()
        }

    }

    companion object {
        var RealnameSwitch = true
        /**
         * Companion fields are shared by every instance; cmdAdd reads SendToCarEnable.
         */
        var SendToCarEnable = false
    }

    /**
     * Disposes all three subscriptions and dismisses the question dialog, so no poll or dialog
     * outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        stayTimeDispose?.dispose()
        retryConnectDispose?.dispose()
        carRealTimeModelDispose?.dispose()
        questionDialog?.dismiss()
    }
}
