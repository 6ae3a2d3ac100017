/*
 * Lets the user create or edit a circular geofence on an AMap map by choosing a center, a radius
 * in whole kilometres and entry and exit reminders, then sends it to CarsFenceViewModel. initData
 * starts from the optional "data" extra, and bindInitialState falls back to the car's live
 * position and then the stored current position. A new center can come from the search screen
 * result, the current-location button or the initial state, and each of these calls
 * updateFenceOverlay, which moves the marker and circle and fits the camera into the band between
 * the top overlay and the bottom sheet. Reverse geocoding fills in an address asynchronously, and
 * a reply is dropped unless its coordinates still match the chosen center. Saving posts JSON to
 * either create or modify, and either LiveData reply closes the screen with result code 10.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonRadioButtonView
import com.nx.isuzu.widget.CommonStepSliderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.mlocationinfo.model.CreateFenceModel
import com.nx.kv.mlocationinfo.model.FenceListPageData
import com.nx.kv.mlocationinfo.viewModel.CarsFenceViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import kotlin.LazyThreadSafetyMode
import kotlin.Pair
import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * Implements the geocode listener so the GeocodeSearch built in setupGeocoder delivers its replies
 * straight to onRegeocodeSearched.
 */
class AddFenceActivity : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Created on first access in dataObserver or saveFence, and bound to this activity through
     * setView; NONE skips locking because it is reached only from lifecycle and click callbacks.
     */
    private val carsFenceViewModel: CarsFenceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsFenceViewModel::class.java).apply {
            setView(this@AddFenceActivity)
        }
    }

    /**
     * The fence being edited; null means create mode, which picks the panel title and whether
     * saveFence calls createCarFence or modifyCarFence.
     */
    private var fenceListPageData: FenceListPageData? = null
    /**
     * Marker and circle are added once, on the first valid center, and are then moved in place
     * rather than re-added.
     */
    private var aMap: AMap? = null
    private var fenceMarker: Marker? = null
    private var fenceCircle: Circle? = null
    private var geocodeSearch: GeocodeSearch? = null

    /**
     * Chosen fence center; a 0.0/0.0 pair means no center yet, so updateFenceOverlay draws nothing
     * and saveFence refuses to submit.
     */
    private var chooseLatitude = 0.0
    private var chooseLongitude = 0.0
    /**
     * Coordinates of the last reverse-geocode request; NaN until the first request, so
     * isSameLocation compares false and any earlier reply is ignored.
     */
    private var reverseGeocodeLatitude = Double.NaN
    private var reverseGeocodeLongitude = Double.NaN
    private var radiusKm = 1
    /**
     * Reminder flags; the chip handlers and bindInitialState keep at least one of them true.
     */
    private var inFlag = true
    private var outFlag = false
    /**
     * The display name is shown in the center row and becomes the fence name, while the address is
     * sent as centerAddr.
     */
    private var selectedDisplayName = ""
    private var selectedAddress = ""

    override fun getLayoutId(): Int = R.layout.activity_add_fence_layout

    override fun initTopBar() = Unit

    override fun initData(savedInstanceState: Bundle?) {
        // The privacy calls run before MapView.onCreate and before GeocodeSearch is built, because
        // the AMap SDK expects privacy consent before its map and search objects are used.
        MapsInitializer.updatePrivacyShow(this, true, true)
        MapsInitializer.updatePrivacyAgree(this, true)
        QMUIStatusBarHelper.translucent(this)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        fenceListPageData = intent.getParcelableExtra("data")
        // MapView.onCreate must run before setupMap reads mapView.map.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        setupMap()
        setupGeocoder()
        applyInsets()
        findViewById<CommonBottomButtonBarView>(R.id.save_bottom_bar).configure(
            backgroundColor = ContextCompat.getColor(this, android.R.color.white)
        )
        findViewById<CommonBottomButtonBarView>(R.id.save_bottom_bar).primaryButtonView.text = "保存"
        findViewById<CommonBottomButtonBarView>(R.id.save_bottom_bar).primaryButtonView.setOnClickListener {
            saveFence()
        }
        // Runs after setupMap and setupGeocoder because it draws overlays and may start a reverse
        // geocode.
        bindInitialState()
        // Posted so the root has been measured; the sheet's layout listener repositions the button
        // again whenever the sheet's bounds change.
        findViewById<FrameLayout>(R.id.add_fence_root).post {
            updateCurrentLocationButtonLayout()
        }
        findViewById<LinearLayout>(R.id.bottom_sheet).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateCurrentLocationButtonLayout()
        }
    }

    override fun getNetData() = Unit

    override fun bindEvent() {
        findViewById<FrameLayout>(R.id.back_button).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.close_button).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.search_button).setOnClickListener { openPoiSearch() }
        findViewById<ImageView>(R.id.current_location_button).setOnClickListener { moveToCurrentLocation() }
        findViewById<LinearLayout>(R.id.center_row).setOnClickListener { openPoiSearch() }
        // The slider reports whole kilometres; the label, circle and camera are refreshed on each
        // change.
        findViewById<CommonStepSliderView>(R.id.radius_slider_view).onValueChanged = { value, _ ->
            radiusKm = value
            updateRadiusUi()
            updateFenceOverlay()
        }
        // At least one reminder type must stay selected
        findViewById<LinearLayout>(R.id.in_remind_chip).setOnClickListener {
            // A chip toggles unless it is the only selected one. Example: in=true and out=false;
            // tapping in finds both !inFlag and outFlag false, so nothing changes and the UI is
            // just redrawn.
            if (!inFlag || outFlag) {
                inFlag = !inFlag
            }
            updateReminderUi()
        }
        findViewById<LinearLayout>(R.id.out_remind_chip).setOnClickListener {
            if (!outFlag || inFlag) {
                outFlag = !outFlag
            }
            updateReminderUi()
        }
        // The radio views are display-only; taps on the surrounding chip drive the state instead.
        findViewById<CommonRadioButtonView>(R.id.in_checkbox).isClickable = false
        findViewById<CommonRadioButtonView>(R.id.out_checkbox).isClickable = false
    }

    override fun dataObserver() {
        // Any emitted value counts as success: the payload is not inspected, the dialog is closed
        // and result 10 is returned to the caller.
        carsFenceViewModel.createFenceModel.observe(this, Observer<CreateFenceModel> {
            hideDialog()
            setResult(10, Intent())
            finish()
        })
        carsFenceViewModel.modifyFenceBaseModel.observe(
            this,
            Observer<BaseModel> {
                hideDialog()
                setResult(10, Intent())
                finish()
            },
        )
    }

    override fun onResume() {
        super.onResume()
        // MapView needs each activity lifecycle event forwarded, or the map will not render or
        // release correctly.
        findViewById<MapView>(R.id.mapView).onResume()
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        // Clearing the reference makes later calls through geocodeSearch?. do nothing.
        geocodeSearch = null
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) = Unit

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Failed or empty replies leave the current address and name as they are.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
            return
        }

        // Ignore results for a center that has changed since the request
        if (!isSameLocation(chooseLatitude, chooseLongitude, reverseGeocodeLatitude, reverseGeocodeLongitude)) {
            return
        }

        // Prefers the first POI title and falls back to the formatted address; a blank result
        // keeps the previous text.
        val address = resolveFenceCenterAddress(result)
        if (address.isBlank()) {
            return
        }

        // A geocoded address replaces both the name and the address, so a name taken from search
        // is overwritten only if a reply for the same coordinates arrives later.
        selectedAddress = address
        selectedDisplayName = address
        updateCenterName()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked result takes precedence in order: POI, then dealer, then bare coordinates
        // with a name. Anything else returns without touching state.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
            val poiResult = data.getParcelableExtra<PoiItem>("search_result_poi")
            val dealerResult = data.getParcelableExtra<DealerListPageData>("search_result_dealer")
            val nameResult = data.getStringExtra("search_result_name").orEmpty()
            val latitudeResult = data.getDoubleExtra("search_result_latitude", 0.0)
            val longitudeResult = data.getDoubleExtra("search_result_longitude", 0.0)

            when {
                poiResult != null -> {
                    selectedDisplayName = poiResult.title.orEmpty()
                    selectedAddress = buildPoiAddress(poiResult).ifBlank { selectedDisplayName }
                    chooseLatitude = poiResult.latLonPoint.latitude
                    chooseLongitude = poiResult.latLonPoint.longitude
                }

                dealerResult != null -> {
                    selectedDisplayName = dealerResult.name.orEmpty()
                    selectedAddress = dealerResult.address.orEmpty().ifBlank { selectedDisplayName }
                    // Dealer coordinates are strings; an unparsable value becomes 0.0, so the
                    // names change but updateFenceOverlay draws nothing and saveFence rejects it.
                    chooseLatitude = dealerResult.latitude?.toDoubleOrNull() ?: 0.0
                    chooseLongitude = dealerResult.longitude?.toDoubleOrNull() ?: 0.0
                }

                // Bare coordinates are accepted when either one is non-zero. No reverse geocode is
                // started here, so the returned name is kept.
                latitudeResult != 0.0 || longitudeResult != 0.0 -> {
                    selectedDisplayName = nameResult
                    selectedAddress = nameResult
                    chooseLatitude = latitudeResult
                    chooseLongitude = longitudeResult
                }

                else -> return
            }

            updateCenterName()
            updateFenceOverlay(animated = true)
        }
    }

    private fun setupMap() {
        // The built-in zoom and location controls are turned off; the layout provides its own
        // current-location button.
        aMap = findViewById<MapView>(R.id.mapView).map
        aMap?.apply {
            mapType = AMap.MAP_TYPE_NORMAL
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            isMyLocationEnabled = false
        }
    }

    private fun setupGeocoder() {
        geocodeSearch = GeocodeSearch(this).apply {
            setOnGeocodeSearchListener(this@AddFenceActivity)
        }
    }

    private fun bindInitialState() {
        val initialCenter = resolveInitialCenter()
        chooseLatitude = initialCenter.first
        chooseLongitude = initialCenter.second
        // The stored radius may be any type. Examples: "2.7" becomes 2, "500" is clamped to 300,
        // and null or blank becomes 1.
        radiusKm = formatRadiusValue(fenceListPageData?.radius)?.coerceIn(MIN_RADIUS_KM, MAX_RADIUS_KM) ?: MIN_RADIUS_KM
        // Missing flags default to in-reminder on and out-reminder off, and a stored pair of
        // false/false is forced back to in only.
        inFlag = fenceListPageData?.isIn?.equals("true", ignoreCase = true) ?: true
        outFlag = fenceListPageData?.isOut?.equals("true", ignoreCase = true) ?: false
        if (!inFlag && !outFlag) {
            inFlag = true
        }

        // Elvis skips only nulls, so a blank but non-null centerAddr ends the chain, and the
        // reverse geocode below then supplies the address.
        selectedAddress = fenceListPageData?.centerAddr
            ?: fenceListPageData?.name
            ?: DataManager.carRealTimeBean?.address
            ?: PrefUtils.get("currentAddress", "")
            ?: PrefUtils.get("carAddress", "")
        // The fence name is used only when it is non-blank; otherwise the display falls back to
        // the address.
        selectedDisplayName = fenceListPageData?.name
            ?.takeIf { it.isNotBlank() }
            ?: selectedAddress
        findViewById<TextView>(R.id.panel_title).text =
            if (fenceListPageData == null) "新建电子围栏" else "编辑电子围栏"

        findViewById<CommonStepSliderView>(R.id.radius_slider_view).configure(
            minValue = MIN_RADIUS_KM,
            maxValue = MAX_RADIUS_KM,
            value = radiusKm,
            trackStyle = CommonStepSliderView.TrackStyle.BLUE,
        )
        updateRadiusUi()
        updateReminderUi()
        updateCenterName()
        updateFenceOverlay(animated = false)
        // Geocodes only when no address came from any source and a usable center exists.
        if (selectedAddress.isBlank() && hasValidLocation(chooseLatitude, chooseLongitude)) {
            requestFenceCenterAddress(chooseLatitude, chooseLongitude)
        }
    }

    private fun openPoiSearch() {
        // The result comes back to onActivityResult under REQUEST_CODE_SEARCH; the current name,
        // or the address, seeds the search box.
        startActivityForResult(
            Intent(this, PoiSearchActivity::class.java).apply {
                putExtra("search_mode", "pick_poi")
                putExtra("search_hint", "请输入地点")
                putExtra("search_poi_type", "gas")
                putExtra("return_result_to_caller", true)
                putExtra("initial_keyword", selectedDisplayName.ifBlank { selectedAddress })
            },
            REQUEST_CODE_SEARCH,
        )
    }

    private fun updateRadiusUi() {
        findViewById<TextView>(R.id.radius_value).text = "${radiusKm}km"

        val radiusSlider = findViewById<CommonStepSliderView>(R.id.radius_slider_view)
        // The slider is written back only when its value differs, with notify = false, so the
        // change does not loop back into onValueChanged.
        if (radiusSlider.getValue() != radiusKm) {
            radiusSlider.setValue(radiusKm, notify = false)
        }
    }

    /**
     * Selected chips get the selected drawable and white text; unselected chips get translucent
     * black text.
     */
    private fun updateReminderUi() {
        findViewById<CommonRadioButtonView>(R.id.in_checkbox).setChecked(inFlag, notify = false)
        findViewById<CommonRadioButtonView>(R.id.out_checkbox).setChecked(outFlag, notify = false)
        findViewById<LinearLayout>(R.id.in_remind_chip).background = ContextCompat.getDrawable(
            this,
            if (inFlag) R.drawable.bg_fence_option_chip_selected else R.drawable.bg_fence_option_chip_unselected,
        )
        findViewById<LinearLayout>(R.id.out_remind_chip).background = ContextCompat.getDrawable(
            this,
            if (outFlag) R.drawable.bg_fence_option_chip_selected else R.drawable.bg_fence_option_chip_unselected,
        )
        findViewById<TextView>(R.id.in_remind_text).setTextColor(
            if (inFlag) 0xFFFFFFFF.toInt() else 0xBF000000.toInt(),
        )
        findViewById<TextView>(R.id.out_remind_text).setTextColor(
            if (outFlag) 0xFFFFFFFF.toInt() else 0xBF000000.toInt(),
        )
    }

    private fun updateCenterName() {
        // Falls back from name to address to a placeholder, and the placeholder is then recognised
        // by its text to pick the grey color.
        findViewById<TextView>(R.id.center_name).text = when {
            selectedDisplayName.isNotBlank() -> selectedDisplayName
            selectedAddress.isNotBlank() -> selectedAddress
            else -> "请选择围栏中心"
        }
        findViewById<TextView>(R.id.center_name).setTextColor(
            ContextCompat.getColor(
                this,
                if (findViewById<TextView>(R.id.center_name).text.isNullOrBlank() ||
                    findViewById<TextView>(R.id.center_name).text == "请选择围栏中心"
                ) {
                    R.color.trip_placeholder_text
                } else {
                    R.color.trip_title_text
                },
            ),
        )
    }

    private fun updateFenceOverlay(animated: Boolean = false) {
        // Both coordinates at 0.0 mean no center, so neither overlay is created.
        if (chooseLatitude == 0.0 && chooseLongitude == 0.0) {
            return
        }

        val center = LatLng(chooseLatitude, chooseLongitude)
        if (fenceMarker == null) {
            fenceMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(center)
                    .anchor(0.5f, 0.8f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_icon)),
            )
        } else {
            fenceMarker?.position = center
        }
        if (fenceCircle == null) {
            fenceCircle = aMap?.addCircle(
                CircleOptions()
                    .center(center)
                    .radius(radiusKm * 1000.0)
                    .strokeColor(0xFF005EFF.toInt())
                    .fillColor(0x1A005EFF)
                    .strokeWidth(dp(1).toFloat()),
            )
        } else {
            fenceCircle?.center = center
            fenceCircle?.radius = radiusKm * 1000.0
        }

        // The camera refits on every change, using an animation only when the user moved the
        // center.
        fitFenceIntoVisibleArea(center, radiusKm * 1000.0, animated)
    }

    private fun fitFenceIntoVisibleArea(center: LatLng, radiusMeters: Double, animated: Boolean) {
        val map = aMap ?: return
        // Posted so the root and bottom sheet have their sizes; an unmeasured root skips the
        // camera move entirely.
        findViewById<FrameLayout>(R.id.add_fence_root).post {
            if (findViewById<FrameLayout>(R.id.add_fence_root).width <= 0 || findViewById<FrameLayout>(R.id.add_fence_root).height <= 0) {
                return@post
            }

            // The bounds are 15% larger than the circle as a margin, for example 10 km gives an
            // 11.5 km half-size.
            val fenceBounds = buildFenceBounds(center, radiusMeters * FENCE_RADIUS_FIT_SCALE)
            val horizontalPadding = dp(FENCE_CAMERA_PADDING_DP)
            // Vertical padding keeps the fence between the top overlay's bottom edge and the
            // bottom sheet's top edge, plus 16dp on each side.
            val topPadding = findViewById<RelativeLayout>(R.id.top_overlay_container).bottom + dp(16)
            val bottomPadding = findViewById<FrameLayout>(R.id.add_fence_root).height -
                findViewById<LinearLayout>(R.id.bottom_sheet).top + dp(16)
            val cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(
                fenceBounds,
                horizontalPadding,
                horizontalPadding,
                topPadding,
                bottomPadding,
            )
            if (animated) {
                map.animateCamera(cameraUpdate)
            } else {
                map.moveCamera(cameraUpdate)
            }
        }
    }

    private fun updateCurrentLocationButtonLayout() {
        // Skipped until the root and sheet are laid out; the layout listener retries later.
        if (findViewById<FrameLayout>(R.id.add_fence_root).height <= 0 || findViewById<LinearLayout>(R.id.bottom_sheet).top <= 0) {
            return
        }

        val locationButton = findViewById<ImageView>(R.id.current_location_button)
        val params = locationButton.layoutParams as? FrameLayout.LayoutParams ?: return
        // Keeps the button floating 19dp above the bottom sheet's top edge and 19dp from the right
        // edge.
        params.bottomMargin = findViewById<FrameLayout>(R.id.add_fence_root).height -
            findViewById<LinearLayout>(R.id.bottom_sheet).top + dp(19)
        params.rightMargin = dp(19)
        params.marginEnd = dp(19)
        findViewById<ImageView>(R.id.current_location_button).layoutParams = params
    }

    private fun moveToCurrentLocation() {
        val latitude = PrefUtils.get("currentLatitude", 0.0)
        val longitude = PrefUtils.get("currentLongitude", 0.0)
        // Rejects a zero in either coordinate, which is stricter than updateFenceOverlay's check
        // that both are zero.
        if (latitude == 0.0 || longitude == 0.0) {
            L.showShort("暂未获取到当前位置")
            return
        }

        chooseLatitude = latitude
        chooseLongitude = longitude
        // The geocode is requested before the overlay update; the reply is applied only if the
        // center has not changed again by then.
        requestFenceCenterAddress(latitude, longitude)
        updateFenceOverlay(animated = true)
    }

    private fun requestFenceCenterAddress(latitude: Double, longitude: Double) {
        // The request coordinates are recorded before sending so onRegeocodeSearched can match the
        // reply to the center that is still chosen.
        reverseGeocodeLatitude = latitude
        reverseGeocodeLongitude = longitude
        // 20f is the search radius in metres around the point, and GeocodeSearch.AMAP states that
        // the point uses AMap's own coordinate system.
        val query = RegeocodeQuery(
            LatLonPoint(latitude, longitude),
            20f,
            GeocodeSearch.AMAP,
        )
        geocodeSearch?.getFromLocationAsyn(query)
    }

    private fun resolveInitialCenter(): Pair<Double, Double> {
        // The fallback order is the stored fence center, then the car's live position, then the
        // last stored device position, and finally 0.0/0.0 for no center.
        val fenceLatitude = fenceListPageData?.centerLatitude?.toDoubleOrNull()
        val fenceLongitude = fenceListPageData?.centerLongitude?.toDoubleOrNull()
        if (hasValidLocation(fenceLatitude, fenceLongitude)) {
            return Pair(fenceLatitude ?: 0.0, fenceLongitude ?: 0.0)
        }

        val carLatitude = DataManager.carRealTimeBean?.gcLatitude?.toDoubleOrNull()
        val carLongitude = DataManager.carRealTimeBean?.gclongitude?.toDoubleOrNull()
        if (hasValidLocation(carLatitude, carLongitude)) {
            return Pair(carLatitude ?: 0.0, carLongitude ?: 0.0)
        }

        val currentLatitude = PrefUtils.get("currentLatitude", 0.0)
        val currentLongitude = PrefUtils.get("currentLongitude", 0.0)
        if (hasValidLocation(currentLatitude, currentLongitude)) {
            return Pair(currentLatitude, currentLongitude)
        }

        return Pair(0.0, 0.0)
    }

    private fun hasValidLocation(latitude: Double?, longitude: Double?): Boolean {
        // Null or zero in either coordinate counts as no position.
        return latitude != null &&
            longitude != null &&
            latitude != 0.0 &&
            longitude != 0.0
    }

    private fun resolveFenceCenterAddress(result: RegeocodeResult): String {
        val address = result.regeocodeAddress
        // The first POI's trimmed title wins; a blank or missing title falls back to the trimmed
        // formatted address, and the result is empty if both are missing.
        return address?.pois
            ?.firstOrNull()
            ?.title
            ?.trim()
            .orEmpty()
            .ifBlank { address?.formatAddress?.trim().orEmpty() }
    }

    private fun isSameLocation(
        latitude: Double,
        longitude: Double,
        targetLatitude: Double,
        targetLongitude: Double,
    ): Boolean {
        // 1e-6 degrees is roughly 0.1 m, so only a reply for essentially the same point is
        // accepted.
        return abs(latitude - targetLatitude) < 1e-6 &&
            abs(longitude - targetLongitude) < 1e-6
    }

    // Approximates the circle's bounding box using ~111320 m per degree
    private fun buildFenceBounds(center: LatLng, radiusMeters: Double): LatLngBounds {
        // Example at latitude 60°, where cos is 0.5: 1000 m gives a latitude delta of about
        // 0.00898° and a longitude delta of about 0.01797°. The 1e-6 floor prevents division by
        // zero near the poles, and the bounds are clamped to ±85° latitude and ±180° longitude.
        val latitudeDelta = radiusMeters / 111_320.0
        val latitudeRadians = Math.toRadians(center.latitude)
        val longitudeScale = 111_320.0 * kotlin.math.max(kotlin.math.cos(latitudeRadians).absoluteValue, 1e-6)
        val longitudeDelta = radiusMeters / longitudeScale

        return LatLngBounds.Builder()
            .include(LatLng((center.latitude + latitudeDelta).coerceAtMost(85.0), center.longitude))
            .include(LatLng((center.latitude - latitudeDelta).coerceAtLeast(-85.0), center.longitude))
            .include(LatLng(center.latitude, (center.longitude + longitudeDelta).coerceAtMost(180.0)))
            .include(LatLng(center.latitude, (center.longitude - longitudeDelta).coerceAtLeast(-180.0)))
            .build()
    }

    private fun saveFence() {
        // Either coordinate being zero blocks saving, with a toast.
        if (chooseLatitude == 0.0 || chooseLongitude == 0.0) {
            L.showShort("请选择围栏中心")
            return
        }
        if (!inFlag && !outFlag) {
            L.showShort("请选择提醒类型")
            return
        }

        // centerAddr falls back from address to name to a fixed label, and the fence name falls
        // back from name to centerAddr, so neither field is ever blank.
        val centerAddr = if (selectedAddress.isNotBlank()) {
            selectedAddress
        } else if (selectedDisplayName.isNotBlank()) {
            selectedDisplayName
        } else {
            "电子围栏"
        }
        val fenceName = if (selectedDisplayName.isNotBlank()) {
            selectedDisplayName
        } else {
            centerAddr
        }

        showDialog("")
        // Coordinates are sent as strings, the radius as an Int in km, and the flags as booleans;
        // a null vin, hash or phone is left as null in the map.
        val params = hashMapOf<String, Any?>(
            "name" to fenceName,
            "centerAddr" to centerAddr,
            "vin" to DataManager.defaultCarInfoBean?.vin,
            "hash" to DataManager.loginInfoBean?.data?.hash,
            "centerLatitude" to chooseLatitude.toString(),
            "centerLongitude" to chooseLongitude.toString(),
            "radius" to radiusKm,
            "isOut" to outFlag,
            "isIn" to inFlag,
            "createBy" to DataManager.userInfoBean?.data?.phoneNumber,
            "type" to "POINT",
            "systemType" to "APP_OWNER",
        )

        // Edit mode sends the existing id with the same body; either path ends in an observer in
        // dataObserver.
        if (fenceListPageData != null) {
            carsFenceViewModel.modifyCarFence(
                fenceListPageData?.id,
                ToJsonFactory.toJson(params),
            )
        } else {
            carsFenceViewModel.createCarFence(ToJsonFactory.toJson(params))
        }
    }

    private fun applyInsets() {
        // Uses the larger of the status bar height and the notch inset, so the overlay clears
        // both, plus 12dp.
        val statusTopInset = maxOf(
            QMUIStatusBarHelper.getStatusbarHeight(this),
            QMUINotchHelper.getSafeInsetTop(this),
        )
        findViewById<RelativeLayout>(R.id.top_overlay_container).setPadding(
            findViewById<RelativeLayout>(R.id.top_overlay_container).paddingLeft,
            statusTopInset + dp(12),
            findViewById<RelativeLayout>(R.id.top_overlay_container).paddingRight,
            findViewById<RelativeLayout>(R.id.top_overlay_container).paddingBottom,
        )
    }

    private fun buildPoiAddress(poiItem: PoiItem): String {
        // Joins province, city, district and snippet with no separator, skipping null or blank
        // parts.
        return listOf(
            poiItem.provinceName,
            poiItem.cityName,
            poiItem.adName,
            poiItem.snippet,
        ).filter { !it.isNullOrBlank() }.joinToString(separator = "")
    }

    private fun formatRadiusValue(radius: Any?): Int? {
        // Accepts numbers or strings; the value is truncated toward zero, and non-numeric text
        // gives null.
        val rawValue = radius?.toString()?.trim().orEmpty()
        if (rawValue.isBlank()) {
            return null
        }

        return rawValue.toDoubleOrNull()?.toInt()
    }

    private fun dp(value: Int): Int {
        val density = resources.displayMetrics.density
        // Rounds to the nearest pixel. Example: at density 2.75, 19dp gives 52.25 + 0.5 = 52.75,
        // which becomes 52.
        return (value * density + 0.5f).toInt()
    }

    companion object {
        /**
         * The radius limits bound both the slider and the stored value that is clamped in
         * bindInitialState.
         */
        private const val REQUEST_CODE_SEARCH = 4201
        private const val MIN_RADIUS_KM = 1
        private const val MAX_RADIUS_KM = 300
        private const val FENCE_CAMERA_PADDING_DP = 32
        private const val FENCE_RADIUS_FIT_SCALE = 1.15
    }
}
