/*
 * Shows a map with the vehicle's last reported position, the phone's own location and an
 * optionally searched place, and lets the user send a find-car command either over the network or
 * over Bluetooth. Vehicle data and the remote command list arrive through view model LiveData
 * observers and are cached in DataManager. Those values drive the markers, the address text, the
 * distance label and whether the find-car button is shown. The camera centers on the gap between
 * the top overlay and the bottom info card rather than on the screen middle, and that point is
 * recomputed on layout changes. A find-car tap runs a chain of checks and security-code steps,
 * then either sends a signed network command and polls its status, or sends a Bluetooth command
 * guarded by a 120 second timeout and matched to its response by vin, code and tag.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.business.bean.QuaririaVehicleCommand
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse
import com.quariria.key.listener.VehicleCommandListener
import com.solbedor.libpki.PkiManager
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.FindCarCommandResolver
import com.nx.isuzu.utils.MapMarkerDescriptorFactory
import com.nx.isuzu.utils.RemotePollCoordinator
import com.nx.isuzu.utils.VehicleControlModeCenter
import com.nx.isuzu.widget.RemoteSecurityCodeFlow
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.CarRealTimeData
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.model.CheckExistCode
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.model.RemoteSendModel
import com.nx.kv.remote.viewModel.RemoteViewModel

import java.util.Locale

import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import kotlin.math.max

/**
 * The activity is its own location, reverse-geocode and marker-click listener. Coordinates of 0.0
 * stand for "not known" throughout instead of nullable values, so a fix that is exactly zero is
 * treated as missing.
 */
class VehicleLocationMapActivity : BaseActivity(), AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener {
    companion object {
        /**
         * Used for the vehicle-focus button and for the first camera move driven by vehicle data;
         * moves to the user location use 15f on the first fix and 15.5f on button taps and search
         * results.
         */
        private const val DEFAULT_MAP_ZOOM = 16f
        /**
         * Passed to startActivityForResult in openPoiSearch; onActivityResult ignores results with
         * any other code.
         */
        private const val REQUEST_CODE_SEARCH = 0x1005
    }

    /**
     * Taken from the TextureMapView in setupMap; the camera helpers return early while it is null.
     */
    private var aMap: AMap? = null

    /**
     * Created once on the first startLocation call and destroyed in onDestroy; the option object
     * is kept alongside it.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Nulled in onDestroy, which turns any later requestVehicleAddress call into a no-op through
     * the safe call.
     */
    private var geocodeSearch: GeocodeSearch? = null

    /**
     * Set by whichever comes first, a location fix or vehicle data, so that later updates move
     * markers without moving the camera again.
     */
    private var hasInitialCameraPosition = false
    /**
     * Last requested camera target and zoom, kept so syncOverlayLayout can re-apply them after the
     * visible center shifts.
     */
    private var lastCameraTarget: LatLng? = null
    private var lastCameraZoom = DEFAULT_MAP_ZOOM
    /**
     * -1 means no center has been applied yet, so the first positive center computed always
     * differs and is applied.
     */
    private var lastVisibleCenterY = -1

    /**
     * Registered with QuaririaSecureKeyManager on every resume.
     */
    private val bluetoothCommandListener: VehicleCommandListener = BluetoothCommandListener(this)

    /**
     * Posted on the find-car button for 120000 ms when a Bluetooth command is sent; it ends the
     * command with a timeout toast unless finishBluetoothCommand or onDestroy removes it first.
     */
    private val bluetoothTimeoutRunnable = Runnable { finishBluetoothCommand("寻车指令发送超时") }

    /**
     * Attached to both the root layout and the bottom card, so a size change in either recomputes
     * overlay margins and recenters the camera.
     */
    private val overlayLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        syncOverlayLayout(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vehicle_location_map
    }

    override fun initTopBar() {
    }

    /**
     * Order matters: the privacy flags are set before the map view is created, setupMap reads the
     * map only after the view's onCreate, and the layout listeners are attached before applyInsets
     * posts its first sync. The cached DataManager values then render immediately, before any
     * network reply.
     */
    override fun initData(bundle: Bundle?) {
        MapsInitializer.updatePrivacyShow(this, true, true)
        MapsInitializer.updatePrivacyAgree(this, true)
        QMUIStatusBarHelper.translucent(this)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        // TextureMapView must receive the activity lifecycle calls itself; onResume, onPause,
        // onSaveInstanceState and onDestroy below forward them too.
        findViewById<TextureMapView>(R.id.vehicle_map_view).onCreate(bundle)
        setupMap()
        setupGeocoder()
        bindOverlayLayoutCallbacks()
        applyInsets()
        // Renders whatever vehicle data was cached by an earlier screen or an earlier run of this
        // one.
        bindVehicleInfo(DataManager.carRealTimeBean)
        bindCurrentAddress(DataManager.carRealTimeBean?.address)
        updateSelectedPlaceMarker()
        bindRemoteActionAvailability()
    }

