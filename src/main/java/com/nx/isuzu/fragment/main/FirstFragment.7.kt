package com.nx.isuzu.fragment.main

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.com.welsavo.aifengxing.extensions.eventId
import com.quariria.key.QuaririaSecureKeyManager
import com.nx.isuzu.IApplication
import com.nx.isuzu.R
import com.nx.isuzu.activity.BluetoothActiveActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.setFirstUsePin
import com.nx.isuzu.adapter.CarsListActivityAdapter
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.VpSwipeRefreshLayout
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarsModel

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.support.v4.startActivity

class FirstFragment : BaseLazyFragment(){

    var forceActiveL = false

    var carLoadAnimator: AnimationDrawable? = null
    private var flagCommandRefresh: Boolean = false
    var carRealTimeModelDispose: Disposable? = null
    var blueadapter: BluetoothAdapter? = null

    private lateinit var baseAdapter: CarsListActivityAdapter
    companion object {

        /**
         * 是否可以 点击按钮发送命令,数据刷新后没有点击按钮情况下不能直接发送命令
         */
        private var SendToCarEnable = false
    }


    override fun getNetData() {
        // Experience mode fills the cars model from the bundled JSON and makes no network call.
        // Sending stays disabled until a button is pressed again.
        if (BaseApplication.experienceMode) {
            hideProgress()
            carsManageViewModel.carsModel.value = JsonUtils.parseObject<CarsModel>(JsonUtils.getJson("experiencedata/carmodel.json", activity), CarsModel::class.java)
            SendToCarEnable = false

        } else {

            // The loading animation runs only on the first load: a missing or empty
            // "isFirstInFFragment" value counts as first, and storing "1" means every later load
            // hides the progress overlay instead.
            val st = PrefUtils.get("isFirstInFFragment", "") as String?
            if (st == null || st.isEmpty()) {
                view!!.findViewById<RelativeLayout>(R.id.progress).show()
                view!!.findViewById<ImageView>(R.id.car_load).setBackgroundResource(R.drawable.car_load)
                carLoadAnimator = view!!.findViewById<ImageView>(R.id.car_load).background as AnimationDrawable
                carLoadAnimator?.isOneShot = false
                carLoadAnimator?.start()
                PrefUtils.put("isFirstInFFragment", "1")
            } else {
                view!!.findViewById<RelativeLayout>(R.id.progress).gone()
            }
            if (NetWorkUtils.hasNetwork(context)) {
                infoCenterViewModel.getReadCount(DataManager.getLoginInfoBean()?.data?.hash)
                L.i("yangcs get message unread 1111")
                // Page 1 with size 10000 requests the whole car list in one page.
                carsManageViewModel.getUserCars(DataManager.getLoginInfoBean()?.data?.hash ?: "", 1, 10000)
            } else {
                // Offline there is no request to end the spinner, so hideProgress is called here.
                // The travel view stays hidden for an AUTHORIZED default car.
                view!!.findViewById<RelativeLayout>(R.id.travel).visibility = if (DataManager.getDefaultCarInfoBean()?.type == "AUTHORIZED") View.GONE else View.VISIBLE
           hideProgress()

            }
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

    override fun onResumeLazy() {
        super.onResumeLazy()
        if (IApplication.firstFragmentRefresh) {
                L.i("firstFragmentRefresh")
            refresh()
            // Both refresh flags are cleared after one refresh, so resuming again does not reload.
            IApplication.firstFragmentRefresh = false
            IApplication.secondFragmentRefresh = false
        }
    }


    /**
     * 切换车辆列表显示
     */
    private fun initListPopupIfNeed() {
        if (view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view).visibility == View.GONE) {
            val carsList = ArrayList<CarModelPageData>()
            // fromIterable emits synchronously here, so carsList is complete before the size
            // check. Cars with a null or empty vin are skipped.
            Observable.fromIterable(DataManager.getAllCarsInfoBean()?.data?.pageData)
                    .filter {
                        !(it.vin?.isEmpty() ?: true)
                    }.subscribe {
                        carsList.add(it)
                    }
            // The switch list is shown only when more than one car can be chosen.
            if (carsList.size > 1) {
                baseAdapter.setNewData(carsList)
                view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view).show()
            }
        } else {
            view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view).gone()
        }
    }

    private fun initRefreshLayout(mSwipeRefreshLayout: SwipeRefreshLayout) {
        mSwipeRefreshLayout.isRefreshing = true
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark)
        mSwipeRefreshLayout.setOnRefreshListener {
            // The old real-time subscription is disposed before reloading so it does not run
            // alongside the new load.
            flagCommandRefresh = false
            carRealTimeModelDispose?.dispose()
            refresh()
        }
    }

    private fun refresh() {
        eventId(this, "0307B")
        view!!.findViewById<VpSwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        // This clears a forced activation left over from an earlier flow, so a later result 101
        // does not start activation.
        forceActiveL = false
        getNetData()
   }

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
     * This branches on resultCode first. requestCode only matters within the 101 and 11 branches.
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
                setFirstUsePin(false)
                if (requestCode == 15) {
                    // An empty vin is passed when there is no default car. Status 0 only updates
                    // the button, while any other status starts forced activation.
                    if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.getDefaultCarInfoBean()?.vin
                                    ?: "") == 0) {
                        blueBtnStatus(true)
                    } else {
                        // Forced activation needs the stored BLE info, so without it the user only
                        // sees a toast.
                        if (DataManager.getBleInfo()?.data == null) {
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
                BlueToothManager.enableDigitalKey {
                    hideDialog()
                    if (it) {
                        L.showShort("激活成功")
                        if (blueadapter?.isEnabled == true){
                            // After activation succeeds, the SDK starts only if the adapter is on
                            // and the status is 1. activeBle runs whenever activation succeeds.
                            if (QuaririaSecureKeyManager.getVehicleConnectionStatus(DataManager.getDefaultCarInfoBean()?.vin ?: "") == 1) {
                                forceActiveL = true
                                initSDK()
                            }
                        }
                        carsManageViewModel.activeBle(DataManager.getBleInfo()?.data?.sn, DataManager.getUserInfoBean()?.data?.hash, DataManager.getDefaultCarInfoBean()?.vin)
                    }
                }
            }
        }
    }

    fun showNoCarDialog(titleMessage: String) {

        showCommonAlertDialog(titleMessage, "APP暂不支持非车联网车辆,请重新选择默认车辆") {
            startActivity<CarManagerActivity>("flag" to "FirstFragment")
        }

    }
}
