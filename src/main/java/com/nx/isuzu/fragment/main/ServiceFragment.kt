/*
 * Drives the service tab of the main screen: a map preview centred on the user's first location
 * fix, a count of nearby fuel or charging stations, and entry tiles that open other screens. The
 * map view gets its lifecycle calls from the fragment's own callbacks, guarded by
 * mapLifecycleResumed. A location fix saves coordinates and city to preferences, then starts a
 * paged POI search whose callbacks add up the station count. Whether the current vehicle is
 * electric picks the station kind, labels and layout, and a change of kind reruns the count.
 */
package com.nx.isuzu.fragment.main

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.nx.isuzu.R
import com.nx.isuzu.activity.AppointHistoryActivity
import com.nx.isuzu.activity.AppointMaintenanceActivity
import com.nx.isuzu.activity.MaintenanceBookActivity
import com.nx.isuzu.activity.RepairProcessActivity
import com.nx.isuzu.activity.SearchFittingActivity
import com.nx.isuzu.activity.ServicePoiMapActivity
import com.nx.isuzu.activity.UserWarrantyBookActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.CarRealTimeData
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel

import org.jetbrains.anko.startActivity

class ServiceFragment : BaseLazyFragment(),
    AMapLocationListener,
    PoiSearch.OnPoiSearchListener {

    companion object {
        /**
         * The radius matches the "10km" wording in the count label, so changing one means changing
         * the other.
         */
        private const val STATION_SEARCH_RADIUS_METERS = 10_000
        /**
         * Page size times STATION_MAX_PAGE caps the count: 25 × 100 = 2500 stations at most.
         */
        private const val STATION_PAGE_SIZE = 25
        private const val STATION_MAX_PAGE = 100
    }

    private var aMap: AMap? = null
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Set on the first good fix only and never cleared, so the camera move and first count happen
     * once per fragment instance.
     */
    private var hasLocated = false
    /**
     * True while the map view has had onResume without a matching onPause; it keeps the map's own
     * calls paired.
     */
    private var mapLifecycleResumed = false

    private var stationPoiSearch: PoiSearch? = null
    /**
     * Latest query sent; onPoiSearched drops any result whose query is not equal to it, so replies
     * to an older search are ignored.
     */
    private var stationQuery: PoiSearch.Query? = null
    private var stationTotalCount = 0
    /**
     * Centre of the last count, reused when the station kind changes without a new fix.
     */
    private var stationSearchLat = 0.0
    private var stationSearchLng = 0.0
    private var stationSearchPage = 1
    /**
     * Either "gas" or "charging", set by renderCurrentVehicleService; it picks the search keyword
     * and labels.
     */
    private var primaryPoiType = "gas"
    private var vehiclePresentationConfigured = false
    /**
     * Last VIN whose real-time data was requested, compared ignoring case, so the same default VIN
     * is not requested again.
     */
    private var requestedEnergyVin: String? = null

    /**
     * Built on first use and bound to this fragment as its view; NONE skips locking, so it must be
     * read only from the main thread.
     */
    private val maintenanceViewModel: MaintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[MaintenanceViewModel::class.java].apply {
            setView(this@ServiceFragment)
        }
    }

    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[CarsManageViewModel::class.java].apply {
            setView(this@ServiceFragment)
        }
    }

    override fun getLayoutId(): Int = R.layout.main_service_fragment_layout

    override fun initData(savedInstanceState: Bundle?) {
        setStatisticsId("06P")
        applyHeaderInset()
        // The AMap SDK needs these privacy calls before any map, location client or search is
        // built, so they come before onCreate and setupMap.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        // The map view must get onCreate before setupMap reads its map.
        requireView().findViewById<TextureMapView>(R.id.service_map)?.onCreate(savedInstanceState)
        // Clips the map to the card's rounded outline.
        requireView().findViewById<FrameLayout>(R.id.refuel_map_card)?.clipToOutline = true
        setupMap()
        renderCurrentVehicleService()
        requestLocationPermission()
    }

    override fun initRecyclerView() {}

    override fun bindEvent() {
        requireView().findViewById<FrameLayout>(R.id.refuel_map_card).click { openNearbyStationMap() }
        requireView().findViewById<View>(R.id.map_overlay).click { openNearbyStationMap() }
        requireView().findViewById<LinearLayout>(R.id.view_nearby).click { openNearbyStationMap() }
        requireView().findViewById<LinearLayout>(R.id.entry_charging_station).click { openChargingStationMap() }
        requireView().findViewById<LinearLayout>(R.id.entry_gas_station).click { openGasStationMap() }
        requireView().findViewById<LinearLayout>(R.id.entry_parking).click {
            // The same extra key as openStationMap, used here with types that have no helper.
            requireActivity().startActivity<ServicePoiMapActivity>("extra_poi_type" to "parking")
        }
        requireView().findViewById<LinearLayout>(R.id.entry_dealer).click {
            requireActivity().startActivity<ServicePoiMapActivity>("extra_poi_type" to "dealer")
        }
        requireView().findViewById<LinearLayout>(R.id.entry_customer).click { openCustomerService() }
        requireView().findViewById<LinearLayout>(R.id.entry_maintenance).click { openMaintenanceBooking() }
        requireView().findViewById<LinearLayout>(R.id.entry_repair_progress).click {
            requireActivity().startActivity<RepairProcessActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.entry_parts).click {
            requireActivity().startActivity<SearchFittingActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.entry_manual).click {
            // Only a default VIN is needed here; the warranty entry below also needs a non-empty
            // car list.
            val vin = DataManager.defaultCarInfoBean?.vin
            if (vin.isNullOrEmpty()) {
                L.showShort("请添加车辆")
            } else {
                requireActivity().startActivity<MaintenanceBookActivity>()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.entry_warranty).click {
            val allCars = DataManager.allCarsInfoBean
            val size = allCars?.data?.pageData?.size ?: 0
            if (size > 0 && DataManager.defaultCarInfoBean != null) {
                requireActivity().startActivity<UserWarrantyBookActivity>()
            } else {
                L.showShort("请添加车辆")
            }
        }
    }

    override fun getNetData() {
        refreshCurrentVehicleEnergyType()
    }

    /**
     * Resume and onHiddenChanged(false) run the same steps, so a tab switch and a return from
     * another activity both refresh the vehicle type and restart location.
     */
    override fun onResume() {
        super.onResume()
        resumeServiceMap()
        renderCurrentVehicleService()
        refreshCurrentVehicleEnergyType()
        startLocation()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            resumeServiceMap()
            renderCurrentVehicleService()
            refreshCurrentVehicleEnergyType()
            startLocation()
        } else {
            // Location stops when the fragment is hidden. onPause pauses the map and stops
            // location too.
            mLocationClient?.stopLocation()
            pauseServiceMap()
        }
    }

    override fun onPause() {
        super.onPause()
        mLocationClient?.stopLocation()
        pauseServiceMap()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Hands the map view its state so it can be restored through onCreate(savedInstanceState)
        // in initData.
        requireView().findViewById<TextureMapView>(R.id.service_map)?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Cleared so a new view is styled again by the next renderCurrentVehicleService even if
        // the type is unchanged.
        vehiclePresentationConfigured = false
        requireView().findViewById<TextureMapView>(R.id.service_map)?.onDestroy()
        // Dropped with the view, so setupMap reads the map from the new view.
        aMap = null
        mapLifecycleResumed = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The location client outlives the view and is released only here.
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

    private fun resumeServiceMap() {
        // Both show-paths can run for one appearance, such as onResume and onHiddenChanged(false);
        // the flag makes the second call do nothing.
        if (!mapLifecycleResumed) {
            requireView().findViewById<TextureMapView>(R.id.service_map)?.onResume()
            mapLifecycleResumed = true
        }
    }

    private fun pauseServiceMap() {
        if (mapLifecycleResumed) {
            requireView().findViewById<TextureMapView>(R.id.service_map)?.onPause()
            mapLifecycleResumed = false
        }
    }

    /**
     * Turns off zoom buttons, the my-location button and all gestures, so the map is a fixed
     * preview; taps reach the overlay, which opens the full map.
     */
    private fun setupMap() {
        if (aMap == null) {
            aMap = requireView().findViewById<TextureMapView>(R.id.service_map)?.map
        }
        aMap?.apply {
            uiSettings?.isZoomControlsEnabled = false
            uiSettings?.isMyLocationButtonEnabled = false
            uiSettings?.setAllGesturesEnabled(false)
            isMyLocationEnabled = false
        }
    }

    private fun requestLocationPermission() {
        // The location client is built only after both permissions are granted; later resumes call
        // startLocation again.
        rxPermissions
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe { granted ->
                if (granted == true) {
                    startLocation()
                }
            }
    }

    private fun startLocation() {
        // The client and its options are built once and reused; each call only restarts updates.
        // High-accuracy mode, one update every 10 000 ms. Any exception is logged, not thrown.
        try {
            if (mLocationClient == null) {
                mLocationClient = AMapLocationClient(activity)
                mLocationOption = AMapLocationClientOption().apply {
                    setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    setInterval(10_000L)
                }
                mLocationClient?.setLocationListener(this)
                mLocationClient?.setLocationOption(mLocationOption)
            }
            mLocationClient?.startLocation()
        } catch (e: Exception) {
            L.i("service start location error: ${e.message}")
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // An error code of 0 is the only case treated as a good fix; any other code, or a null
        // location, is logged and changes nothing.
        if (amapLocation != null && amapLocation.errorCode == 0) {
            val lat = amapLocation.latitude
            val lng = amapLocation.longitude
            PrefUtils.put("currentLatitude", lat)
            PrefUtils.put("currentLongitude", lng)
            if (!amapLocation.city.isNullOrEmpty()) {
                // Stored city limits the POI search in searchStationPage; an empty city leaves the
                // last stored one in place.
                PrefUtils.put("currentCity", amapLocation.city)
            }
            if (!hasLocated) {
                hasLocated = true
                // Zoom 14 centres the preview on the fix; later fixes update preferences only, not
                // the camera or count.
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 14f))
                queryStationCount(lat, lng)
            }
        } else {
            L.i("service location failed: ${amapLocation?.errorCode}")
        }
    }

    private fun queryStationCount(lat: Double, lng: Double) {
        try {
            // Resets the running total and page before a new count, and stores the centre so later
            // pages and type changes search the same spot.
            stationTotalCount = 0
            stationSearchPage = 1
            stationSearchLat = lat
            stationSearchLng = lng
            // The placeholder stays if the count ends at zero, because onPoiSearched writes text
            // only for a total above zero.
            requireView().findViewById<TextView>(R.id.gas_station_count)?.text = getNearbyStationFallback()
            searchStationPage()
        } catch (e: Exception) {
            L.i("service station search error: ${e.message}")
        }
    }

    private fun searchStationPage() {
        // Keyword follows primaryPoiType; the city comes from preferences, with an empty default.
        val query = PoiSearch.Query(getPrimaryStationKeyword(), "", PrefUtils.get("currentCity", ""))
        query.pageSize = STATION_PAGE_SIZE
        query.pageNum = stationSearchPage
        stationQuery = query
        PoiSearch(context, query).apply {
            // Searches within 10 000 m of the stored centre, matching the 10km label.
            bound = PoiSearch.SearchBound(LatLonPoint(stationSearchLat, stationSearchLng), STATION_SEARCH_RADIUS_METERS)
            setOnPoiSearchListener(this@ServiceFragment)
            searchPOIAsyn()
            stationPoiSearch = this
        }
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // Only result code 1000 with a query equal to stationQuery is counted.
        if (rCode != 1000 || result?.query == null || result.query != stationQuery) return
        val pois = result.pois
        stationTotalCount += pois?.size ?: 0
        // Keep requesting further pages until all results are counted
        if (!pois.isNullOrEmpty() && stationSearchPage < result.pageCount && stationSearchPage < STATION_MAX_PAGE) {
            stationSearchPage++
            searchStationPage()
        } else if (stationTotalCount > 0) {
            view?.findViewById<TextView>(R.id.gas_station_count)?.text =
                "10km内有${stationTotalCount}个${getPrimaryStationLabel()}"
        }
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
    }

    private fun openNearbyStationMap() {
        openStationMap("all")
    }

    private fun openChargingStationMap() {
        openStationMap("charging")
    }

    private fun openGasStationMap() {
        // Only the gas entry logs an event before opening the map.
        eventId("0402B")
        openStationMap("gas")
    }

    private fun openStationMap(type: String) {
        requireActivity().startActivity<ServicePoiMapActivity>("extra_poi_type" to type)
    }

    private fun renderCurrentVehicleService() {
        // Example: first call for an electric vehicle sees "gas" to "charging", so typeChanged is
        // true; with no fix yet, no count runs until onLocationChanged.
        val nextType = if (DataManager.isCurrentVehicleEv()) "charging" else "gas"
        // Returns early when this view is already styled for the same type, so repeated resumes do
        // not reset the count text.
        if (vehiclePresentationConfigured && primaryPoiType == nextType) return
        val typeChanged = primaryPoiType != nextType
        vehiclePresentationConfigured = true
        primaryPoiType = nextType

        requireView().findViewById<LinearLayout>(R.id.entry_charging_station)?.apply {
            visibility = if (nextType == "charging") View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.service_energy_title)?.text =
            if (nextType == "charging") "充电" else "加油"
        requireView().findViewById<TextView>(R.id.map_title)?.text =
            if (nextType == "charging") "充电地图" else "加油地图"
        requireView().findViewById<TextView>(R.id.gas_station_count)?.text = getNearbyStationFallback()
        // At density 2.75, 18 dp gives 49 px and 35 dp gives 96 px, truncated by dp.
        val margin = dp(if (nextType == "charging") 18 else 35)
        val params = requireView().findViewById<LinearLayout>(R.id.energy_entry_container)?.layoutParams as? LinearLayout.LayoutParams
        params?.setMargins(margin, params.topMargin, margin, params.bottomMargin)
        // Layout params are assigned back so the new margins take effect.
        params?.let { requireView().findViewById<LinearLayout>(R.id.energy_entry_container)?.layoutParams = it }
        // Only a type change after a fix recounts, reusing the stored centre rather than waiting
        // for a new fix.
        if (typeChanged && hasLocated) {
            queryStationCount(stationSearchLat, stationSearchLng)
        }
    }

    private fun refreshCurrentVehicleEnergyType() {
        val vin = DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()
        // A blank VIN or the one already requested sends nothing; the reply arrives through
        // carRealTimeModel in dataObserver.
        if (vin.isNotEmpty() && !vin.equals(requestedEnergyVin, ignoreCase = true)) {
            requestedEnergyVin = vin
            carsManageViewModel.getCarRealTimeData(vin)
        }
    }

    private fun getPrimaryStationKeyword(): String =
        if (primaryPoiType == "charging") "充电站" else "加油站"

    private fun getPrimaryStationLabel(): String =
        if (primaryPoiType == "charging") "充电站" else "加油站"

    private fun getNearbyStationFallback(): String =
        "附近${getPrimaryStationLabel()}"

    private fun openCustomerService() {
        if (BaseApplication.experienceMode) {
            L.showShort("该功能暂不支持体验版")
            return
        }
        // An empty string is passed when no user hash is known.
        val hash = DataManager.userInfoBean?.data?.hash.orEmpty()
        requireActivity().startActivity<WebActivity>(
            "src" to ThirdFragmentViewModel.generateUdeskImUrl(hash, "YOUR_UDESK_IM_KEY"),
            "title" to "客服专家"
        )
    }

    private fun openMaintenanceBooking() {
        val vin = DataManager.defaultCarInfoBean?.vin
        if (vin.isNullOrEmpty()) {
            L.showShort("请添加车辆")
            return
        }
        // The dialog is closed by the maintenanceHistoryListModel observer in dataObserver.
        showDialog()
        // Asks for page 1, up to 100 records, in the listed states; the observer uses the count
        // only to pick a screen.
        maintenanceViewModel.getMaintenanceHistoryList(
            DataManager.loginInfoBean?.data?.hash,
            "WAIT,CONFIRMED,UNDERWAY,WAITING",
            null,
            1,
            100
        )
    }

    override fun dataObserver() {
        maintenanceViewModel.maintenanceHistoryListModel.observe(this) {
            hideDialog()
            // Any record in those states opens the history screen; none, or a null reply, opens
            // the booking screen.
            if ((it?.data?.pageData?.size ?: 0) > 0) {
                requireActivity().startActivity<AppointHistoryActivity>()
            } else {
                requireActivity().startActivity<AppointMaintenanceActivity>()
            }
        }
        // renderCurrentVehicleService runs even when the data is rejected, so the layout follows
        // whatever DataManager now reports.
        carsManageViewModel.carRealTimeModel.observe(this) { response ->
            val data: CarRealTimeData? = response?.data
            val defaultVin = DataManager.defaultCarInfoBean?.vin?.trim().orEmpty()
            val responseVin = data?.deviceId?.trim().orEmpty()
            // Only accept real-time data that belongs to the current default vehicle
            if (data != null && (defaultVin.isEmpty() || responseVin.isEmpty() || defaultVin.equals(responseVin, ignoreCase = true))) {
                DataManager.carRealTimeBean = data
            }
            renderCurrentVehicleService()
        }
    }

    private fun applyHeaderInset() {
        // Uses the larger of status bar height and notch safe inset, e.g. 72 px and 96 px gives 96
        // px of top padding.
        var inset = context?.let { QMUIStatusBarHelper.getStatusbarHeight(it) } ?: 0
        activity?.let { inset = maxOf(inset, QMUINotchHelper.getSafeInsetTop(it)) }
        requireView().findViewById<RelativeLayout>(R.id.service_header)?.let {
            it.setPadding(it.paddingLeft, inset, it.paddingRight, it.paddingBottom)
        }
    }

    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
}
