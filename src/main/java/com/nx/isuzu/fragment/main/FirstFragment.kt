package com.nx.isuzu.fragment.main

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.adapter.CarsListActivityAdapter
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.widget.MyItemDecoration
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.nx.kv.commonextensions.gone
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.viewModel.RemoteViewModel
import com.nx.kv.thirdpartyutils.magicindicator.FragmentContainerHelper
import io.reactivex.disposables.Disposable
import java.util.ArrayList

class FirstFragment : BaseLazyFragment() {
    companion object {
        /**
         * Companion fields are shared by every FirstFragment instance and last beyond any one of
         * them.
         */
        var SendToCarEnable = false
        var RealnameSwitch = true
    }

    private val NO_DATA = "--"
    private lateinit var baseAdapter: CarsListActivityAdapter
    private lateinit var bRv: BaseRecyclerView<CarModelPageData>


    /**
     * Lazy without locking assumes first access on the main thread; the instance is scoped to this
     * fragment, and setView runs once, on first access.
     */
    val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also {
            it.setView(this)
        }
    }
    //初始化RemoteViewModel
    private val remoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RemoteViewModel::class.java).also {
            it.setView(this)
        }
    }
    private val infoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).also {
            it.setView(this)
        }
    }
    private val saveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).also {
            it.setView(this)
        }
    }

    private val mFragmentContainerHelper = FragmentContainerHelper()
    var type: String = ""
    var blueadapter: BluetoothAdapter? = null
    var forceActiveL  = false

    var airList: List<CmdListData> = ArrayList()
    var funList: List<CmdListData> = ArrayList()
    var acIndicatorImages: List<View> = ArrayList()
    var funcIndicatorImages: List<View> = ArrayList()
    //车控指令部分通用参数
    var blueSafeCode = false
    var blueCmd = false
    var cmdType: Int = 0
    var doorOpen = false
    var tireWarn = false

    var stayTimeDispose: Disposable? = null
    var retryConnectDispose: Disposable? = null
    var carRealTimeModelDispose: Disposable? = null
    var showNewCar = true

    private lateinit var carLoadAnimator: AnimationDrawable
    private lateinit var tempDialog: QMUITipDialog
    private var mStop = false
    private var flagCommandRefresh = false

    private var satisfactionNum = 0
    private var infoNum = 0



    override fun initRecyclerView() {
        baseAdapter = CarsListActivityAdapter(R.layout.home_car_view_item, null)
        bRv = initAdapter(
            view!!.findViewById<RecyclerView>(R.id.top_recycler_view),
            baseAdapter, null, false, 1
        )

        val divider = MyItemDecoration(activity, 1)
        val drawable = this.resources.getDrawable(R.drawable.home_recycler_divider)
        divider.setDrawable(drawable)
        view!!.findViewById<RecyclerView>(R.id.top_recycler_view).addItemDecoration(divider)

        // The lambda's view parameter shadows the fragment's view, so the hidden layout is looked
        // up through this.view.
        baseAdapter.setOnItemClickListener { parent, view, position ->
            gone(this.view!!.findViewById<QMUIRoundLinearLayout>(R.id.l_recycler_view))

            // getItem is cast to a nullable type; a null item still sends the request, with a null
            // vehicleId.
            val defaultCar = bRv.adapter?.getItem(position) as CarModelPageData?

            showDialog()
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

    override fun initData(savedInstanceState: Bundle?) {

        // Each subscription is registered against this fragment, so another fragment can show or
        // hide this dialog by posting the tag.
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
        RxBus.getDefault().subscribe(this, "BlueOpen", object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) {
                // The permission request starts only once Bluetooth info has loaded; otherwise a
                // short message asks the user to try later.
                if (DataManager.bleInfo?.data != null){
                    showDialog()
                    // Set before requesting permission so the code that follows the grant can read
                    // it.
                    forceActiveL = true
                    L.i("=== requestPremission 01")
                    requestBlueToothPremission()
                }else{
                    L.showShort("暂未获取到蓝牙信息,请稍后再试")
                }
            }
        })
        // Selects page 0 without a smooth transition.
        mFragmentContainerHelper.handlePageSelected(0, false)
        // Runs after the fragment's view exists, since initRecyclerView reads view with a non-null
        // assertion.
        initRecyclerView()
    }
}
