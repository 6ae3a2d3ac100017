/*
 * Runs the vehicle home screen. It loads the user's vehicles, binds the default one, and switches
 * between a loading page, a no-vehicle page and the vehicle content. CarHomeUiBinder does the
 * display work, CarLocationController handles the map and location, and CarRemoteController
 * handles remote and Bluetooth control and calls back into this fragment. Requests go through four
 * view models; their LiveData observers store results in DataManager and pass them on to the
 * controllers, and most observers do nothing while hasVehicle is false. Lifecycle and hidden-state
 * changes re-register the key SDK command listener, pair map resume and pause calls, toggle the
 * loading animation and re-request data behind time-based debounces.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.config.QuaririaSdkConfig
import com.nx.isuzu.activity.AddCarActivity
import com.nx.isuzu.activity.AirSeatActivity
import com.nx.isuzu.activity.ControlTabListActivity
import com.nx.isuzu.activity.H5Activity
import com.nx.isuzu.activity.H5HeaderAction
import com.nx.isuzu.activity.H5PageConfig
import com.nx.isuzu.activity.JourneyManagerActivity
import com.nx.isuzu.activity.JourneyReportActivity
import com.nx.isuzu.activity.UserBookActivity
import com.nx.isuzu.activity.VehicleFeedbackActivity
import com.nx.isuzu.activity.VehicleLocationMapActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.model.PhotoListModel
import com.nx.isuzu.model.PhotoListPageData
import com.nx.isuzu.utils.BluetoothDigitalKeyStateResolver
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.PermissionHelper
import com.nx.isuzu.utils.TrafficMallUrls
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonNewCarCarouselView
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.remote.viewModel.RemoteViewModel
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.FragmentEvent
import java.lang.ref.WeakReference
import kotlin.math.max
import org.jetbrains.anko.support.v4.startActivity
import com.nx.isuzu.R

/**
 * Passed to CarRemoteController as its callbacks when remoteController is built.
 */
class CarFragment : BaseLazyFragment(), CarRemoteController.Callbacks {

