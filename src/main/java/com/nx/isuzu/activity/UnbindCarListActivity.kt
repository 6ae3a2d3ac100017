/*
 * Lists the user's cars that may be unbound (type OWNER or APPEAL) and starts the unbind flow for
 * a tapped row. getNetData fills the view model's carsModel, from a bundled JSON file in
 * experience mode or from the server otherwise. The observer set in dataObserver filters that
 * model, hands the result to the recycler and refreshes DataManager's car cache. Tapping an unbind
 * button either opens a real-name web page or starts UnbindCarActivity for result, and a result
 * code of 12 reloads the list and posts a "getModelConfig" RxBus event.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.adapter.UnbindCarListAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class UnbindCarListActivity : BaseRecyclerActivity() {

    /**
     * Built on first use; LazyThreadSafetyMode.NONE does no locking, so this must only be reached
     * from one thread. setView hands the view model this activity.
     */
    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply { setView(this@UnbindCarListActivity) }
    }
    private lateinit var bRv: BaseRecyclerView<CarModelPageData>
    /**
     * Set from the tapped row just before startUnbindForCar runs.
     */
    private var selectedCar: CarModelPageData? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_unbind_car_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.unbind_list_header).setOnRightTextActionClickListener {
            finish()
        }
        setStatisticsId("050207P")
    }

    override fun initRecyclerView() {
        val adapter = UnbindCarListAdapter(R.layout.unbind_car_list_item, null)
        bRv = initAdapter(
            findViewById<RecyclerView>(R.id.unbind_recycler_view),
            adapter,
            findViewById<SwipeRefreshLayout>(R.id.unbind_swipe_layout),
            false,
            1
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.action_unbind_vehicle -> {
                    // Position indexes adapter data, which holds only the filtered, unbindable
                    // cars.
                    selectedCar = adapter.data[position]
                    startUnbindForCar(selectedCar)
                }
            }
        }
    }

    private fun startUnbindForCar(car: CarModelPageData?) {
        // A null car ends the flow silently.
        car ?: return
        // Eligibility is checked again here even though the list is already filtered, so a
        // non-owner row can never reach the unbind screens.
        if (!canUnbindCar(car)) {
            L.showShort(UNBIND_ELIGIBLE_TIP)
            return
        }
        if (BaseApplication.experienceMode) {
            L.showShort("请先登录，体验模式不可用")
            return
        }

        eventId(this@UnbindCarListActivity, "050201B")
        // A realNameStatus of 1 sends the user to a web page carrying the car's vin and iccid. Any
        // other value opens the unbind screen directly.
        if (car.realNameStatus == 1) {
            showCommonAlertDialog(
                null,
                "请先前往解绑电信实名认证后,可在APP上解绑车辆",
                "取消",
                "去解绑",
                onConfirm = {
                    val url =
                        "https://realname.example:20501/realcert/index.html#/desktop?brand=99&vin=${car.vin}&iccid=${car.iccid}"
                    startActivity<WebActivity>(
                        "src" to url,
                        "flag" to "appeal"
                    )
                }
            )
        } else {
            // Request code 10 is passed, but onActivityResult looks only at the result code.
            startActivityForResult<UnbindCarActivity>(
                10,
                "bindId" to car.relationId,
                "vin" to car.vin
            )
        }
    }

    override fun getNetData() {
        if (BaseApplication.experienceMode) {
            carsManageViewModel.carsModel.value = JsonUtils.parseObject(
                JsonUtils.getJson(
                    "experiencedata/carmodel.json",
                    this
                ), CarsModel::class.java
            )
        } else {
            // Without login info an empty hash is sent. Page 1 with size 100 means any cars past
            // the first 100 are not shown.
            val hash = DataManager.loginInfoBean?.data?.hash ?: ""
            carsManageViewModel.getUserCars(hash, 1, 100)
        }

    }

    override fun dataObserver() {
        carsManageViewModel.carsModel.observe(this, Observer {
            // A null model or missing page data becomes an empty list, which clears the recycler.
            val carPageList = it?.data?.pageData ?: emptyList()
            val unbindList = carPageList.filter { canUnbindCar(it) }
            bRv.setData(unbindList)
            // DataManager receives the full, unfiltered model, not unbindList.
            DataManager.updateCurrentCars(it)
            bRv.hideProgress()
        })
    }

    private fun canUnbindCar(car: CarModelPageData?): Boolean {
        // A null car has a null type and so returns false.
        return car?.type == OWNER_TYPE || car?.type == APPEAL_TYPE
    }

    override fun bindEvent() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any activity returning 12 triggers a reload of the car list and the RxBus post.
        if (resultCode == 12) {
            val hash = DataManager.loginInfoBean?.data?.hash ?: ""
            carsManageViewModel.getUserCars(hash, 1, 100)
            RxBus.getDefault().post(0, "getModelConfig")
        }
    }

    companion object {
        private const val OWNER_TYPE = "OWNER"
        private const val APPEAL_TYPE = "APPEAL"
        private const val UNBIND_ELIGIBLE_TIP = "仅车主或申诉车辆可解绑"
    }
}
