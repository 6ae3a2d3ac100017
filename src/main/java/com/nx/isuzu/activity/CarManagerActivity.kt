/*
 * Shows the signed-in user's bound vehicles in a refreshable list, and routes taps on each row to
 * plate editing, default-car selection, real-name certification, authorization or appeal screens.
 * Data flows one way. getNetData, onResume and onActivityResult either ask CarsManageViewModel for
 * the user's cars or, in experience mode, parse a bundled JSON file into its carsModel LiveData.
 * The carsModel observer then fills the list, syncs DataManager's current car and fetches its ble
 * info. The row click handler stores the tapped row in carModelPageData and choosePosition, and
 * later callbacks read that shared state, so they depend on a row having been tapped first.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import cn.com.welsavo.aifengxing.extensions.eventId

import com.blankj.rxbus.RxBus
import com.nx.isuzu.IApplication
import com.nx.isuzu.R
import com.nx.isuzu.adapter.CarManagerActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.fragment.main.FirstFragment
import com.nx.isuzu.utils.BluetoothFeatureEntryNavigator
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RealnameHelper
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

import kotlinx.android.synthetic.main.car_manager_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CarManagerActivity : BaseRecyclerActivity() {
    /**
     * List wrapper returned by initAdapter in initRecyclerView; the observers in dataObserver call
     * setData and hideProgress on it, so it has to be assigned before they fire.
     */
    private lateinit var bRv: BaseRecyclerView<CarModelPageData>


    /**
     * Last list response; it stays null until the first carsModel emission, and onResume uses that
     * to skip reloading until then.
     */
    private var carModel: CarsModel? = null

    /**
     * Row most recently tapped; the status-strip, real-name URL and plate-editing flows read it
     * after the click handler sets it.
     */
    private var carModelPageData: CarModelPageData ?= null

    /**
     * Index of that row, used by the cancel-appeal observer to remove it from the adapter.
     */
    private var choosePosition = 0

    /**
     * Created on first use from the UI thread, hence no synchronization; setView attaches this
     * activity to the view model.
     */
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            setView(this@CarManagerActivity)
        }
    }

    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply {
            setView(this@CarManagerActivity)
        }
    }

    /**
     * Sets the refresh flag of whichever main tab is named by the flag extra; an absent or unknown
     * flag sets neither.
     */
    override fun initData(savedInstanceState: Bundle?) {
        when(intent.getStringExtra("flag")){
            "FirstFragment" ->{
                IApplication.firstFragmentRefresh = true
            }
            "SecondFragment" ->{
                IApplication.secondFragmentRefresh = true
            }
        }

        applyLightPageStatusBar()

        header_view.setOnBackActionClickListener {
            handleBackNavigation()
        }

        // renderVehicleState sets this right text to null when the list is empty, and shows it
        // only while vehicles exist.
        header_view.setOnRightTextActionClickListener {
            startActivity<UnbindCarListActivity>()
        }

        bottom_button_bar.primaryButtonView.text = "添加车辆"

        setStatisticsId("0502P")

    }

    override fun initRecyclerView() {
        val baseAdapter = CarManagerActivityAdapter(R.layout.car_manager_view_item, null)

        // Loading more is off, and every fetch asks for page 1 with size 100, so the list holds
        // that single page.
        bRv = initAdapter(recycler_view, baseAdapter, swipeLayout,isNeedMore = false,type = 1)

        baseAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {


            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // The row is saved before dispatching on the view id, so handleStatusStripClick
                // and buildRealNameUrl act on this row.
                carModelPageData = baseAdapter.getData()[position] as CarModelPageData
                choosePosition = position
                L.i(PrefUtils.gson.toJson(carModelPageData))
                when (view!!.id) {
                    R.id.license_plate_row -> {
                        if (BaseApplication.experienceMode) {
                            L.showShort("请先登录，体验模式不可用")
                            return
                        }
                        // Rows of type AUTHORIZED are ignored here; other rows open plate editing
                        // with request code 10, and onActivityResult reloads the list on result
                        // codes 11 or 12.
                        if (carModelPageData?.type != "AUTHORIZED") {
                            startActivityForResult<CarNumberViewActivity>(
                                10, "data" to carModelPageData
                            )
                        }
                    }
                    R.id.default_car_badge -> {
                        // Only a car whose isDefault is the text false triggers the call; the
                        // defaultCarBaseModel observer hides the dialog and reloads the list.
                        if (carModelPageData?.isDefault == "false") {
                            showDialog()
                            carsManageViewModel.setDefaultCar(ToJsonFactory.toJson(hashMapOf("hash" to DataManager.loginInfoBean?.data?.hash, "vehicleId" to carModelPageData?.vehicleId)))
                        }

                    }
                    R.id.action_real_name -> {
                        startRealNamePage()
                    }
                    R.id.action_authorization -> {
                        // resolveVehicleEntryTarget turns the tapped row into the target handed to
                        // the authorization entry.
                        BluetoothFeatureEntryNavigator.openAuthorizeEntry(
                            this@CarManagerActivity,
                            BluetoothFeatureHelper.resolveVehicleEntryTarget(carModelPageData)
                        )
                    }
                    R.id.vehicle_status_strip -> {
                        handleStatusStripClick()
                    }
                }
            }



        })
    }

    override fun bindEvent() {
        bottom_button_bar.primaryButtonView.setOnClickListener {
            eventId("050206B")
            if (!BaseApplication.experienceMode) {
                startActivity<AddCarActivity>()
            } else {
                L.showShort("请先登录，体验模式不可用")
            }
        }
    }

    /**
     * When pushFlag is 1, the user goes to login if DataManager holds no login info, or to the
     * main tabs otherwise, before this screen finishes; any other value just finishes.
     */
    private fun handleBackNavigation() {
        if (intent.getStringExtra("pushFlag") == "1") {
            if (DataManager.loginInfoBean == null) {
                PrefUtils.put("IS_OUT", false)
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                startActivity(Intent(this, MainTabActivity::class.java))
            }
            finish()
        } else {
            finish()
        }
    }

    private fun startRealNamePage() {
        // The web page opens only while FirstFragment.realnameSwitch is on; otherwise the offline
        // dialog is shown instead.
        if (FirstFragment.realnameSwitch) {
            startActivity<WebActivity>(
                "src" to buildRealNameUrl(),
                "flag" to "appeal"
            )
        } else {
            RealnameHelper.showOfflineDialog(context)
        }
    }

    private fun buildRealNameUrl(): String {
        // A missing vin or iccid becomes an empty query value rather than the text null; for
        // example, a row with a vin but no iccid yields a URL ending in iccid=.
        val vin = carModelPageData?.vin ?: ""
        val iccid = carModelPageData?.iccid
        return "https://realname.example:20501/realcert/index.html#/desktop?brand=99&vin=${vin}&iccid=${iccid ?: ""}"
    }

    private fun handleStatusStripClick() {
        // Branches are tested in order and the first match wins. For example, an APPEAL row with
        // status SUCCEED and realNameStatus 0 fails the first three, then fails the -1 test, so
        // the tap does nothing.
        when {
            carModelPageData?.type == "APPEAL"
                    && carModelPageData?.status == "DOING" -> {
                startActivity<AppealCarActivity>(
                    "relationId" to carModelPageData?.relationId,
                    "vehicleId" to carModelPageData?.vehicleId
                )
            }

            carModelPageData?.type == "APPEAL"
                    && carModelPageData?.status == "FAILED" -> {
                eventId("050203B")
                startActivity<AppealCarActivity>(
                    "vehicleId" to carModelPageData?.vehicleId,
                    "appealType" to carModelPageData?.appealTypel
                )
            }

            carModelPageData?.type == "APPEAL"
                    && carModelPageData?.status == "SUCCEED"
                    && carModelPageData?.realNameStatus == 1 -> {
                eventId("050202B")
                showDialog()
                // The answer arrives in the checkVinModel2 observer, which hides the dialog and
                // picks the next screen.
                addCarViewModel.checkVinInfo2(
                    carModelPageData?.vin,
                    DataManager.loginInfoBean?.data?.hash
                )
            }

            carModelPageData?.realNameStatus == -1 -> {
                startRealNamePage()
            }
        }
    }

    override fun dataObserver() {
        // Handles both network responses and the bundled experience JSON, since both paths write
        // carsModel.
        carsManageViewModel.carsModel.observe(this, Observer {
            carModel = it
            val pageData = it?.data?.pageData ?: emptyList()
            // A null response or null data becomes an empty list, which leads to the empty state
            // below.
            bRv.setData(pageData as MutableList<CarModelPageData>?)
            // If the current car has neither a vin nor a vehicleId, any held ble info is cleared
            // instead of requested.
            val currentCar = DataManager.updateCurrentCars(it)
            if (currentCar?.vin.isNullOrBlank() && currentCar?.vehicleId.isNullOrBlank()) {
                DataManager.bleInfo = null
            } else {
                carsManageViewModel.getByVehicle(currentCar?.vin, currentCar?.vehicleId)
            }


            bRv.hideProgress()
            renderVehicleState(pageData.isNotEmpty())
        })



        carsManageViewModel.bleBeanModel.observe(this@CarManagerActivity, Observer {
            DataManager.bleInfo = it
            // Full refresh, so every row redraws with the ble info now held in DataManager.
            bRv.adapter?.notifyDataSetChanged()
        })

        carsManageViewModel.defaultCarBaseModel.observe(this@CarManagerActivity, Observer {
            hideDialog()
            carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash?:"",1,100)
            // After the default changes, notifies RxBus subscribers of the getModelConfig tag.
            RxBus.getDefault().post(0, "getModelConfig")
        })

        carsManageViewModel.unBindCarBaseModel.observe(this@CarManagerActivity, Observer {
            hideDialog()
            carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash?:"",1,100)
        })

        addCarViewModel.cancelAppealCarModel.observe(this@CarManagerActivity, Observer {
            hideDialog()
            // Removes the row at the index saved at click time, not a freshly looked-up position.
            bRv.adapter?.remove(choosePosition)
        })

        addCarViewModel.checkVinModel2.observe(this@CarManagerActivity, Observer {
            hideDialog()
            val data = it?.data
            // Code 000000 opens the personal or enterprise add-car screen, chosen by
            // ownerInfo.type, with the vehicle and owner details prefilled; an unknown owner type
            // opens nothing. Code 000001 opens this screen again, and code 000002 opens the
            // personal add-car screen with only the model name and vin.
            when (it?.code) {
                "000000" -> {
                    when(it?.data?.ownerInfo?.type){
                        "PERSONAL" ->{
                            startActivity<AddCarPersonalEActivity>("modelName" to data?.vehicleInfo?.seriesName,
                                "vin" to data?.vehicleInfo?.vin,
                                "name" to data?.ownerInfo?.name,
                                "vehicleId" to data?.vehicleInfo?.id,
                                "appealType" to data?.appealTypel,
                                "iccid" to data?.vehicleInfo?.iccid,
                                "isFromAppealSucceed" to true)
                        }
                        "ENTERPRISE" ->{
                            startActivity<AddCarCompanyActivity>("modelName" to data?.vehicleInfo?.seriesName,
                                "vin" to data?.vehicleInfo?.vin,
                                "name" to data?.ownerInfo?.name,
                                "vehicleId" to data?.vehicleInfo?.id,
                                "appealType" to data?.appealTypel,
                                "iccid" to data?.vehicleInfo?.iccid,
                                "isFromAppealSucceed" to true)
                        }
                    }

                }

                "000001" -> {
                    startActivity<CarManagerActivity>()
                }

                "000002" -> {
                    startActivity<AddCarPersonalActivity>("modelName" to data?.vehicleInfo?.seriesName,
                        "vin" to data?.vehicleInfo?.vin,
                        "isFromAppealSucceed" to true)
                }

                // the following codes are not acted on here
                "160001" -> {

                }

                "160301" -> {

                }

                "160501" -> {

                }

                "160503" -> {

                }
            }
        })
    }

    /**
     * Toggles between the list and the empty state. For example, false gives a white page, hides
     * swipeLayout, shows no_vehicle_content, clears the unbind text and hides the retry view.
     */
    private fun renderVehicleState(hasVehicles: Boolean) {
        val pageBackground = if (hasVehicles) Color.parseColor("#F6F7F8") else Color.WHITE
        car_manager_root.setBackgroundColor(pageBackground)

        swipeLayout.visibility = if (hasVehicles) View.VISIBLE else View.GONE
        no_vehicle_content.visibility = if (hasVehicles) View.GONE else View.VISIBLE
        header_view.setRightText(if (hasVehicles) "解绑" else null)
        bottom_button_bar.setBackgroundColor(pageBackground)
        if (!hasVehicles) {
            hideRetryView()
        }
    }

    /**
     * In experience mode no request is made: the bundled file is set directly as the LiveData
     * value, so the same observer renders it.
     */
    override fun getNetData() {
        if (BaseApplication.experienceMode) {
            carsManageViewModel.carsModel.value = JsonUtils.parseObject(
                JsonUtils.getJson("experiencedata/carmodel.json", this),
                CarsModel::class.java
            )
        } else {
            carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash ?:"",1,100)
        }
    }

    override fun hideDialog() {
        super.hideDialog()
        // Also stops the list's progress indicator whenever a dialog-backed request finishes.
        bRv?.hideProgress()
    }

    override fun getLayoutId(): Int {
        return R.layout.car_manager_list
    }

    /**
     * The back key reuses the header's back logic, so screens opened with pushFlag 1 redirect the
     * same way.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result codes reload the full list; the request code is not checked, and any other
        // result code changes nothing.
        when (resultCode) {
            11 -> {
                carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash ?:"",1,100)
            }
            12 -> {
                carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash ?:"",1,100)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until the first response has set carModel; after that, each resume reloads the
        // list so changes made on other screens show up.
        if (carModel != null) {
            if (BaseApplication.experienceMode) {
                carsManageViewModel.carsModel.value = JsonUtils.parseObject(
                    JsonUtils.getJson("experiencedata/carmodel.json", this),
                    CarsModel::class.java
                )
            } else {
                carsManageViewModel.getUserCars(DataManager.loginInfoBean?.data?.hash ?:"",1,100)
            }
        }
    }
}