    override fun bindEvent() {
        findViewById<FrameLayout>(R.id.map_back_button).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.map_search_button).setOnClickListener { openPoiSearch() }
        findViewById<ImageView>(R.id.current_location_button).setOnClickListener {
            // Both coordinates zero means no location fix has arrived yet, so the tap does
            // nothing.
            if (currentLatitude == 0.0 && currentLongitude == 0.0) {
                return@setOnClickListener
            }
            moveCameraToVisibleCenter(LatLng(currentLatitude, currentLongitude), 15.5f, true)
        }
        findViewById<ImageView>(R.id.vehicle_focus_button).setOnClickListener {
            // Unlike the location button, the vehicle check shows a toast when there is no vehicle
            // position.
            if (vehicleLatitude == 0.0 && vehicleLongitude == 0.0) {
                L.showShort("暂无车辆位置")
                return@setOnClickListener
            }
            moveCameraToVisibleCenter(LatLng(vehicleLatitude, vehicleLongitude), DEFAULT_MAP_ZOOM, true)
        }
        // remote_action_group is the find-car button; its visibility is set by
        // bindFindCarVisibility.
        findViewById<TextView>(R.id.remote_action_group).setOnClickListener { dispatchFlashCommand() }
        findViewById<ImageView>(R.id.vehicle_navigation_button).setOnClickListener { openVehicleNavigation() }
        findViewById<LinearLayout>(R.id.electronic_fence_entry).setOnClickListener {
            startActivity(Intent(this, ElectricFenceActivity::class.java))
        }
    }

    override fun dataObserver() {
        // Caches the new real-time data in DataManager, so initData shows it straight away the
        // next time this screen is created, then refreshes the vehicle marker and address.
        carsManageViewModel.carRealTimeModel.observe(this, Observer<CarRealTimeModel> { carRealTimeModel: CarRealTimeModel? ->
            val realTime = carRealTimeModel?.data
            DataManager.carRealTimeBean = realTime
            bindVehicleInfo(realTime)
            bindCurrentAddress(realTime?.address)
        })
        remoteViewModel.remoteCmdListModel.observe(this, Observer<RemoteCmdListModel> { remoteCmdListModel: RemoteCmdListModel? ->
            DataManager.remoteCmdListModel = remoteCmdListModel
            bindRemoteActionAvailability()
        })
        saveCodeViewModel.checkExistCodebaseModel.observe(this, Observer<CheckExistCode> { checkExistCode: CheckExistCode? ->
            if (!awaitingSafeCodeCheck) {
                return@Observer
            }
            awaitingSafeCodeCheck = false
            hideDialog()
            // The flow may have been cancelled meanwhile; without a pending action nothing is
            // sent.
            if (pendingRemoteAction == null) {
                return@Observer
            }
            // The server answers with the string "true" when a security code already exists; then
            // it only has to be confirmed, otherwise the user is asked to set one.
            if (checkExistCode?.data?.result == "true") {
                checkPin()
            } else {
                showSafeCodeDialog()
            }
        })
        remoteViewModel.remoteSendModel.observe(this, Observer<RemoteSendModel> { remoteSendModel: RemoteSendModel? ->
            if (pendingRemoteAction == null || pendingCommandBluetooth) {
                return@Observer
            }
            val sendId = remoteSendModel?.data?.sendId
            // A missing send id is treated as a failed send: the pending flow is cleared and the
            // button unlocks.
            if (sendId.isNullOrEmpty()) {
                pendingRemoteAction = null
                remoteViewModel.sendingCmd = false
                return@Observer
            }
            L.showShort("寻车成功")
            // A success toast is shown on acceptance; the final outcome comes from the status
            // polling callbacks.
            startFlashCommandStatusPolling(sendId)
        })
    }

    override fun getNetData() {
        refreshVehicleData()
        // The command list is fetched only for a non-empty vin; its observer re-evaluates the
        // find-car button.
        DataManager.defaultCarInfoBean?.vin?.let {
            if (it.isNotEmpty()) {
                remoteViewModel.getRemoteCmdList(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered again on every resume.
        QuaririaSecureKeyManager.setVehicleCommandListener(bluetoothCommandListener)
        findViewById<TextureMapView>(R.id.vehicle_map_view).onResume()
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // startLocation asks for a single fix, so each resume yields one fresh location.
        startLocation()
        refreshVehicleData()
        bindRemoteActionAvailability()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.vehicle_map_view).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.vehicle_map_view).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // bluetoothSending is cleared first so a late timeout or response cannot run
        // finishBluetoothCommand after destruction.
        super.onDestroy()
        bluetoothSending = false
        findViewById<TextureMapView>(R.id.vehicle_map_view).onDestroy()
        locationClient?.onDestroy()
        locationClient = null
        geocodeSearch = null
        // Stops status polling; its callbacks would otherwise touch view models and views after
        // destruction.
        remotePollCoordinator.cancel()
        findViewById<TextView>(R.id.remote_action_group).removeCallbacks(bluetoothTimeoutRunnable)
        findViewById<FrameLayout>(R.id.vehicle_map_root).removeOnLayoutChangeListener(overlayLayoutChangeListener)
        findViewById<LinearLayout>(R.id.bottom_info_card).removeOnLayoutChangeListener(overlayLayoutChangeListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled searches or searches without data leave the current selection untouched.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            val poiItem = data.getParcelableExtra<PoiItem?>("search_result_poi")
            val dealer = data.getParcelableExtra<DealerListPageData?>("search_result_dealer")
            val latitude = data.getDoubleExtra("search_result_latitude", 0.0)
            val longitude = data.getDoubleExtra("search_result_longitude", 0.0)
            val resultName = data.getStringExtra("search_result_name").orEmpty()
            // Precedence is POI, then dealer, then bare coordinates. With none of them the method
            // returns before touching the marker or camera.
            when {
                poiItem != null -> {
                    selectedPlaceName = poiItem.title.orEmpty()
                    selectedPlaceAddress = buildPoiAddress(poiItem)
                    selectedPlaceLatitude = poiItem.latLonPoint.latitude
                    selectedPlaceLongitude = poiItem.latLonPoint.longitude
                }
                dealer != null -> {
                    selectedPlaceName = dealer.name.orEmpty()
                    selectedPlaceAddress = dealer.address.orEmpty()
                    // Dealer coordinates are strings; an unparsable value becomes 0.0, and if both
                    // end up 0.0 the marker is removed and the camera stays put.
                    selectedPlaceLatitude = dealer.latitude?.toDoubleOrNull() ?: 0.0
                    selectedPlaceLongitude = dealer.longitude?.toDoubleOrNull() ?: 0.0
                }
                // Bare coordinates use the result name as both title and address.
                latitude != 0.0 || longitude != 0.0 -> {
                    selectedPlaceName = resultName
                    selectedPlaceAddress = resultName
                    selectedPlaceLatitude = latitude
                    selectedPlaceLongitude = longitude
                }
                else -> return
            }
            updateSelectedPlaceMarker()
            // The camera moves only when the new selection has a usable coordinate.
            if (selectedPlaceLatitude != 0.0 || selectedPlaceLongitude != 0.0) {
                moveCameraToVisibleCenter(LatLng(selectedPlaceLatitude, selectedPlaceLongitude), 15.5f, true)
            }
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // A non-zero error code means the fix failed, and the previous coordinates are kept.
        if (aMapLocation == null || aMapLocation.errorCode != 0) {
            return
        }
        currentLatitude = aMapLocation.latitude
        currentLongitude = aMapLocation.longitude
        // The coordinates and non-blank city and province are persisted through PrefUtils; blank
        // values never overwrite a stored one.
        PrefUtils.put("currentLatitude", currentLatitude)
        PrefUtils.put("currentLongitude", currentLongitude)
        if (!aMapLocation.city.isNullOrBlank()) {
            PrefUtils.put("currentCity", aMapLocation.city)
        }
        if (!aMapLocation.province.isNullOrBlank()) {
            PrefUtils.put("currentProvince", aMapLocation.province)
        }
        updateCurrentLocationMarker()
        updateDistanceLabel()
        // The first usable fix centers the camera without animation, unless vehicle data already
        // did so.
        if (!hasInitialCameraPosition && currentLatitude != 0.0 && currentLongitude != 0.0) {
            hasInitialCameraPosition = true
            moveCameraToVisibleCenter(LatLng(currentLatitude, currentLongitude), 15f, false)
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
    }

    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        // 1000 is the AMap success code
        if (rCode != 1000) {
            return
        }
        val formatted = regeocodeResult?.regeocodeAddress?.formatAddress?.trim().orEmpty()
        if (formatted.isBlank()) {
            return
        }
        // Only queries created by requestVehicleAddress carry the poiType "car", and only those
        // results update the vehicle address and its cached copy.
        if (regeocodeResult?.regeocodeQuery?.poiType == "car") {
            bindCurrentAddress(formatted)
            PrefUtils.put("carAddress", formatted)
        }
    }

    /**
     * Returning true consumes the click; false leaves it to the map's default handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker == null) {
            return false
        }
        // The chooser receives the place name, or the address when the name is blank, together
        // with both endpoints of the route.
        if (marker == selectedPlaceMarker) {
            MapAlertChooser.displayWindow(
                this,
                currentLatitude,
                currentLongitude,
                selectedPlaceLatitude,
                selectedPlaceLongitude,
                selectedPlaceName.ifBlank { selectedPlaceAddress }
            )
            return true
        }
        if (marker == vehicleMarker) {
            openVehicleNavigation()
            return true
        }
        return false
    }

    /**
     * Built-in zoom and my-location controls are turned off because the layout supplies its own
     * buttons and markers.
     */
    private fun setupMap() {
        aMap = findViewById<TextureMapView>(R.id.vehicle_map_view).map
        aMap?.uiSettings?.apply {
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
        }
        aMap?.setMyLocationEnabled(false)
        aMap?.setOnMarkerClickListener(this)
    }

    private fun setupGeocoder() {
        geocodeSearch = GeocodeSearch(this).also { it.setOnGeocodeSearchListener(this) }
    }

    private fun applyInsets() {
        // Top padding is the larger of the status bar height and the notch inset, plus 12dp. For
        // example, with a 72 px status bar, a 96 px notch inset and density 3 the padding is 96 +
        // 36 = 132 px.
        val topInset = QMUIStatusBarHelper.getStatusbarHeight(this).coerceAtLeast(QMUINotchHelper.getSafeInsetTop(this)) + dp(12)
        val topContainer = findViewById<RelativeLayout>(R.id.top_overlay_container)
        topContainer.setPadding(
            topContainer.paddingLeft,
            topInset,
            topContainer.paddingRight,
            topContainer.paddingBottom
        )
        // Posted so the first sync runs after the views have been measured and laid out.
        findViewById<FrameLayout>(R.id.vehicle_map_root).post {
            syncOverlayLayout(true)
        }
    }

    private fun bindOverlayLayoutCallbacks() {
        findViewById<FrameLayout>(R.id.vehicle_map_root).addOnLayoutChangeListener(overlayLayoutChangeListener)
        findViewById<LinearLayout>(R.id.bottom_info_card).addOnLayoutChangeListener(overlayLayoutChangeListener)
    }

    /**
     * Any exception from creating or starting the client is only logged, so the screen keeps
     * working without a location.
     */
    private fun startLocation() {
        try {
            if (locationClient == null) {
                locationClient = AMapLocationClient(this)
                locationOption = AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    // Single-shot mode: each startLocation call delivers at most one result to
                    // onLocationChanged.
                    isOnceLocationLatest = true
                    isOnceLocation = true
                }
                locationClient?.setLocationListener(this)
                locationClient?.setLocationOption(locationOption)
            }
            locationClient?.startLocation()
        } catch (e: Exception) {
            L.i("vehicle map location error: ${e.message}")
        }
    }

    /**
     * The reply arrives through the carRealTimeModel observer; without a non-empty vin nothing is
     * requested.
     */
    private fun refreshVehicleData() {
        DataManager.defaultCarInfoBean?.vin?.let {
            if (it.isNotEmpty()) {
                carsManageViewModel.getCarRealTimeData(it)
            }
        }
    }

    /**
     * Parses the vehicle coordinates and adds, moves or removes the vehicle marker, then updates
     * the distance label. It may also move the camera the first time and ask for a
     * reverse-geocoded address.
     */
    private fun bindVehicleInfo(realTime: CarRealTimeData?) {
        vehicleLatitude = realTime?.gcLatitude?.toDoubleOrNull() ?: 0.0
        vehicleLongitude = realTime?.gclongitude?.toDoubleOrNull() ?: 0.0
        // Either coordinate being zero counts as no position: the vehicle marker is removed and,
        // if no camera move has happened yet, the camera falls back to the user location.
        if (vehicleLatitude == 0.0 || vehicleLongitude == 0.0) {
            vehicleMarker?.remove()
            vehicleMarker = null
            if (!hasInitialCameraPosition && currentLatitude != 0.0 && currentLongitude != 0.0) {
                hasInitialCameraPosition = true
                moveCameraToVisibleCenter(LatLng(currentLatitude, currentLongitude), 15f, false)
            }
            updateDistanceLabel()
            return
        }

        val target = LatLng(vehicleLatitude, vehicleLongitude)
        // Marker descriptors are created once and reused for later markers.
        if (vehicleMarkerDescriptor == null) {
            vehicleMarkerDescriptor = createVehicleMarkerDescriptor()
        }
        if (vehicleMarker == null) {
            vehicleMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(target)
                    .anchor(0.5f, 0.8f)
                    .icon(vehicleMarkerDescriptor)
            )
        } else {
            vehicleMarker?.position = target
        }

        // Only the first vehicle position moves the camera; later updates just move the marker.
        if (!hasInitialCameraPosition) {
            hasInitialCameraPosition = true
            moveCameraToVisibleCenter(target, DEFAULT_MAP_ZOOM, false)
        }
        // When the server gave no address, reverse geocoding fills it in later through
        // onRegeocodeSearched.
        if (realTime?.address.isNullOrBlank()) {
            requestVehicleAddress(vehicleLatitude, vehicleLongitude)
        }
        updateDistanceLabel()
    }

    /**
     * A non-blank address is shown and cached under "carAddress". A blank one shows the cached
     * value, or the default text when nothing was cached.
     */
    private fun bindCurrentAddress(address: String?) {
        val normalizedAddress = address?.trim().orEmpty()
        val displayAddress = if (normalizedAddress.isNotEmpty()) {
            PrefUtils.put("carAddress", normalizedAddress)
            normalizedAddress
        } else {
            PrefUtils.get("carAddress", "暂无车辆位置信息")
        }
        findViewById<TextView>(R.id.vehicle_address).text = displayAddress
        // Address length can change the card's height, so the overlay positions are re-synced
        // after layout.
        findViewById<LinearLayout>(R.id.bottom_info_card).post { syncOverlayLayout(true) }
    }

    /**
     * Starts from a hidden button and a null command so a stale command cannot stay enabled. It
     * then shows the find-car command from the tbox list in network mode or from the bluetooth
     * list in Bluetooth mode.
     */
    private fun bindRemoteActionAvailability() {
        val vin = DataManager.defaultCarInfoBean?.vin
        val bluetoothSelected = VehicleControlModeCenter.isBluetoothSelected(vin)
        availableFindCarCommand = null
        findViewById<TextView>(R.id.remote_action_group).visibility = View.GONE
        if (!bluetoothSelected) {
            bindFindCarVisibility(FindCarCommandResolver.find(DataManager.remoteCmdListModel?.data?.tbox, false))
            return
        }
        // For AUTHORIZED cars the decision is made inside the getOwnedSecureKeys callback, and the
        // button stays hidden unless that callback's check passes.
        if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") {
            BlueToothManager.getOwnedSecureKeys { list ->
                val hasSelectedSecureKey = list?.any { vin == DataManager.authoriedCmdListModel?.vin } == true
                bindFindCarVisibility(if (hasSelectedSecureKey) FindCarCommandResolver.find(DataManager.remoteCmdListModel?.data?.bluetooth, true) else null)
            }
        } else {
            bindFindCarVisibility(FindCarCommandResolver.find(DataManager.remoteCmdListModel?.data?.bluetooth, true))
        }
    }

    /**
     * The only place availableFindCarCommand is set to a non-null value, which
     * dispatchFlashCommand checks before sending.
     */
    internal fun bindFindCarVisibility(command: CmdListData?) {
        availableFindCarCommand = command
        findViewById<TextView>(R.id.remote_action_group).visibility = if (command != null) View.VISIBLE else View.GONE
    }

    /**
     * Shows a placeholder unless both positions are known, then formats the straight-line
     * distance. For example, 850.7 m shows as "距您850m" and 12345 m as "距您12.3km".
     */
    private fun updateDistanceLabel() {
        if (vehicleLatitude == 0.0 || vehicleLongitude == 0.0 || currentLatitude == 0.0 || currentLongitude == 0.0) {
            findViewById<TextView>(R.id.vehicle_distance).text = "距您--"
            return
        }
        val distance = AMapUtils.calculateLineDistance(
            LatLng(vehicleLatitude, vehicleLongitude),
            LatLng(currentLatitude, currentLongitude)
        )
        val text = if (distance < 1000f) {
            "距您${distance.toInt()}m"
        } else {
            "距您${String.format(Locale.CHINA, "%.1fkm", distance / 1000f)}"
        }
        findViewById<TextView>(R.id.vehicle_distance).text = text
    }

    /**
     * Without a fix the existing marker is left where it is rather than removed.
     */
    private fun updateCurrentLocationMarker() {
        if (currentLatitude == 0.0 || currentLongitude == 0.0) {
            return
        }
        val target = LatLng(currentLatitude, currentLongitude)
        if (currentLocationMarkerDescriptor == null) {
            currentLocationMarkerDescriptor = createCurrentLocationMarkerDescriptor()
        }
        if (currentLocationMarker == null) {
            currentLocationMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(target)
                    .anchor(0.5f, 1f)
                    .icon(currentLocationMarkerDescriptor)
            )
        } else {
            currentLocationMarker?.position = target
        }
    }

    private fun updateSelectedPlaceMarker() {
        // Here both coordinates must be zero to count as no selection, unlike the vehicle checks,
        // which need only one.
        if (selectedPlaceLatitude == 0.0 && selectedPlaceLongitude == 0.0) {
            selectedPlaceMarker?.remove()
            selectedPlaceMarker = null
            return
        }

        val target = LatLng(selectedPlaceLatitude, selectedPlaceLongitude)
        if (selectedPlaceMarkerDescriptor == null) {
            selectedPlaceMarkerDescriptor = createSelectedPlaceMarkerDescriptor()
        }
        if (selectedPlaceMarker == null) {
            selectedPlaceMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(target)
                    .anchor(0.5f, 0.5f)
                    .icon(selectedPlaceMarkerDescriptor)
            )
        } else {
            selectedPlaceMarker?.position = target
        }
    }

    /**
     * The current place name is passed as the initial keyword; the pick comes back through
     * onActivityResult under REQUEST_CODE_SEARCH.
     */
    private fun openPoiSearch() {
        startActivityForResult(
            Intent(this, PoiSearchActivity::class.java).apply {
                putExtra("search_mode", "pick_poi")
                putExtra("search_hint", "请输入地点")
                putExtra("search_poi_type", "gas")
                putExtra("return_result_to_caller", true)
                putExtra("initial_keyword", selectedPlaceName)
            },
            REQUEST_CODE_SEARCH
        )
    }

    /**
     * Entry point of the find-car flow. It rejects the tap while a command is sending, when no
     * vehicle is bound, when Bluetooth mode is on but not connected, or when the available command
     * does not match the mode. It then records the pending action and starts the security-code
     * check.
     */
    private fun dispatchFlashCommand() {
        if (remoteViewModel.sendingCmd) {
            L.showShort("命令正在发送中...")
            return
        }
        if (DataManager.defaultCarInfoBean?.vin.isNullOrEmpty()) {
            L.showShort("请先绑定车辆")
            return
        }

        val bluetoothSelected = VehicleControlModeCenter.isBluetoothSelected(DataManager.defaultCarInfoBean?.vin)
        if (bluetoothSelected && !BluetoothConnectionStateCenter.sync(DataManager.defaultCarInfoBean?.vin)) {
            L.showShort("蓝牙未连接")
            return
        }
        // Bluetooth mode expects code "11102" and network mode "00002"; a command from the other
        // list, or none, is refused.
        val expectedCmdCode = if (bluetoothSelected) "11102" else "00002"
        if (availableFindCarCommand?.cmdCode != expectedCmdCode) {
            L.showShort("当前车辆不支持该远控")
            return
        }

        // The pending vin is captured here so sendFlashCommand can detect a change of default
        // vehicle while dialogs are open.
        realName {
            pendingRemoteAction = PendingRemoteAction.FLASH
            pendingCommandBluetooth = bluetoothSelected
            pendingCommandVin = DataManager.defaultCarInfoBean?.vin
            checkExistCode()
        }
    }

    /**
     * Offline, the server check is skipped and the code is confirmed directly. Online, the result
     * comes back through the checkExistCodebaseModel observer, and the error callback clears the
     * flow.
     */
    private fun checkExistCode() {
        if (!NetWorkUtils.hasNetwork(this)) {
            checkPin()
            return
        }
        awaitingSafeCodeCheck = true
        showDialog("")
        saveCodeViewModel.checkExistCode(DataManager.loginInfoBean?.data?.hash) {
            awaitingSafeCodeCheck = false
            pendingRemoteAction = null
            hideDialog()
            L.showShort("安全码验证失败，请重试")
        }
    }

    /**
     * Both security-code helpers clear the pending action when cancelled and call sendFlashCommand
     * when they succeed.
     */
    private fun checkPin() {
        RemoteSecurityCodeFlow.confirmIfNeeded(this, { pendingRemoteAction = null }, { sendFlashCommand() })
    }

    private fun showSafeCodeDialog() {
        RemoteSecurityCodeFlow.setIfNeeded(this, { pendingRemoteAction = null }, { sendFlashCommand() })
    }

    /**
     * Final step of the flow. It drops the command if the default vehicle changed since the tap,
     * hands Bluetooth commands to sendBluetoothFlashCommand, and otherwise sends a signed network
     * request whose reply reaches the remoteSendModel observer.
     */
    private fun sendFlashCommand() {
        val vin = pendingCommandVin
        if (vin.isNullOrEmpty() || vin != DataManager.defaultCarInfoBean?.vin) {
            pendingRemoteAction = null
            return
        }
        // The pending action is cleared before the Bluetooth send, so the remoteSendModel observer
        // ignores any network replies for this flow.
        if (pendingCommandBluetooth) {
            pendingRemoteAction = null
            sendBluetoothFlashCommand(vin)
            return
        }
        if (!NetWorkUtils.hasNetwork(this)) {
            pendingRemoteAction = null
            remoteViewModel.sendingCmd = false
            L.showShort("远程指令需要网络连接")
            return
        }
        // The command is looked up again from the current tbox list instead of reusing
        // availableFindCarCommand.
        val command = FindCarCommandResolver.find(DataManager.remoteCmdListModel?.data?.tbox, false) ?: run {
            pendingRemoteAction = null
            remoteViewModel.sendingCmd = false
            L.showShort("当前车辆不支持该远控")
            return
        }
        // From here until polling ends, dispatchFlashCommand rejects new taps.
        remoteViewModel.sendingCmd = true
        val bodyMap = hashMapOf<String, Any?>(
            "cmdCode" to command.cmdCode,
            "deviceId" to vin,
            "deviceType" to "VEHICLE",
            "params" to command.param,
            "hash" to DataManager.loginInfoBean?.data?.hash,
            "securityCode" to PrefUtils.get("securityCode", ""),
            "createdBy" to DataManager.userInfoBean?.data?.phoneNumber
        )
        // The PKCS#7 signature covers only the command code and is added to the same map before it
        // is serialized to JSON.
        bodyMap["signCode"] = PkiManager.getInstance().pkcs7Sign(command.cmdCode)
        remoteViewModel.sendRemoteCommend(
            DataManager.loginInfoBean?.data?.token,
            DataManager.userInfoBean?.data?.id,
            ToJsonFactory.toJson(bodyMap)
        )
    }

    private fun createVehicleMarkerDescriptor(): BitmapDescriptor {
        return BitmapDescriptorFactory.fromResource(R.mipmap.car_icon)
    }

    private fun createCurrentLocationMarkerDescriptor(): BitmapDescriptor {
        return MapMarkerDescriptorFactory.createUserLocationMarkerDescriptor(this)
    }

    /**
     * Renders a 32dp image view off-screen into a bitmap so the marker has a fixed size whatever
     * the source image size is.
     */
    private fun createSelectedPlaceMarkerDescriptor(): BitmapDescriptor {
        val size = dp(32)
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
            addView(ImageView(this@VehicleLocationMapActivity).apply {
                setImageResource(R.mipmap.service_poi_search_point)
                scaleType = ImageView.ScaleType.FIT_XY
            }, FrameLayout.LayoutParams(size, size))
        }
        // A view that is not attached to a window must be measured and laid out before draw, or it
        // has no size and draws nothing.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, size, size)
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { bitmap ->
            container.draw(Canvas(bitmap))
        })
    }

    /**
     * Joins the non-blank parts with no separator. For example, province "A", city "B", a blank
     * district and snippet "C" give "ABC".
     */
    private fun buildPoiAddress(poiItem: PoiItem): String {
        return listOf(poiItem.provinceName, poiItem.cityName, poiItem.adName, poiItem.snippet)
            .filter { !it.isNullOrBlank() }
            .joinToString(separator = "")
    }

    /**
     * Success and failure both unlock the button and clear the flow; success also refreshes the
     * vehicle data.
     */
    private fun startFlashCommandStatusPolling(sendId: String?) {
        remotePollCoordinator.startStatusPolling(sendId, {
            remoteViewModel.sendingCmd = false
            pendingRemoteAction = null
            refreshVehicleData()
        }, { message: String ->
            remoteViewModel.sendingCmd = false
            pendingRemoteAction = null
            L.showShort(message)
        }, {})
    }

    /**
     * Checks the connection and command code again, since they may have changed during the
     * security-code dialogs. It then records vin, code and tag so the response can be matched,
     * starts the timeout and sends.
     */
    private fun sendBluetoothFlashCommand(vin: String) {
        if (!BluetoothConnectionStateCenter.sync(vin)) {
            L.showShort("蓝牙未连接")
            return
        }
        if (availableFindCarCommand?.cmdCode != "11102") {
            L.showShort("当前车辆不支持该远控")
            return
        }
        try {
            val builder = QuaririaVehicleCommand.Builder()
            builder.setVin(vin).initWithCode(4)
            val command = builder.create()
            bluetoothCommandVin = vin
            bluetoothCommandCode = command.commandCode
            bluetoothCommandTag = command.commandTag
            bluetoothSending = true
            findViewById<TextView>(R.id.remote_action_group).postDelayed(bluetoothTimeoutRunnable, 120000L)
            QuaririaSecureKeyManager.sendVehicleCommand(command)
        } catch (e: Exception) {
            // finishBluetoothCommand returns early unless bluetoothSending is true, so the flag is
            // set here to make the failure toast appear.
            bluetoothSending = true
            finishBluetoothCommand("寻车指令发送失败")
        }
    }

    /**
     * A response counts only while a command is in flight and its vin, code and tag all equal the
     * stored ones; stored null code or tag never match.
     */
    internal fun isCurrentBluetoothResponse(response: QuaririaVehicleCommandResponse?): Boolean {
        return bluetoothSending &&
            response != null &&
            response.vin == bluetoothCommandVin &&
            bluetoothCommandCode != null &&
            response.commandCode == bluetoothCommandCode &&
            bluetoothCommandTag != null &&
            response.commandTag == bluetoothCommandTag
    }

    /**
     * Ends the in-flight command at most once: the flag check makes repeated calls from the
     * timeout and the listener harmless. A null message means success.
     */
    internal fun finishBluetoothCommand(message: String?) {
        if (!bluetoothSending) {
            return
        }
        bluetoothSending = false
        bluetoothCommandVin = null
        bluetoothCommandCode = null
        bluetoothCommandTag = null
        findViewById<TextView>(R.id.remote_action_group).removeCallbacks(bluetoothTimeoutRunnable)
        L.showShort(message ?: "寻车成功")
    }

    /**
     * The displayed address text is passed as the destination label.
     */
    private fun openVehicleNavigation() {
        if (vehicleLatitude == 0.0 || vehicleLongitude == 0.0) {
            L.showShort("暂无车辆位置")
            return
        }
        MapAlertChooser.displayWindowCar(
            this,
            currentLatitude,
            currentLongitude,
            vehicleLatitude,
            vehicleLongitude,
            findViewById<TextView>(R.id.vehicle_address).text.toString()
        )
    }

    private fun requestVehicleAddress(latitude: Double, longitude: Double) {
        geocodeSearch?.getFromLocationAsyn(
            RegeocodeQuery(LatLonPoint(latitude, longitude), 20f, "autonavi").apply {
                poiType = "car"
            }
        )
    }

    /**
     * Stores the target first so a later layout sync can re-apply it. The camera move itself is
     * posted, so it runs after layout, when the visible center can be computed.
     */
    private fun moveCameraToVisibleCenter(target: LatLng, zoom: Float, animate: Boolean) {
        val map = aMap ?: return
        lastCameraTarget = target
        lastCameraZoom = zoom

        findViewById<FrameLayout>(R.id.vehicle_map_root).post {
            val visibleCenterY = updateOverlayPositions()
            // A zero center means the layout is not ready; the camera still moves using the map's
            // current center point.
            if (visibleCenterY > 0) {
                lastVisibleCenterY = visibleCenterY
                map.setPointToCenter(findViewById<FrameLayout>(R.id.vehicle_map_root).width / 2, visibleCenterY)
            }
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom))
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom))
            }
        }
    }

    /**
     * Re-applies the visible center after a layout change. It returns early when the layout is not
     * ready or the center has not changed, so repeated layout passes do not keep moving the
     * camera.
     */
    private fun syncOverlayLayout(recenterCamera: Boolean) {
        val map = aMap ?: return
        val visibleCenterY = updateOverlayPositions()
        if (visibleCenterY <= 0) {
            return
        }
        val root = findViewById<FrameLayout>(R.id.vehicle_map_root)
        if (root.width <= 0 || visibleCenterY == lastVisibleCenterY) {
            return
        }

        lastVisibleCenterY = visibleCenterY
        map.setPointToCenter(root.width / 2, visibleCenterY)
        if (recenterCamera && lastCameraTarget != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastCameraTarget, lastCameraZoom))
        }
    }

    /**
     * Pushes the right-hand buttons and the find-car button above the bottom card. It returns the
     * y coordinate midway between the top overlay and the card, at least 100dp below the overlay,
     * or 0 when the layout is not ready.
     */
    private fun updateOverlayPositions(): Int {
        val bottomCardTop = findViewById<LinearLayout>(R.id.bottom_info_card).top
        if (bottomCardTop <= 0) {
            return 0
        }

        // Height of the area the bottom card covers, measured from the root's bottom edge.
        val bottomInset = findViewById<FrameLayout>(R.id.vehicle_map_root).height - bottomCardTop
        findViewById<LinearLayout>(R.id.right_floating_group).apply {
            (layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                val newBottomMargin = bottomInset + dp(19)
                if (layoutParams.bottomMargin != newBottomMargin) {
                    layoutParams.bottomMargin = newBottomMargin
                    setLayoutParams(layoutParams)
                }
            }
        }

        findViewById<TextView>(R.id.remote_action_group).apply {
            (layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                val newBottomMargin = bottomInset + dp(16)
                if (layoutParams.bottomMargin != newBottomMargin) {
                    layoutParams.bottomMargin = newBottomMargin
                    setLayoutParams(layoutParams)
                }
            }
        }

        val topContainerBottom = findViewById<RelativeLayout>(R.id.top_overlay_container).bottom + dp(16)
        val bottomCardTopAfterLayout = findViewById<LinearLayout>(R.id.bottom_info_card).top
        if (bottomCardTopAfterLayout <= topContainerBottom) {
            return 0
        }
        // Example at density 3: overlay bottom 200 gives 248, and card top 1500 gives max(548, 248
        // + 1252 / 2) = 874.
        return max(topContainerBottom + dp(100), topContainerBottom + (bottomCardTopAfterLayout - topContainerBottom) / 2)
    }

    /**
     * Rounds to the nearest pixel. For example, 12dp at density 2.75 gives 33.5, which becomes 33.
     */
    private fun dp(value: Int): Int {
        return (resources.displayMetrics.density * value + 0.5f).toInt()
    }

    /**
     * Activity-scoped view models are created on first use without synchronization; the internal
     * ones are reachable from other classes in the module.
     */
    internal val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also { it.setView(this) }
    }

    internal val remoteViewModel: RemoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RemoteViewModel::class.java).also { it.setView(this) }
    }

    private val saveCodeViewModel: SaveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(SaveCodeViewModel::class.java).also { it.setView(this) }
    }

    /**
     * Cancelled in onDestroy.
     */
    private val remotePollCoordinator: RemotePollCoordinator by lazy(LazyThreadSafetyMode.NONE) {
        RemotePollCoordinatorInitializer(this)()
    }

    /**
     * Markers are created on the first usable position and then moved; only the vehicle and
     * selected-place markers are ever removed.
     */
    private var vehicleMarker: Marker? = null
    private var currentLocationMarker: Marker? = null
    private var selectedPlaceMarker: Marker? = null
    private var vehicleMarkerDescriptor: BitmapDescriptor? = null
    private var currentLocationMarkerDescriptor: BitmapDescriptor? = null
    private var selectedPlaceMarkerDescriptor: BitmapDescriptor? = null

    /**
     * 0.0 in any of these means unknown; see the class comment.
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    private var vehicleLatitude = 0.0
    private var vehicleLongitude = 0.0
    private var selectedPlaceLatitude = 0.0
    private var selectedPlaceLongitude = 0.0
    private var selectedPlaceName = ""
    private var selectedPlaceAddress = ""

    /**
     * Non-null while a find-car flow is between the tap and the send; cleared on every cancel,
     * failure and completion path.
     */
    private var pendingRemoteAction: PendingRemoteAction? = null
    private var awaitingSafeCodeCheck = false
    private var pendingCommandVin: String? = null
    /**
     * Chooses the Bluetooth branch in sendFlashCommand and makes the network reply observer ignore
     * replies.
     */
    private var pendingCommandBluetooth = false
    /**
     * Set only through bindFindCarVisibility and compared with the expected command code before
     * sending.
     */
    private var availableFindCarCommand: CmdListData? = null
    /**
     * True from the Bluetooth send until finishBluetoothCommand runs; it gates both response
     * matching and finishing.
     */
    internal var bluetoothSending = false
    /**
     * Identify the in-flight Bluetooth command for isCurrentBluetoothResponse; cleared when it
     * finishes.
     */
    private var bluetoothCommandVin: String? = null
    private var bluetoothCommandCode: Int? = null
    private var bluetoothCommandTag: Byte? = null

    /**
     * FLASH is the only action; a non-null value marks a find-car flow in progress.
     */
    private enum class PendingRemoteAction {
        FLASH
    }

}