    /**
     * Each view model is scoped to this fragment and is given the fragment through setView on
     * first access.
     */
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            setView(this@CarFragment)
        }
    }

    private val remoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RemoteViewModel::class.java).apply {
            setView(this@CarFragment)
        }
    }

    private val saveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).apply {
            setView(this@CarFragment)
        }
    }

    private val bannerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(ThirdFragmentViewModel::class.java).apply {
            setView(this@CarFragment)
        }
    }

    /**
     * Controllers are built lazily from the view's car_home_root. requireView() throws when no
     * view exists, so first access must come after the view is created.
     */
    private val uiBinder by lazy(LazyThreadSafetyMode.NONE) {
        CarHomeUiBinder(requireView().findViewById<FrameLayout>(R.id.car_home_root), resources)
    }

    private val headerController by lazy(LazyThreadSafetyMode.NONE) {
        CarHeaderController(this, requireView().findViewById<FrameLayout>(R.id.car_home_root))
    }

    private val locationController by lazy(LazyThreadSafetyMode.NONE) {
        CarLocationController(this, requireView().findViewById<FrameLayout>(R.id.car_home_root), uiBinder)
    }

    /**
     * Built on first use in initData, where its listeners are handed to QuaririaSecureKeyManager.
     * The same instance then receives every later lifecycle call.
     */
    private val remoteController by lazy(LazyThreadSafetyMode.NONE) {
        CarRemoteController(
            fragment = this,
            rootView = requireView().findViewById<FrameLayout>(R.id.car_home_root),
            uiBinder = uiBinder,
            carsManageViewModel = carsManageViewModel,
            remoteViewModel = remoteViewModel,
            saveCodeViewModel = saveCodeViewModel,
            callbacks = this
        )
    }

    /**
     * True only between a bindVehicle with a non-empty VIN and the next clearVehicleData. Most
     * observers and onActivityResult return early while it is false, so responses arriving after
     * the vehicle is cleared do not repaint it.
     */
    private var hasVehicle = false
    /**
     * Set once bindVehicle or clearVehicleData has run. Until then, hideProgress and
     * experience-mode refreshes bind the cached DataManager default car.
     */
    private var vehicleStateResolved = false
    /**
     * Held from initData until activateVehicleFeatures passes it to initMap, then dropped so the
     * saved map state is applied only once.
     */
    private var mapSavedInstanceState: Bundle? = null
    /**
     * Frame animation taken from vehicle_loading_image's background. It is nulled in onDestroyView
     * together with the view it belongs to.
     */
    private var vehicleLoadingAnimator: AnimationDrawable? = null

    override fun initData(savedInstanceState: Bundle?) {
        // The loading page stays up until a vehicle-list result, or hideProgress, decides between
        // vehicle content and the no-vehicle page.
        showVehicleLoading()
        QuaririaSdkConfig.setSupportAutoPair(true)
        QuaririaSdkConfig.setSupportDebug(false)
        // Reading the three lazy view models here creates them, and also publishes them for the
        // companion getters.
        bindSharedViewModels(carsManageViewModel, remoteViewModel, saveCodeViewModel)
        QuaririaSecureKeyManager.setVehicleConnectListener(remoteController.getVehicleConnectListener())
        QuaririaSecureKeyManager.setVehicleCommandListener(remoteController.getVehicleCommandListener())
        headerController.setup { statusVisibility ->
            uiBinder.updateControlStatusVisibility(statusVisibility)
        }
        headerController.applyStatusBarInset()
        // Kept rather than used now, because the map is only initialised once a vehicle is bound.
        mapSavedInstanceState = savedInstanceState
        uiBinder.bindStaticContent()
        // The banner stays hidden until renderBanner receives at least one item with a path.
        requireView().findViewById<CommonNewCarCarouselView>(R.id.new_car_banner).visibility = View.GONE
        bindCarFunctions()
    }

    override fun bindEvent() {
        requireView().findViewById<LinearLayout>(R.id.car_control_status).setOnClickListener {
            openActivity(ControlTabListActivity::class.java)
        }
        // The map preview, its overlay, the location card, the location text and the navigation
        // icon all open the same location page.
        requireView().findViewById<FrameLayout>(R.id.map_preview).setOnClickListener {
            openVehicleLocationPage()
        }
        requireView().findViewById<View>(R.id.map_preview_overlay).setOnClickListener {
            openVehicleLocationPage()
        }
        requireView().findViewById<FrameLayout>(R.id.location_card).setOnClickListener {
            openVehicleLocationPage()
        }
        requireView().findViewById<TextView>(R.id.tv_vehicle_location).setOnClickListener {
            openVehicleLocationPage()
        }
        requireView().findViewById<TextView>(R.id.action_map_find_car).setOnClickListener {
            remoteController.onMapFindCarClick()
        }
        requireView().findViewById<View>(R.id.control_mode_remote_area).setOnClickListener {
            remoteController.onControlModeSelected(false)
        }
        requireView().findViewById<View>(R.id.control_mode_bluetooth_area).setOnClickListener {
            remoteController.onControlModeSelected(true)
        }
        requireView().findViewById<ImageView>(R.id.img_navigation).setOnClickListener {
            openVehicleLocationPage()
        }
        requireView().findViewById<View>(R.id.entry_user_manual).setOnClickListener {
            openActivity(UserBookActivity::class.java)
        }
        requireView().findViewById<View>(R.id.entry_vehicle_feedback).setOnClickListener {
            openActivity(VehicleFeedbackActivity::class.java)
        }
        // Both service actions are looked up inside the entry_service_expert subtree, not the
        // whole view.
        requireView()
            .findViewById<View>(R.id.entry_service_expert)
            .findViewById<View>(R.id.action_message_service)
            .setOnClickListener {
                remoteController.openCustomerService()
            }
        requireView()
            .findViewById<View>(R.id.entry_service_expert)
            .findViewById<View>(R.id.action_call_service)
            .setOnClickListener {
                remoteController.callServiceExpert()
            }
        requireView().findViewById<CommonNewCarCarouselView>(R.id.new_car_banner).setOnItemClickListener { position ->
            val item = bannerItems.getOrNull(position) ?: return@setOnItemClickListener
            val link = item.link
            if (link.isNullOrEmpty()) return@setOnItemClickListener
            eventId("0601B")
            startActivity<WebActivity>("title" to "", "src" to link)
            bannerViewModel.doInLoop(item.id)
        }
        requireView().findViewById<View>(R.id.temperature_status_card).setOnClickListener {
            openActivity(AirSeatActivity::class.java)
        }
        requireView().findViewById<CommonBottomButtonBarView>(R.id.no_vehicle_bottom_button_bar)
            .getPrimaryButtonView().setText("添加车辆")
        requireView().findViewById<CommonBottomButtonBarView>(R.id.no_vehicle_bottom_button_bar)
            .getPrimaryButtonView().setOnClickListener {
                // In experience mode this only shows a toast; adding a vehicle needs a real login.
                if (BaseApplication.experienceMode) {
                    L.showShort("请先登录，体验模式不可用")
                } else {
                    eventId("0201B")
                    openActivity(AddCarActivity::class.java)
                }
            }
        initRefreshLayout()
    }

    private fun bindCarFunctions() {
        // Function tiles are addressed by string keys. The Bluetooth prompt and the bluetooth_key
        // tile share the same handler.
        uiBinder.setBluetoothPromptClickListener(View.OnClickListener {
            remoteController.onBluetoothEntryClick()
        })
        uiBinder.setFunctionClickListener("bluetooth_key", View.OnClickListener {
            remoteController.onBluetoothEntryClick()
        })
        uiBinder.setFunctionClickListener("vehicle_health", View.OnClickListener {
            openActivity(ControlTabListActivity::class.java)
        })
        uiBinder.setFunctionClickListener("trip_manager", View.OnClickListener {
            openActivity(JourneyManagerActivity::class.java)
        })
        uiBinder.setFunctionClickListener("trip_report", View.OnClickListener {
            openActivity(JourneyReportActivity::class.java)
        })
        uiBinder.setFunctionClickListener("authorize", View.OnClickListener {
            remoteController.onAuthorizeEntryClick()
        })
        uiBinder.setFunctionClickListener("data_mall", View.OnClickListener {
            openTrafficMall()
        })
    }

    private fun openTrafficMall() {
        // Opens the mall page with an order-management action in the header and with the vehicle
        // online status included.
        val config = H5PageConfig(
            url = TrafficMallUrls.index,
            title = "流量商城",
            headerRightAction = H5HeaderAction(
                iconRes = R.mipmap.profile_icon,
                title = "订单管理",
                url = TrafficMallUrls.orders
            ),
            includeVehicleOnlineStatus = true,
            pageKey = "traffic_mall"
        )
        startActivity(H5Activity.createIntent(requireContext(), config))
    }

    private fun openVehicleLocationPage() {
        openActivity(VehicleLocationMapActivity::class.java)
    }

    override fun dataObserver() {
        // Observers use this fragment as lifecycle owner, so LiveData only delivers to them while
        // the fragment is at least started.
        bannerViewModel.photoListModel.observe(this, Observer {
            renderBanner(it?.data?.pageData)
        })
        bannerViewModel.mallConfigModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            // The data-mall tile shows only when display is exactly true; null data hides it.
            uiBinder.bindDataMallState(it?.data?.display == true)
        })
        carsManageViewModel.carsModel.observe(this, Observer {
            // The in-flight flag is cleared first so the next refreshCarHomeData can request
            // again. DataManager then picks the default car to bind.
            vehicleListRequestInFlight = false
            bindVehicleList(it)
        })
        carsManageViewModel.carRealTimeModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            // Ignore real-time data that belongs to a vehicle other than the default one.
            val modelVin = it?.data?.deviceId
            // A blank deviceId is accepted. Otherwise the match ignores case, so a deviceId of
            // abc123 matches a default VIN of ABC123.
            if (!modelVin.isNullOrBlank() && !modelVin.equals(DataManager.defaultCarInfoBean?.vin, ignoreCase = true)) {
                return@Observer
            }
            DataManager.carRealTimeBean = it?.data
            uiBinder.bindVehicleStatus(DataManager.carRealTimeBean)
            // The journey switch is re-requested on normal updates but skipped when this update
            // ends a pull refresh.
            if (!isPullRefresh) {
                carsManageViewModel.getCarJourneySwitch(
                    it?.data?.energyType,
                    DataManager.defaultCarInfoBean?.vin
                )
            }
            remoteController.onVehicleStatusChanged()
            locationController.bindVehicleLocation()
            // Any accepted real-time result ends the pull-to-refresh spinner.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            isPullRefresh = false
        })
        carsManageViewModel.journeySwitchLiveData.observe(this, Observer {
            if (!hasVehicle) return@Observer
            // The journey manager shows only for status 1.
            uiBinder.bindJourneyManagerState(it?.data?.status == 1)
        })
        carsManageViewModel.bleBeanModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            remoteController.onBleInfoChanged(it)
            refreshBluetoothActivationState()
        })
        carsManageViewModel.blueAgreementModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            // Any non-null data counts as agreed. The first argument to
            // bindBluetoothAgreementState is always true on this path.
            val agreed = it?.data != null
            uiBinder.bindBluetoothAgreementState(true, agreed)
            remoteController.onBlueAgreementChanged(agreed)
        })
        remoteViewModel.remoteCmdListModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            remoteController.onRemoteCmdListChanged(it)
        })
        remoteViewModel.remoteStatusModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            remoteController.onRemoteStatusChanged(it)
        })
        saveCodeViewModel.checkExistCodebaseModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            // The result is compared as text, so only the exact string true counts as an existing
            // code.
            remoteController.onCheckExistCodeResult(it?.data?.result == "true")
        })
        carsManageViewModel.startTimeModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            hideDialog()
            // A missing start time is passed on as 0.
            remoteController.onStartTimeChanged(it?.data?.engineStartTime?.toInt() ?: 0)
            if (pendingStartTimeToast) {
                pendingStartTimeToast = false
            }
        })
        carsManageViewModel.engineStartTimeModel.observe(this, Observer {
            if (!hasVehicle) return@Observer
            // After a save, the start time is fetched again so the startTimeModel observer hands
            // the stored value to remoteController. A missing user id is sent as an empty string.
            remoteController.onStartTimeSaved()
            pendingStartTimeToast = true
            carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id ?: "")
        })
    }

    override fun getNetData() {
        // Neither request is forced, so both can be skipped by their time checks.
        requestBanner()
        refreshCarHomeData(force = false)
    }

    override fun onResume() {
        super.onResume()
        // While shown, the command listener is set again on every resume, as in onHiddenChanged,
        // so this controller's listener is registered whenever the page is visible.
        if (!isHidden) {
            QuaririaSecureKeyManager.setVehicleCommandListener(remoteController.getVehicleCommandListener())
            remoteController.onShown()
        }
        // Restarts the loading animation only if the loading page is still showing.
        startVehicleLoadingAnimationIfVisible()
        // Cached real-time data is rebound at once, before any fresh response arrives.
        uiBinder.bindVehicleStatus(DataManager.carRealTimeBean)
        // The map is only resumed once it exists; resumeCarMap itself skips a second resume.
        if (vehicleFeaturesInitialized) {
            resumeCarMap()
        }
        refreshCarHomeData(force = false)
        refreshRemoteCmdListOnPageEnter(force = false)
    }

    override fun onPause() {
        super.onPause()
        remoteController.pauseLoadingAnimations()
        stopVehicleLoadingAnimation()
        // Location and map are only paused if a map was ever initialised.
        if (vehicleFeaturesInitialized) {
            locationController.stopLocation()
            pauseCarMap()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Map state is saved only after initMap has run.
        if (vehicleFeaturesInitialized) {
            locationController.onSaveInstanceState(outState)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!hasVehicle) return
        remoteController.onActivityResult(requestCode, resultCode)
    }

    override fun onDestroyView() {
        // Animations stop before the view is torn down.
        remoteController.pauseLoadingAnimations()
        stopVehicleLoadingAnimation()
        vehicleLoadingAnimator = null
        if (vehicleFeaturesInitialized) {
            locationController.onDestroyView()
            // Reset after the map's view is destroyed, so the next resumeCarMap is not skipped.
            mapLifecycleResumed = false
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // remoteController is lazy, so reading it here creates it if it was never used.
        remoteController.onDestroy()
        if (vehicleFeaturesInitialized) {
            locationController.onDestroy()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            QuaririaSecureKeyManager.setVehicleCommandListener(remoteController.getVehicleCommandListener())
            remoteController.onShown()
            // Map and location restart only if the fragment is also resumed. Otherwise the map is
            // left to onResume.
            if (vehicleFeaturesInitialized && isResumed) {
                resumeCarMap()
                locationController.startLocation()
            }
            startVehicleLoadingAnimationIfVisible()
            requestBanner()
            refreshCarHomeData(force = false)
        } else {
            // Hiding mirrors onPause for the controller, the loading animation, location and the
            // map.
            remoteController.onHidden()
            stopVehicleLoadingAnimation()
            if (vehicleFeaturesInitialized) {
                locationController.stopLocation()
                pauseCarMap()
            }
        }
        // Runs on both show and hide; refreshRemoteCmdListOnPageEnter returns early while hidden.
        refreshRemoteCmdListOnPageEnter(force = false)
    }

    override fun showDialog(title: String) {
        // The qualified super calls select BaseLazyFragment's implementations for these overrides.
        super<BaseLazyFragment>.showDialog(title)
    }

    override fun hideDialog() {
        super<BaseLazyFragment>.hideDialog()
    }

    override fun initRecyclerView() {

    }

    override fun hideProgress() {
        vehicleListRequestInFlight = false
        // If no vehicle state has been decided when a request ends, the cached default car is
        // bound. Either outcome hides the loading page.
        if (!vehicleStateResolved) {
            bindVehicle(DataManager.defaultCarInfoBean)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
        isPullRefresh = false
        recyclerView?.hideProgress()
    }

    override fun checkRealName(result: (Boolean) -> Unit) {
        super<BaseLazyFragment>.realName(result)
    }

    override fun startActivity(intent: Intent) {
        super<BaseLazyFragment>.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super<BaseLazyFragment>.startActivityForResult(intent, requestCode)
    }

    /**
     * The returned transformer ends remote polling streams when the fragment reaches DESTROY.
     */
    override fun bindRemotePollingLifecycle(): LifecycleTransformer<Long> {
        return bindUntilEvent(FragmentEvent.DESTROY)
    }

    override fun refreshVehicleRealTimeData() {
        if (!hasVehicle) return
        val vin = DataManager.defaultCarInfoBean?.vin
        // Without a VIN nothing is requested; the cached real-time data and location are rebound
        // instead.
        if (vin.isNullOrEmpty()) {
            uiBinder.bindVehicleStatus(DataManager.carRealTimeBean)
            locationController.bindVehicleLocation()
        } else {
            carsManageViewModel.getCarRealTimeData(vin)
        }
    }

    private fun initRefreshLayout() {
        val topInset = getTopInset()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark
        )
        // Offsets start below the top inset. Example: a 96 px inset at density 2.75 gives
        // 96+22=118 px for the start and 96+176=272 px for the end.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
            .setProgressViewOffset(false, topInset + dpToPx(8), topInset + dpToPx(64))
        // The refresh gesture is suppressed while the scroll view can still scroll up, so
        // pull-to-refresh only starts at the top.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
            .setOnChildScrollUpCallback { _, _ ->
                requireView().findViewById<NestedScrollView>(R.id.car_scroll).canScrollVertically(-1)
            }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            refreshCore()
        }
    }

    private fun getTopInset(): Int {
        // Uses the larger of the status bar height and the notch's safe top inset; with no
        // activity, only the status bar height counts.
        val host = activity ?: return getStatusBarHeight()
        return max(getStatusBarHeight(), QMUINotchHelper.getSafeInsetTop(host))
    }

    private fun getStatusBarHeight(): Int {
        // Returns 0 when the fragment has no context.
        return context?.let {
            QMUIStatusBarHelper.getStatusbarHeight(it)
        } ?: 0
    }

    private fun dpToPx(dp: Int): Int {
        // The result is truncated toward zero. For example, 8 dp at density 1.33 gives 10.64,
        // which becomes 10 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    private fun refreshCore() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        // Pull refresh forces both requests past their debounce. isPullRefresh is cleared when
        // real-time data arrives or hideProgress runs.
        isPullRefresh = true
        refreshCarHomeData(force = true)
        refreshRemoteCmdListOnPageEnter(force = true)
    }

    private fun refreshCarHomeData(force: Boolean) {
        // Experience mode never requests the vehicle list. It binds the cached default car once,
        // then either clears the vehicle or refreshes real-time data.
        if (BaseApplication.experienceMode) {
            if (!vehicleStateResolved) {
                bindVehicle(DataManager.defaultCarInfoBean)
            } else if (DataManager.defaultCarInfoBean?.vin.isNullOrEmpty()) {
                clearVehicleData()
            } else {
                refreshVehicleRealTimeData()
            }
            return
        }

        val hash = DataManager.loginInfoBean?.data?.hash
        // Without a login hash no vehicles can be fetched, so the no-vehicle page is shown.
        if (hash.isNullOrEmpty()) {
            clearVehicleData()
            return
        }
        // Only one vehicle-list request runs at a time. The flag is cleared by the carsModel
        // observer, hideProgress or clearVehicleData.
        if (vehicleListRequestInFlight) return
        val now = SystemClock.elapsedRealtime()
        // Example: a request at 10,000 ms elapsed blocks unforced calls until 11,500 ms. A call at
        // 10,800 ms returns here, while a pull refresh with force true still goes through.
        if (!force && now - lastVehicleListRequestAtMs < VEHICLE_REQUEST_DEBOUNCE_MS) {
            return
        }
        lastVehicleListRequestAtMs = now
        vehicleListRequestInFlight = true
        carsManageViewModel.getUserCars(hash, 1, 10000)
    }

    private fun refreshRemoteCmdListOnPageEnter(force: Boolean) {
        // Has its own timestamp, so a recent vehicle-list request does not block it. It is skipped
        // while hidden, without a vehicle or without a VIN.
        if (!hasVehicle || isHidden) return
        val vin = DataManager.defaultCarInfoBean?.vin.orEmpty()
        if (vin.isEmpty()) return
        val now = SystemClock.elapsedRealtime()
        if (!force && now - lastRemoteCmdListRequestAtMs < VEHICLE_REQUEST_DEBOUNCE_MS) {
            return
        }
        lastRemoteCmdListRequestAtMs = now
        remoteViewModel.getRemoteCmdList(vin)
    }

    private fun requestBanner() {
        val now = SystemClock.elapsedRealtime()
        // Banners refresh every five minutes once loaded, but an empty list is retried every three
        // seconds. Timestamps start at 0 and elapsedRealtime counts from boot, so the first call
        // passes unless the device booted less than the interval ago.
        val refreshInterval = if (bannerItems.isEmpty()) {
            EMPTY_BANNER_RETRY_INTERVAL_MS
        } else {
            BANNER_REFRESH_INTERVAL_MS
        }
        if (now - lastBannerRequestAtMs < refreshInterval) return
        lastBannerRequestAtMs = now
        // Experience mode reads a bundled JSON asset and sets the LiveData directly. The data
        // reaches renderBanner through the same observer as network data.
        if (BaseApplication.experienceMode) {
            val bannerData = JsonUtils.parseObject(
                JsonUtils.getJson("experiencedata/banner.json", activity),
                PhotoListModel::class.java
            )
            bannerViewModel.photoListModel.value = bannerData
        } else {
            bannerViewModel.getPhotoListInfo(true, 1, 9999)
        }
    }

    private fun renderBanner(items: List<PhotoListPageData>?) {
        // Items with blank paths are dropped before both the carousel URLs and bannerItems are
        // set, keeping click positions aligned with the carousel.
        bannerItems = items.orEmpty().filterNot { it.path.isNullOrBlank() }
        requireView().findViewById<CommonNewCarCarouselView>(R.id.new_car_banner).setUrlItems(bannerItems.map { it.path.orEmpty() })
        requireView().findViewById<CommonNewCarCarouselView>(R.id.new_car_banner).visibility =
            if (bannerItems.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindVehicleList(cars: CarsModel?) {
        // A null result, or a car without a VIN, leads bindVehicle to the no-vehicle page.
        val defaultCar = DataManager.updateCurrentCars(cars)
        bindVehicle(defaultCar)
    }

    private fun bindVehicle(defaultCar: CarModelPageData?) {
        val vin = defaultCar?.vin
        if (vin.isNullOrEmpty()) {
            clearVehicleData()
            return
        }

        // Marking the state resolved stops hideProgress and experience mode from rebinding the
        // cached car.
        vehicleStateResolved = true
        hasVehicle = true
        refreshMallConfig(defaultCar)
        uiBinder.bindVehicleName()
        bindVehicleImage(defaultCar)
        uiBinder.bindVehicleAccessState(defaultCar?.isAuthorizedVehicle() == true)
        // Showing content also hides the loading page and stops its animation.
        showVehicleContent()
        activateVehicleFeatures()

        // A new VIN resets per-vehicle state and requests its full data set; the same VIN only
        // re-requests real-time data. Example: binding VIN A twice sends one full set and then one
        // real-time request, while switching to B sends a full set for B.
        if (loadedVehicleVin != vin) {
            loadedVehicleVin = vin
            // Clearing this lets refreshBluetoothActivationState resolve again for the new VIN.
            bluetoothStateVin = null
            DataManager.carRealTimeBean = null
            remoteController.deactivate()
            uiBinder.resetBluetoothPromptState()
            uiBinder.bindVehicleStatus(null)
            remoteViewModel.getRemoteCmdList(vin)
            carsManageViewModel.getCarRealTimeData(vin)
            carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id ?: "")
            // defaultCar is non-null here because vin was read from it and is non-empty.
            carsManageViewModel.getByVehicle(vin, defaultCar!!.vehicleId)
            carsManageViewModel.getBlueAgreement(vin, DataManager.userInfoBean?.data?.hash)
            refreshBluetoothActivationState()
        } else {
            carsManageViewModel.getCarRealTimeData(vin)
        }
    }

    private fun clearVehicleData() {
        // Sets the resolved flag so later hideProgress calls do not rebind a cached car, and
        // clears the default car and real-time data held in DataManager.
        vehicleStateResolved = true
        vehicleListRequestInFlight = false
        hasVehicle = false
        loadedVehicleVin = null
        bluetoothStateVin = null
        DataManager.defaultCarInfoBean = null
        DataManager.carRealTimeBean = null
        uiBinder.bindVehicleName()
        uiBinder.bindVehicleAccessState(false)
        remoteController.deactivate()
        uiBinder.resetBluetoothPromptState()
        // Location is stopped only if the map was initialised; the map itself is left in place.
        if (vehicleFeaturesInitialized) {
            locationController.stopLocation()
        }
        uiBinder.bindVehicleStatus(null)
        uiBinder.bindJourneyManagerState(false)
        uiBinder.bindDataMallState(false)
        showNoVehicleContent()
    }

    private fun refreshMallConfig(car: CarModelPageData?) {
        val modelCode = car?.modelCode
        // Without a model code the data-mall tile is hidden; otherwise the mallConfigModel
        // observer decides.
        if (modelCode.isNullOrEmpty()) {
            uiBinder.bindDataMallState(false)
            return
        }
        bannerViewModel.getMallConfig(modelCode)
    }

    private fun bindVehicleImage(car: CarModelPageData?) {
        val imageRes = CarAutoHelper.carImageFrom(car?.seriesName)
        requireView().findViewById<ImageView>(R.id.iv_big_car).setImageResource(
            if (imageRes == R.mipmap.car_place_hold) R.mipmap.new_d_max_car else imageRes
        )
    }

    private fun showVehicleContent() {
        hideVehicleLoading()
        requireView().findViewById<LinearLayout>(R.id.no_vehicle_page).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.car_scroll).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.car_fixed_header_background).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.car_model_area).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.car_fixed_header).visibility = View.VISIBLE
    }

    private fun showNoVehicleContent() {
        hideVehicleLoading()
        // The scroll position is reset so vehicle content reappears at the top.
        requireView().findViewById<NestedScrollView>(R.id.car_scroll).scrollTo(0, 0)
        requireView().findViewById<NestedScrollView>(R.id.car_scroll).visibility = View.GONE
        requireView().findViewById<View>(R.id.car_fixed_header_background).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.car_model_area).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.car_fixed_header).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.pair_code_panel).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.no_vehicle_page).visibility = View.VISIBLE
        // bringToFront raises the no-vehicle page above its siblings in the parent.
        requireView().findViewById<LinearLayout>(R.id.no_vehicle_page).bringToFront()
    }

    private fun showVehicleLoading() {
        requireView().findViewById<NestedScrollView>(R.id.car_scroll).visibility = View.GONE
        requireView().findViewById<View>(R.id.car_fixed_header_background).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.car_model_area).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.car_fixed_header).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.pair_code_panel).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.no_vehicle_page).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.vehicle_loading_page).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.vehicle_loading_page).bringToFront()
        // The animator is kept only if the background is an AnimationDrawable; otherwise later
        // starts and stops do nothing.
        vehicleLoadingAnimator = (requireView().findViewById<ImageView>(R.id.vehicle_loading_image)
            .background as? AnimationDrawable)
        // The start is posted to the view's queue, and the resumed, shown and visible checks are
        // repeated when it runs.
        requireView().findViewById<ImageView>(R.id.vehicle_loading_image).post {
            startVehicleLoadingAnimationIfVisible()
        }
    }

    private fun hideVehicleLoading() {
        stopVehicleLoadingAnimation()
        requireView().findViewById<FrameLayout>(R.id.vehicle_loading_page).visibility = View.GONE
    }

    private fun startVehicleLoadingAnimationIfVisible() {
        // Requires the fragment to be resumed and shown and the loading page to be visible. A
        // running animation is not restarted.
        if (!isResumed || isHidden || requireView().findViewById<FrameLayout>(R.id.vehicle_loading_page).visibility != View.VISIBLE) return
        vehicleLoadingAnimator?.apply {
            if (!isRunning) start()
        }
    }

    private fun stopVehicleLoadingAnimation() {
        if (vehicleLoadingAnimator?.isRunning == true) {
            vehicleLoadingAnimator?.stop()
        }
    }

    /**
     * Set by the first activateVehicleFeatures call and not cleared in this class. Every map and
     * location call in the lifecycle methods checks it.
     */
    private var vehicleFeaturesInitialized = false
    /**
     * The location permission is asked at most once per fragment instance.
     */
    private var locationPermissionRequested = false
    /**
     * Lets resumeCarMap and pauseCarMap send locationController.onResume and onPause alternately,
     * never twice in a row.
     */
    private var mapLifecycleResumed = false

    private fun requestLocationPermission() {
        PermissionHelper.requestLocationUnify(
            activity = requireActivity(),
            title = "申请您的定位权限",
            content = "用于显示您爱车的位置",
            okListener = {
                if (hasVehicle) {
                    // Location and the controller start only if a vehicle is still bound when
                    // permission is granted.
                    locationController.startLocation()
                    remoteController.onLocationPermissionGranted()
                }
            }
        )
    }

    private fun activateVehicleFeatures() {
        if (!vehicleFeaturesInitialized) {
            locationController.initMap(mapSavedInstanceState)
            // The saved bundle is dropped after use so a later map setup cannot reapply stale
            // state.
            mapSavedInstanceState = null
            remoteController.bindInitialState()
            vehicleFeaturesInitialized = true
            if (isResumed) {
                resumeCarMap()
            }
        }
        // The first call asks for permission, and its grant callback starts location. Later calls
        // while resumed resume the map and start location directly.
        if (!locationPermissionRequested) {
            locationPermissionRequested = true
            requestLocationPermission()
        } else if (isResumed) {
            resumeCarMap()
            locationController.startLocation()
        }
    }

    private fun resumeCarMap() {
        if (mapLifecycleResumed) return
        locationController.onResume()
        mapLifecycleResumed = true
    }

    private fun pauseCarMap() {
        if (!mapLifecycleResumed) return
        locationController.onPause()
        mapLifecycleResumed = false
    }

    private fun refreshBluetoothActivationState() {
        val currentActivity = activity ?: return
        val vin = DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()
        val macAddress = DataManager.bleInfo?.data?.bleMacAddress?.trim().orEmpty()
        // Bluetooth counts as available only with a VIN, a MAC address from DataManager.bleInfo
        // and the current vehicle's Bluetooth capability. Otherwise the tile shows no BLE info.
        val bleAvailable = vin.isNotEmpty() &&
            macAddress.isNotEmpty() &&
            BluetoothFeatureHelper.hasCurrentVehicleBluetoothCapability()
        if (!bleAvailable) {
            bluetoothStateVin = null
            uiBinder.bindBluetoothActivationState(hasBleInfo = false, activated = false)
            return
        }
        // Skips a VIN already resolved or being resolved. The case-insensitive compare is false
        // while bluetoothStateVin is null.
        if (bluetoothStateVin.equals(vin, ignoreCase = true)) return
        bluetoothStateVin = vin
        BluetoothDigitalKeyStateResolver.resolve(
            activity = currentActivity,
            vin = vin,
            bleMacAddress = macAddress,
            onResolved = { result ->
                // Drop results that arrive after the default vehicle has changed.
                if (!hasVehicle || vin != DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()) {
                    return@resolve
                }
                uiBinder.bindBluetoothActivationState(
                    hasBleInfo = true,
                    activated = result == 0
                )
            },
            onFailed = {
                if (!hasVehicle || vin != DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()) {
                    return@resolve
                }
                uiBinder.bindBluetoothActivationState(hasBleInfo = false, activated = false)
            }
        )
    }

    private fun openActivity(activityClass: Class<*>) {
        // Does nothing when the fragment has no activity.
        activity?.let {
            startActivity(Intent(it, activityClass))
        }
    }

    /**
     * VIN that the Bluetooth activation state was last resolved for.
     */
    private var bluetoothStateVin: String? = null
    /**
     * VIN whose full data set bindVehicle last requested.
     */
    private var loadedVehicleVin: String? = null
    /**
     * Holds only items with a non-blank path, in carousel order.
     */
    private var bannerItems: List<PhotoListPageData> = emptyList()
    private var isPullRefresh = false
    private var vehicleListRequestInFlight = false
    private var lastVehicleListRequestAtMs = 0L
    private var lastBannerRequestAtMs = 0L
    private var lastRemoteCmdListRequestAtMs = 0L
    private var pendingStartTimeToast = false

    companion object {
        /**
         * The debounce is shared by the vehicle-list and remote-command-list requests, each with
         * its own timestamp.
         */
        private const val VEHICLE_REQUEST_DEBOUNCE_MS = 1500L
        private const val BANNER_REFRESH_INTERVAL_MS = 5 * 60 * 1000L
        private const val EMPTY_BANNER_RETRY_INTERVAL_MS = 3 * 1000L

        /**
         * Weak references let other code reach this fragment's view models without keeping them
         * alive. The getters return null before initData or after the models are collected.
         */
        private var carsManageViewModelRef: WeakReference<CarsManageViewModel>? = null
        private var remoteViewModelRef: WeakReference<RemoteViewModel>? = null
        private var saveCodeViewModelRef: WeakReference<SaveCodeViewModel>? = null

        fun bindSharedViewModels(
            carsManageViewModel: CarsManageViewModel,
            remoteViewModel: RemoteViewModel,
            saveCodeViewModel: SaveCodeViewModel
        ) {
            carsManageViewModelRef = WeakReference(carsManageViewModel)
            remoteViewModelRef = WeakReference(remoteViewModel)
            saveCodeViewModelRef = WeakReference(saveCodeViewModel)
        }

        fun sharedCarsManageViewModel(): CarsManageViewModel? = carsManageViewModelRef?.get()

        fun sharedRemoteViewModel(): RemoteViewModel? = remoteViewModelRef?.get()

        fun sharedSaveCodeViewModel(): SaveCodeViewModel? = saveCodeViewModelRef?.get()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_car_fragment_layout
    }
}
