/*
 * Shows a map with a bottom-sheet list of nearby service points (gas, charging, parking, dealers,
 * or several types merged) around a search center, plus a detail sheet for one chosen point. The
 * search center is the device location, or a picked place when the screen is opened as a
 * search-result page; initData chooses it, the first location fix can fill it, and a search-page
 * result replaces it. requestPoiPage sends each page request to an AMap keyword search, the dealer
 * view model, or a fan-out of parallel requests in all mode. Replies land in onPoiSearched,
 * handleDealerResult or handleAllTypePartialResult, which fill poiItems, the list adapter and the
 * markers. The flags isSearching, allModeRequestToken and pendingCameraMove guard against
 * overlapping searches, stale all-mode replies and camera moves made before the map has loaded.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.nx.isuzu.R
import com.nx.isuzu.adapter.ServicePoiListAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.DealerListModel
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.model.ServicePoiUiItem
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.DealerViewModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import kotlinx.android.synthetic.main.activity_service_poi_map.*
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Acts as the callback target for single-type POI searches, marker taps and location fixes.
 * All-mode keyword searches use their own anonymous listeners instead.
 */
class ServicePoiMapActivity : BaseRecyclerActivity(), PoiSearch.OnPoiSearchListener,
    AMap.OnMarkerClickListener, AMapLocationListener {

    /**
     * One of the TYPE_ constants. It decides which search path runs and which title, keyword and
     * icons are shown. It falls back to gas when the intent has no type.
     */
    private lateinit var poiType: String
    private var aMap: AMap? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private lateinit var listBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var listAdapter: ServicePoiListAdapter
    /**
     * The item shown in the detail sheet, or null in list mode. The navigation button does nothing
     * while this is null.
     */
    private var selectedItem: ServicePoiUiItem? = null
    /**
     * Last known device position. The pair (0.0, 0.0) means unknown and disables the location
     * marker and the current-location button.
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    /**
     * Makes sure only the first successful location fix starts a search. Later fixes only move the
     * location marker.
     */
    private var hasRequestedFreshSearch = false
    private var poiSearch: PoiSearch? = null
    /**
     * The latest single-type query. onPoiSearched compares each reply's query with this reference
     * to drop replies to older queries.
     */
    private var query: PoiSearch.Query? = null
    /**
     * Center used for every search, the list's distance anchor and the distance text. While it is
     * (0.0, 0.0), requestPoiPage refuses to search.
     */
    private var searchCenterLatitude = 0.0
    private var searchCenterLongitude = 0.0
    private var totalSearchPages = 0
    /**
     * True while a request is in flight. requestPoiPage and load-more drop new requests until a
     * reply clears it.
     */
    private var isSearching = false
    /**
     * When true, the center is a picked place, searches are not limited to the stored city, and
     * the search page returns its result here.
     */
    private var isSearchResultPage = false
    private var isMapLoaded = false
    /**
     * Number of all-mode sub-requests still unanswered. The merged list is built when it reaches
     * zero.
     */
    private var pendingAllModeRequestCount = 0
    /**
     * Bumped for each all-mode search. Replies that carry an older token are ignored, so a slow
     * reply cannot mix into a newer result.
     */
    private var allModeRequestToken = 0
    /**
     * Only the settled EXPANDED or COLLAPSED state is kept, so the list reopens the same way after
     * the detail sheet is closed.
     */
    private var lastListState = BottomSheetBehavior.STATE_COLLAPSED
    private var selectedPlaceName = ""
    private var selectedPlaceLatitude = 0.0
    private var selectedPlaceLongitude = 0.0
    /**
     * 1-based page number of the last page applied to the list.
     */
    private var currentSearchPage = 1
    private var topInset = 0
    /**
     * Holds the latest camera move asked for before the map loaded. It is replayed once on load,
     * and a later request overwrites an earlier one.
     */
    private var pendingCameraMove: PendingCameraMove? = null
    private var locationMarkerDescriptor: BitmapDescriptor? = null
    private var selectedPlaceMarkerDescriptor: BitmapDescriptor? = null
    private var locationMarker: Marker? = null
    private var selectedPlaceMarker: Marker? = null
    /**
     * One marker bitmap per POI type, built on first use and reused for every marker of that type.
     */
    private val poiMarkerDescriptors = mutableMapOf<String, BitmapDescriptor>()
    /**
     * Holds POI markers only, keyed by marker id. The location and selected-place markers live in
     * their own fields, so clearPoiMarkers leaves them on the map.
     */
    private val markerMap = LinkedHashMap<String, Marker>()
    /**
     * Every item loaded so far, across pages. renderPoiMarkers redraws the markers from this list.
     */
    private val poiItems = mutableListOf<ServicePoiUiItem>()
    /**
     * Collects the replies of one all-mode search until all of its sub-requests have answered.
     */
    private val allModeResultBuffer = mutableListOf<ServicePoiUiItem>()
    /**
     * Created on first use and given this activity as its view. Dealer pages requested through it
     * come back through dataObserver.
     */
    private val dealerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(DealerViewModel::class.java).also { viewModel ->
            viewModel.setView(this)
        }
    }

    /**
     * Order matters here. The intent extras and the search center are set before the map, the
     * sheets and the texts use them. mapView.onCreate runs before setupMap reads mapView.map. The
     * location request comes last, so its callbacks find a ready UI.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Privacy consent is declared to the AMap SDK before the map view and the location client
        // are created.
        MapsInitializer.updatePrivacyShow(this, true, true)
        MapsInitializer.updatePrivacyAgree(this, true)
        QMUIStatusBarHelper.translucent(this)
        poiType = intent.getStringExtra(EXTRA_POI_TYPE) ?: TYPE_GAS
        isSearchResultPage = intent.getBooleanExtra(EXTRA_IS_SEARCH_RESULT_PAGE, false)
        selectedPlaceName = intent.getStringExtra(EXTRA_SELECTED_PLACE_NAME).orEmpty()
        selectedPlaceLatitude = intent.getDoubleExtra(EXTRA_SELECTED_PLACE_LATITUDE, 0.0)
        selectedPlaceLongitude = intent.getDoubleExtra(EXTRA_SELECTED_PLACE_LONGITUDE, 0.0)
        // Starts from the last saved fix, so a search can begin before a fresh one arrives. A
        // first launch reads (0.0, 0.0).
        currentLatitude = PrefUtils.get("currentLatitude", 0.0)
        currentLongitude = PrefUtils.get("currentLongitude", 0.0)
        // For example, a search-result page with a picked place at (31.2, 121.5) centers there.
        // Otherwise the saved device position is the center.
        if (isSearchResultPage && hasSelectedPlaceLocation()) {
            searchCenterLatitude = selectedPlaceLatitude
            searchCenterLongitude = selectedPlaceLongitude
        } else {
            searchCenterLatitude = currentLatitude
            searchCenterLongitude = currentLongitude
        }
        mapView.onCreate(savedInstanceState)
        setupMap()
        applyInsets()
        setupSheet()
        updateTexts()
        hideMapEmptyState()
        // The map has not loaded yet, so this move is only stored in pendingCameraMove and applied
        // by the map-loaded listener.
        focusToSearchCenter(false)
        requestLocationPermission()
    }

    override fun getLayoutId() = R.layout.activity_service_poi_map

    override fun initTopBar() = Unit

    override fun initRecyclerView() {
        // The adapter gets the search center as its anchor, and later handlers copy the center in
        // again after every result.
        listAdapter = ServicePoiListAdapter(R.layout.item_service_poi, null).apply {
            anchorLatitude = searchCenterLatitude
            anchorLongitude = searchCenterLongitude
        }
        initAdapter(result_recycler_view, listAdapter, null, false, 1).pageSize = POI_PAGE_SIZE
        // Tapping a row opens the detail sheet and centers the camera on that item.
        listAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as? ServicePoiUiItem ?: return@setOnItemClickListener
            showDetail(item, true)
        }
        // Load-more asks for the next page only while no request is in flight and pages remain.
        // Otherwise it ends paging, so the footer does not keep spinning.
        listAdapter.setOnLoadMoreListener({
            if (!isSearching && currentSearchPage < totalSearchPages) {
                requestPoiPage(currentSearchPage + 1)
            } else {
                listAdapter.loadMoreEnd()
            }
        }, result_recycler_view)
    }

    override fun bindEvent() {
        back.setOnClickListener { finish() }
        detail_back.setOnClickListener { showListMode() }
        search_button.setOnClickListener { openSearchPage() }
        // Nothing happens without a device fix. On a search-result page the camera only pans to
        // the user. Otherwise the center moves to the user, the list resets, and page 1 is
        // searched again.
        current_location_button.setOnClickListener {
            if (currentLatitude == 0.0 && currentLongitude == 0.0) return@setOnClickListener
            if (isSearchResultPage) {
                moveCameraToVisibleCenter(LatLng(currentLatitude, currentLongitude), 15.5f, true)
                return@setOnClickListener
            }
            searchCenterLatitude = currentLatitude
            searchCenterLongitude = currentLongitude
            listAdapter.anchorLatitude = searchCenterLatitude
            listAdapter.anchorLongitude = searchCenterLongitude
            selectedItem = null
            showListMode()
            focusToSearchCenter(true)
            getNetData()
        }
        navigation_button.setOnClickListener { navigateToSelectedPoi() }
    }

    override fun dataObserver() {
        // The total page count arrives as a string. A missing or non-numeric value becomes 0,
        // which ends paging.
        dealerViewModel.dealerListModel.observe(this, Observer {
            handleDealerResult(
                it?.data?.pageData.orEmpty(),
                it?.data?.totalPage?.toIntOrNull() ?: 0
            )
        })
    }

    /**
     * A fresh search always starts from page 1.
     */
    override fun getNetData() {
        requestPoiPage(1)
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // Reads the page of the latest query before the stale check. Only a page-1 request opened
        // the loading dialog, so only page 1 closes it.
        val isFirstPage = query?.pageNum == 1
        isSearching = false
        if (isFirstPage) hideDialog()
        // Ignore results that belong to an outdated query
        if (result?.query != null && result.query != query) return
        // A failed call or a reply without its query counts as a failure. A failed page 1 empties
        // the list, and a failed later page only marks load-more as failed.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result?.query == null) {
            handlePoiSearchFailure(isFirstPage)
            return
        }
        // Items are tagged with the current poiType through the toUiItem default.
        val items = result.pois.orEmpty().map { it.toUiItem() }
        totalSearchPages = result.pageCount
        currentSearchPage = query?.pageNum ?: 1
        // Page 1 replaces the old results and turns paging back on, since requestPoiPage turned it
        // off during the request.
        if (isFirstPage) {
            poiItems.clear()
            listAdapter.setEnableLoadMore(true)
        }
        poiItems.addAll(items)
        listAdapter.anchorLatitude = searchCenterLatitude
        listAdapter.anchorLongitude = searchCenterLongitude
        if (isFirstPage) {
            listAdapter.setNewData(items.toMutableList())
        } else if (items.isNotEmpty()) {
            listAdapter.addData(items)
        }
        // All markers are redrawn from poiItems, so appended pages keep the earlier pages'
        // markers.
        renderPoiMarkers()
        // An empty first page shows the empty-state view instead of a list.
        if (isFirstPage && items.isEmpty()) {
            clearPoiListResults()
            showMapEmptyState()
            return
        }
        when {
            totalSearchPages <= 1 -> listAdapter.loadMoreEnd()
            currentSearchPage >= totalSearchPages -> listAdapter.loadMoreEnd()
            items.size < POI_PAGE_SIZE -> listAdapter.loadMoreEnd()
            else -> listAdapter.loadMoreComplete()
        }
        // Only a fresh result resets the sheet to collapsed, so loading more pages does not move
        // the sheet.
        if (isFirstPage) {
            hideMapEmptyState()
            showListMode(false)
        }
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) = Unit

    /**
     * Only POI markers carry a ServicePoiUiItem. Taps on the location or selected-place marker do
     * nothing, and returning true in every case stops the map's default marker handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        val item = marker?.`object` as? ServicePoiUiItem ?: return true
        showDetail(item, true)
        return true
    }

    /**
     * A fix with a non-zero error code is ignored. Good fixes are saved so later launches and the
     * city filter can use them.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null || location.errorCode != 0) return
        currentLatitude = location.latitude
        currentLongitude = location.longitude
        PrefUtils.put("currentLatitude", currentLatitude)
        PrefUtils.put("currentLongitude", currentLongitude)
        if (!location.city.isNullOrBlank()) PrefUtils.put("currentCity", location.city)
        // The center follows the device only while none is set yet, so a picked place or an
        // earlier center is kept.
        if (searchCenterLatitude == 0.0 && searchCenterLongitude == 0.0) {
            searchCenterLatitude = currentLatitude
            searchCenterLongitude = currentLongitude
            focusToSearchCenter(true)
        }
        updateLocationMarker()
        if (!hasRequestedFreshSearch) {
            hasRequestedFreshSearch = true
            getNetData()
        }
    }

    /**
     * Location restarts on every resume. With once-location set, each start gives a single fix.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        startLocation()
        updateFloatingButtonPosition()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * The location client is destroyed and cleared, so a later startLocation would build a new
     * one.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        locationClient?.onDestroy()
        locationClient = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the search page launched by openSearchPage is handled.
        if (requestCode != REQUEST_CODE_SEARCH || resultCode != RESULT_OK || data == null) return
        val poiResult = data.getParcelableExtra<PoiItem>("search_result_poi")
        val dealerResult = data.getParcelableExtra<DealerListPageData>("search_result_dealer")
        val name = data.getStringExtra("search_result_name").orEmpty()
        val latitude = data.getDoubleExtra("search_result_latitude", 0.0)
        val longitude = data.getDoubleExtra("search_result_longitude", 0.0)
        // The POI result wins, then the dealer, then raw coordinates. A dealer whose coordinates
        // don't parse, or a result with neither object nor coordinates, returns and leaves the
        // current search unchanged.
        when {
            poiResult != null -> {
                applySelectedPlace(
                    poiResult.title.orEmpty(),
                    poiResult.latLonPoint.latitude,
                    poiResult.latLonPoint.longitude
                )
            }
            dealerResult != null -> {
                applySelectedPlace(
                    dealerResult.name.orEmpty(),
                    dealerResult.latitude?.toDoubleOrNull() ?: return,
                    dealerResult.longitude?.toDoubleOrNull() ?: return
                )
            }
            latitude != 0.0 || longitude != 0.0 -> applySelectedPlace(name, latitude, longitude)
            else -> return
        }
        // After the center moves to the picked place, the list anchor, title, camera and results
        // are all refreshed around it.
        listAdapter.anchorLatitude = searchCenterLatitude
        listAdapter.anchorLongitude = searchCenterLongitude
        selectedItem = null
        updateTexts()
        focusToSearchCenter(true)
        getNetData()
    }

    /**
     * Back closes the detail sheet into list mode first. It leaves the screen only from list mode.
     */
    override fun onBackPressed() {
        if (detail_sheet.visibility == View.VISIBLE) {
            showListMode()
            return
        }
        super.onBackPressed()
    }

    private fun setupMap() {
        aMap = mapView.map
        aMap?.apply {
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            isMyLocationEnabled = false
            setOnMarkerClickListener(this@ServicePoiMapActivity)
            // Camera moves are deferred until this fires, because moveCameraToVisibleCenter needs
            // the loaded map.
            setOnMapLoadedListener {
                isMapLoaded = true
                // Replay a camera move requested before the map was ready
                pendingCameraMove?.let {
                    pendingCameraMove = null
                    moveCameraToVisibleCenter(it.target, it.zoom, it.animated)
                }
            }
        }
    }

    private fun setupSheet() {
        // The list sheet can't be hidden. It peeks at 430 dp and starts collapsed.
        listBehavior = BottomSheetBehavior.from(list_sheet).apply {
            isHideable = false
            skipCollapsed = false
            peekHeight = dp(430)
            state = BottomSheetBehavior.STATE_COLLAPSED
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging and settling states are skipped, so lastListState always holds a
                    // state that showListMode can restore.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        lastListState = newState
                    }
                    map_dim_view.alpha =
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) 0.28f else 0f
                    updateFloatingButtonPosition()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The dim grows with the drag. For example, an offset of 0.5 gives alpha 0.14.
                    // Negative offsets, which occur below the collapsed position, give no dim.
                    map_dim_view.alpha = slideOffset.coerceAtLeast(0f) * 0.28f
                    updateFloatingButtonPosition()
                }
            })
        }
    }

    private fun applyInsets() {
        // The larger of the status bar and the notch inset is used, so the top bar clears both.
        val statusBarInset = QMUIStatusBarHelper.getStatusbarHeight(this)
        val notchInset = QMUINotchHelper.getSafeInsetTop(this)
        topInset = maxOf(statusBarInset, notchInset)
        val topBarTop = topInset + dp(12)
        top_bar_container.setPadding(
            top_bar_container.paddingLeft,
            topBarTop,
            top_bar_container.paddingRight,
            dp(8)
        )
        val gradientParams = top_bar_gradient_view.layoutParams
        gradientParams.height = topBarTop + dp(52)
        top_bar_gradient_view.layoutParams = gradientParams
        val sheetParams = list_sheet.layoutParams as CoordinatorLayout.LayoutParams
        // The sheet's top margin keeps the expanded sheet below the status area.
        sheetParams.topMargin = topInset + dp(36)
        list_sheet.layoutParams = sheetParams
    }

    private fun updateTexts() {
        // The picked place name is shown only on a search-result page. Otherwise a placeholder
        // prompt is shown in translucent black.
        val hasSelectedName = isSearchResultPage && selectedPlaceName.isNotBlank()
        search_result_bar.visibility = if (isSearchResultPage) View.VISIBLE else View.GONE
        search_button.visibility = if (isSearchResultPage) View.GONE else View.VISIBLE
        search_result_location_text.text =
            if (hasSelectedName) selectedPlaceName else "请输入地点"
        search_result_location_text.setTextColor(
            if (hasSelectedName) 0xFF000000L.toInt() else 0x66000000
        )
        list_title.text = buildListTitle(hasSelectedName)
        detail_icon.setImageResource(getDetailPoiIconRes())
    }

    /**
     * With a picked place, the title reads as the place name in solid black followed by the type
     * suffix in lighter black. Otherwise only the suffix is shown.
     */
    private fun buildListTitle(hasSelectedName: Boolean): CharSequence {
        val title = getListTitleSuffix()
        return SpannableStringBuilder().also { builder ->
            if (hasSelectedName) {
                appendTitleSegment(builder, selectedPlaceName, 0xFF000000.toInt())
                appendTitleSegment(builder, " $title", 0xBF000000L.toInt())
            } else {
                appendTitleSegment(builder, title, 0xBF000000L.toInt())
            }
        }
    }

    /**
     * All mode shows only the word for "nearby". Other types add their type label.
     */
    private fun getListTitleSuffix(): String {
        return if (poiType == TYPE_ALL) "附近" else "附近${getPoiTypeLabel()}"
    }

    private fun appendTitleSegment(
        builder: SpannableStringBuilder,
        text: String,
        color: Int
    ) {
        // The span covers only the text just added, from the old length to the new one, so each
        // segment keeps its own color.
        val start = builder.length
        builder.append(text)
        builder.setSpan(
            ForegroundColorSpan(color),
            start,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Nothing is requested without a center or while another request is in flight. All mode has
     * its own path, dealers go through the view model, and the other types use an AMap keyword
     * search.
     */
    private fun requestPoiPage(page: Int) {
        if ((searchCenterLatitude == 0.0 && searchCenterLongitude == 0.0) || isSearching) return
        if (poiType == TYPE_ALL) {
            requestAllTypePoiPage(page)
            return
        }
        isSearching = true
        // Page 1 resets the paging state, disables load-more during the request and opens a
        // loading dialog, which the reply handler closes.
        if (page == 1) {
            prepareForFirstPageRequest()
            totalSearchPages = 0
            currentSearchPage = 1
            listAdapter.setEnableLoadMore(false)
            showDialog()
        }
        if (poiType == TYPE_DEALER) {
            // Set before dispatch because handleDealerResult reads currentSearchPage to tell
            // whether this was page 1.
            currentSearchPage = page
            dealerViewModel.getDealListInfo(
                "ACTIVE",
                null,
                null,
                searchCenterLatitude,
                searchCenterLongitude,
                page,
                POI_PAGE_SIZE,
                if (isSearchResultPage) "" else PrefUtils.get("currentCity", ""),
                null
            )
            return
        }
        // A new query object is built each time. Its reference is what onPoiSearched checks to
        // reject stale replies.
        query = PoiSearch.Query(
            getSearchKeyword(),
            "",
            if (isSearchResultPage) "" else PrefUtils.get("currentCity", "")
        ).apply {
            pageSize = POI_PAGE_SIZE
            pageNum = page
            location = LatLonPoint(searchCenterLatitude, searchCenterLongitude)
        }
        poiSearch = PoiSearch(this, query).apply {
            // Charging searches are bounded to a circle of 10000 m around the center. Other types
            // only pass the center as the query location.
            if (poiType == TYPE_CHARGING) {
                bound = PoiSearch.SearchBound(
                    LatLonPoint(searchCenterLatitude, searchCenterLongitude),
                    POI_SEARCH_RADIUS_METERS
                )
            }
            setOnPoiSearchListener(this@ServicePoiMapActivity)
            searchPOIAsyn()
        }
    }

    private fun requestAllTypePoiPage(page: Int) {
        // All mode loads one page only, so any later page ends paging at once.
        if (page > 1) {
            totalSearchPages = 1
            currentSearchPage = 1
            listAdapter.loadMoreEnd()
            return
        }
        isSearching = true
        prepareForFirstPageRequest()
        totalSearchPages = 1
        currentSearchPage = 1
        listAdapter.setEnableLoadMore(false)
        showDialog()
        // The token is fixed for this fan-out. Every reply carries it back, and replies from
        // earlier searches are dropped.
        allModeRequestToken++
        val requestToken = allModeRequestToken
        pendingAllModeRequestCount = 0
        allModeResultBuffer.clear()
        // The counter is raised before each request starts. For an electric vehicle that makes 4
        // pending replies (3 keyword searches plus dealers), otherwise 3.
        buildAllTypePoiRequests().forEach { request ->
            pendingAllModeRequestCount++
            requestAllTypeKeywordPage(request, requestToken)
        }
        pendingAllModeRequestCount++
        requestAllTypeDealerPage(requestToken)
    }

    private fun buildAllTypePoiRequests(): List<AllModePoiRequest> {
        val requests = mutableListOf<AllModePoiRequest>()
        // Charging stations are searched only for an electric vehicle, and only within a radius.
        // Gas and parking use the query location.
        if (DataManager.isCurrentVehicleEv()) {
            requests.add(AllModePoiRequest(TYPE_CHARGING, "充电站", useAroundSearch = true))
        }
        requests.add(AllModePoiRequest(TYPE_GAS, "加油站", useAroundSearch = false))
        requests.add(AllModePoiRequest(TYPE_PARKING, "停车场", useAroundSearch = false))
        return requests
    }

    private fun requestAllTypeKeywordPage(request: AllModePoiRequest, requestToken: Int) {
        val searchCity = if (isSearchResultPage) "" else PrefUtils.get("currentCity", "")
        val listener = object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                // A failed search counts as an empty reply, so the pending counter still drops and
                // the merge still finishes.
                val items = if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    result?.pois.orEmpty().map { it.toUiItem(request.type) }
                } else {
                    emptyList()
                }
                handleAllTypePartialResult(requestToken, items)
            }

            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) = Unit
        }

        // The around search limits results to 10000 m from the center. The other branch only gives
        // the query the center as its location.
        if (request.useAroundSearch) {
            PoiSearch(
                this,
                PoiSearch.Query(request.keyword, "", searchCity).apply {
                    pageSize = POI_PAGE_SIZE
                    pageNum = 1
                }
            ).apply {
                bound = PoiSearch.SearchBound(
                    LatLonPoint(searchCenterLatitude, searchCenterLongitude),
                    POI_SEARCH_RADIUS_METERS
                )
                setOnPoiSearchListener(listener)
                searchPOIAsyn()
            }
        } else {
            PoiSearch(
                this,
                PoiSearch.Query(request.keyword, "", searchCity).apply {
                    pageSize = POI_PAGE_SIZE
                    pageNum = 1
                    location = LatLonPoint(searchCenterLatitude, searchCenterLongitude)
                }
            ).apply {
                setOnPoiSearchListener(listener)
                searchPOIAsyn()
            }
        }
    }

    private fun requestAllTypeDealerPage(requestToken: Int) {
        // Dealers are fetched straight from the API here, not through the view model, so this
        // reply never reaches dataObserver or handleDealerResult.
        val apiService = RetrofitManager.getInstance()
            .getApiService("https://api.example", ApiService::class) as ApiService
        apiService.getDealListInfo(
            "ACTIVE",
            null,
            null,
            searchCenterLatitude,
            searchCenterLongitude,
            1,
            POI_PAGE_SIZE,
            if (isSearchResultPage) "" else PrefUtils.get("currentCity", ""),
            null,
            "true"
        ).compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<DealerListModel>() {
                override fun onSuccess(model: DealerListModel) {
                    // Dealers without parseable coordinates are dropped. The id falls back from id
                    // to code to a "lat_lng" string.
                    val items = model.data?.pageData.orEmpty().mapNotNull { dealer ->
                        val latitude = dealer.latitude?.toDoubleOrNull() ?: return@mapNotNull null
                        val longitude = dealer.longitude?.toDoubleOrNull() ?: return@mapNotNull null
                        ServicePoiUiItem(
                            id = dealer.id ?: dealer.code ?: "${latitude}_${longitude}",
                            title = dealer.name.orEmpty(),
                            address = buildDealerAddress(dealer),
                            latitude = latitude,
                            longitude = longitude,
                            poiType = TYPE_DEALER
                        )
                    }
                    handleAllTypePartialResult(requestToken, items)
                }

                // A network failure counts as an empty reply, so the merge is not blocked.
                override fun onFail(error: NetError) {
                    handleAllTypePartialResult(requestToken, emptyList())
                }
            })
    }

    /**
     * Each sub-reply adds its items and lowers the counter, which can't go below zero. The reply
     * that brings it to zero triggers the merge.
     */
    private fun handleAllTypePartialResult(requestToken: Int, items: List<ServicePoiUiItem>) {
        // Results from a superseded "all" search are dropped
        if (requestToken != allModeRequestToken) return
        if (items.isNotEmpty()) {
            allModeResultBuffer.addAll(items)
        }
        pendingAllModeRequestCount = (pendingAllModeRequestCount - 1).coerceAtLeast(0)
        if (pendingAllModeRequestCount != 0) return
        finishAllTypePoiPage(requestToken)
    }

    /**
     * Rechecks the token in case a newer all-mode search started meanwhile.
     */
    private fun finishAllTypePoiPage(requestToken: Int) {
        if (requestToken != allModeRequestToken) return
        isSearching = false
        hideDialog()
        // Duplicates are removed by type plus id, keeping the first copy, and results are sorted
        // nearest first. For example, items 820 m, 120 m and 500 m away end up in the order 120,
        // 500, 820.
        val mergedItems = allModeResultBuffer
            .asSequence()
            .distinctBy { "${it.poiType}_${it.id}" }
            .sortedBy { it.distanceToSearchCenter() }
            .toList()
        poiItems.clear()
        poiItems.addAll(mergedItems)
        listAdapter.anchorLatitude = searchCenterLatitude
        listAdapter.anchorLongitude = searchCenterLongitude
        listAdapter.setNewData(mergedItems.toMutableList())
        renderPoiMarkers()
        listAdapter.loadMoreEnd()
        // Markers and the adapter were already cleared above, so an empty merge just shows the
        // empty state.
        if (mergedItems.isEmpty()) {
            showMapEmptyState()
            return
        }
        hideMapEmptyState()
        showListMode(false)
    }

    private fun requestLocationPermission() {
        // When permission is granted, location starts and the first fix triggers the search. When
        // it is denied, a search runs only if initData already found a center.
        rxPermissions
            .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                if (it == true) startLocation()
                else if (searchCenterLatitude != 0.0 || searchCenterLongitude != 0.0) getNetData()
            }
    }

    private fun startLocation() {
        try {
            // The client and its options are built once and reused on later resumes. Start errors
            // are logged rather than thrown.
            if (locationClient == null) {
                locationClient = AMapLocationClient(this)
                locationOption = AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    isOnceLocationLatest = true
                    isOnceLocation = true
                }
                locationClient?.setLocationListener(this)
                locationClient?.setLocationOption(locationOption)
            }
            locationClient?.startLocation()
        } catch (error: Exception) {
            L.i("service poi location error: ${error.message}")
        }
    }

    private fun openSearchPage() {
        val intent = Intent(this, PoiSearchActivity::class.java).apply {
            putExtra("search_mode", "pick_poi")
            putExtra("search_hint", "请输入地点")
            putExtra("search_poi_type", poiType)
            putExtra("return_result_to_caller", isSearchResultPage)
        }
        // Only a search-result page waits for a picked place through onActivityResult. Otherwise
        // the search page is simply opened.
        if (isSearchResultPage) {
            startActivityForResult(intent, REQUEST_CODE_SEARCH)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Removes and recreates every POI marker from poiItems. Each marker's object holds its item so
     * taps can find it, and the two special markers are refreshed afterwards.
     */
    private fun renderPoiMarkers() {
        clearPoiMarkers()
        poiItems.forEach { item ->
            val marker = aMap?.addMarker(
                MarkerOptions()
                    .position(LatLng(item.latitude, item.longitude))
                    .anchor(0.5f, 0.5f)
                    .icon(getPoiMarkerDescriptor(item.poiType))
            )
            if (marker != null) {
                marker.`object` = item
                markerMap[marker.id] = marker
            }
        }
        updateSelectedPlaceMarker()
        updateLocationMarker()
    }

    private fun clearPoiMarkers() {
        markerMap.values.forEach { it.remove() }
        markerMap.clear()
    }

    private fun updateLocationMarker() {
        // Without a fix there is no location marker. The descriptor and marker are created once,
        // and later calls only move the marker.
        if (currentLatitude == 0.0 && currentLongitude == 0.0) return
        val target = LatLng(currentLatitude, currentLongitude)
        if (locationMarkerDescriptor == null) {
            locationMarkerDescriptor = createLocationMarkerDescriptor()
        }
        if (locationMarker == null) {
            locationMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(target)
                    .anchor(0.5f, 1f)
                    .icon(locationMarkerDescriptor)
            )
            return
        }
        locationMarker?.position = target
    }

    private fun updateSelectedPlaceMarker() {
        // Outside a search-result page, or without a picked place, any selected-place marker is
        // removed.
        if (!isSearchResultPage || !hasSelectedPlaceLocation()) {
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
            return
        }
        selectedPlaceMarker?.position = target
    }

    /**
     * The detail sheet replaces the list sheet, clears the dim, and, when asked, centers the
     * camera on the item at zoom 16.
     */
    private fun showDetail(poiItem: ServicePoiUiItem, moveCamera: Boolean) {
        selectedItem = poiItem
        detail_icon.setImageResource(getDetailPoiIconRes())
        detail_name.text = poiItem.title
        detail_address.text = poiItem.address
        detail_distance.text = formatDistance(poiItem)
        detail_sheet.visibility = View.VISIBLE
        list_sheet.visibility = View.GONE
        // Distance is measured from the search center, not from the device.
        map_dim_view.alpha = 0f
        if (moveCamera) {
            moveCameraToVisibleCenter(LatLng(poiItem.latitude, poiItem.longitude), 16f, true)
        }
        updateFloatingButtonPosition()
    }

    private fun showListMode(animateState: Boolean = true) {
        detail_sheet.visibility = View.GONE
        list_sheet.visibility = View.VISIBLE
        // Posted so the sheet has been laid out after its visibility change before its state is
        // set. Passing false forces the collapsed state.
        list_sheet.post {
            listBehavior.state = if (animateState) lastListState else BottomSheetBehavior.STATE_COLLAPSED
            updateFloatingButtonPosition()
        }
    }

    private fun navigateToSelectedPoi() {
        // Navigation runs from the current device position to the selected item. Nothing happens
        // in list mode.
        val item = selectedItem ?: return
        MapAlertChooser.displayWindow(
            this,
            currentLatitude,
            currentLongitude,
            item.latitude,
            item.longitude,
            item.title
        )
    }

    private fun focusToSearchCenter(animated: Boolean) {
        if (searchCenterLatitude == 0.0 && searchCenterLongitude == 0.0) return
        moveCameraToVisibleCenter(
            LatLng(searchCenterLatitude, searchCenterLongitude),
            15.5f,
            animated
        )
    }

    /**
     * Posted so that the positions of the sheet and top bar are already laid out. The button sits
     * 20 dp above the active sheet but never above a point 16 dp under the top bar.
     */
    private fun updateFloatingButtonPosition() {
        service_poi_root.post {
            val sheetTop = if (detail_sheet.visibility == View.VISIBLE) detail_sheet.top else list_sheet.top
            // For example, at density 2 with the top bar ending at 200 px, the sheet at 1400 px
            // and a 100 px button: minY = 232, maxY = 1400 - 100 - 40 = 1260, so y = 1260.
            val minY = top_bar_container.bottom + dp(16)
            val maxY = sheetTop - current_location_button.height - dp(20)
            current_location_button.y = maxOf(minY, maxY).toFloat()
        }
    }

    private fun moveCameraToVisibleCenter(target: LatLng, zoom: Float, animated: Boolean) {
        val map = aMap ?: return
        // Before the map loads, only the latest request is kept, in pendingCameraMove.
        if (!isMapLoaded) {
            pendingCameraMove = PendingCameraMove(target, zoom, animated)
            return
        }
        mapView.post {
            // Center the target in the map area left visible between the top bar and the sheet
            val mapTop = top_bar_container.bottom + dp(16)
            val mapBottom = when {
                // A top of 0 means the sheet has not been laid out yet, so it is skipped as the
                // lower edge.
                detail_sheet.visibility == View.VISIBLE && detail_sheet.top > 0 -> detail_sheet.top
                list_sheet.visibility == View.VISIBLE && list_sheet.top > 0 -> list_sheet.top
                else -> service_poi_root.height
            }
            // The visible span is at least 120 dp. For example, with mapTop 232 and mapBottom
            // 1400, the center is 232 + 584 = 816. With mapBottom 300 and dp(120) = 240, the span
            // becomes 240 and the center is 352.
            val visibleCenterY = mapTop + ((maxOf(dp(120) + mapTop, mapBottom) - mapTop) / 2)
            // Moves the screen point the map treats as its center, so the target lands in the
            // middle of the visible map area.
            map.setPointToCenter(service_poi_root.width / 2, visibleCenterY)
            if (animated) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom))
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom))
            }
        }
    }

    /**
     * Dealer and all mode never reach here because requestPoiPage sends them elsewhere first. Gas
     * and any unknown type use the gas keyword.
     */
    private fun getSearchKeyword(): String {
        return when (poiType) {
            TYPE_CHARGING -> "充电站"
            TYPE_PARKING -> "停车场"
            else -> "加油站"
        }
    }

    /**
     * Charging and gas share the station icon.
     */
    private fun getMapPoiIconRes(type: String): Int {
        return when (type) {
            TYPE_CHARGING -> R.mipmap.service_poi_station
            TYPE_GAS -> R.mipmap.service_poi_station
            TYPE_PARKING -> R.mipmap.service_poi_parking
            TYPE_DEALER -> R.mipmap.service_poi_dealer
            else -> R.mipmap.service_poi_station
        }
    }

    private fun getListPoiIconRes(type: String): Int {
        return when (type) {
            TYPE_CHARGING -> R.mipmap.service_poi_station_badge
            TYPE_GAS -> R.mipmap.service_poi_station_badge
            TYPE_PARKING -> R.mipmap.service_poi_parking_badge
            TYPE_DEALER -> R.mipmap.service_poi_dealer_badge
            else -> R.mipmap.service_poi_station_badge
        }
    }

    private fun getDetailPoiIconRes(): Int {
        // The selected item's own type is preferred, which matters in all mode where the list
        // mixes types.
        val activeType = selectedItem?.poiType ?: poiType
        return getListPoiIconRes(activeType)
    }

    /**
     * All mode has no label, so its list title reads only "nearby".
     */
    private fun getPoiTypeLabel(): String {
        return when (poiType) {
            TYPE_ALL -> ""
            TYPE_CHARGING -> "充电站"
            TYPE_PARKING -> "停车场"
            TYPE_DEALER -> "经销商"
            else -> "加油站"
        }
    }

    private fun getPoiMarkerDescriptor(type: String): BitmapDescriptor {
        return poiMarkerDescriptors.getOrPut(type) {
            createPoiMarkerDescriptor(type)
        }
    }

    /**
     * Draws an off-screen view into a bitmap. The view is measured and laid out at exactly 34 dp
     * first, because without that the ImageView has zero size and draws nothing.
     */
    private fun createPoiMarkerDescriptor(type: String): BitmapDescriptor {
        val markerSize = dp(34)
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(markerSize, markerSize)
            addView(
                ImageView(context).apply {
                    setImageResource(getMapPoiIconRes(type))
                    scaleType = ImageView.ScaleType.FIT_XY
                },
                FrameLayout.LayoutParams(markerSize, markerSize)
            )
        }
        container.measure(
            View.MeasureSpec.makeMeasureSpec(markerSize, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(markerSize, View.MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, markerSize, markerSize)
        val bitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        container.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Same off-screen rendering as the POI marker, with a taller 28 by 34 dp pin.
     */
    private fun createLocationMarkerDescriptor(): BitmapDescriptor {
        val width = dp(28)
        val height = dp(34)
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(width, height)
            addView(
                ImageView(context).apply {
                    setImageResource(R.mipmap.service_map_user_location)
                    scaleType = ImageView.ScaleType.FIT_XY
                },
                FrameLayout.LayoutParams(width, height)
            )
        }
        container.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        container.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Same off-screen rendering, at 32 dp square, for the picked-place marker.
     */
    private fun createSelectedPlaceMarkerDescriptor(): BitmapDescriptor {
        val size = dp(32)
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
            addView(
                ImageView(context).apply {
                    setImageResource(R.mipmap.service_poi_search_point)
                    scaleType = ImageView.ScaleType.FIT_XY
                },
                FrameLayout.LayoutParams(size, size)
            )
        }
        container.measure(
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        container.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Province, city, district and street snippet are joined with no separator, and blank parts
     * are skipped.
     */
    private fun buildAddress(poiItem: PoiItem): String {
        return listOf(
                poiItem.provinceName,
                poiItem.cityName,
                poiItem.adName,
                poiItem.snippet
            )
            .filter { !it.isNullOrBlank() }
            .joinToString("")
    }

    /**
     * For example, 850.7 m gives "850 m" and 1234 m gives "1.23 km". The Chinese locale fixes the
     * decimal point.
     */
    private fun formatDistance(poiItem: ServicePoiUiItem): String {
        val distance = AMapUtils.calculateLineDistance(
            LatLng(searchCenterLatitude, searchCenterLongitude),
            LatLng(poiItem.latitude, poiItem.longitude)
        )
        return if (distance < 1000) "${distance.toInt()} m" else String.format(Locale.CHINA, "%.2f km", distance / 1000f)
    }

    /**
     * This is the dealer counterpart of onPoiSearched. currentSearchPage was set by requestPoiPage
     * before dispatch, so it tells whether this reply is page 1.
     */
    private fun handleDealerResult(dealers: List<DealerListPageData>, totalPageCount: Int) {
        val isFirstPage = currentSearchPage == 1
        isSearching = false
        if (isFirstPage) hideDialog()
        // Dealers without parseable coordinates are dropped, and the id falls back from id to code
        // to "lat_lng".
        val items = dealers.mapNotNull { dealer ->
            val latitude = dealer.latitude?.toDoubleOrNull() ?: return@mapNotNull null
            val longitude = dealer.longitude?.toDoubleOrNull() ?: return@mapNotNull null
            ServicePoiUiItem(
                id = dealer.id ?: dealer.code ?: "${latitude}_${longitude}",
                title = dealer.name.orEmpty(),
                address = buildDealerAddress(dealer),
                latitude = latitude,
                longitude = longitude,
                poiType = TYPE_DEALER
            )
        }
        totalSearchPages = totalPageCount
        if (isFirstPage) {
            poiItems.clear()
            listAdapter.setEnableLoadMore(true)
        }
        poiItems.addAll(items)
        listAdapter.anchorLatitude = searchCenterLatitude
        listAdapter.anchorLongitude = searchCenterLongitude
        if (isFirstPage) {
            listAdapter.setNewData(items.toMutableList())
        } else if (items.isNotEmpty()) {
            listAdapter.addData(items)
        }
        renderPoiMarkers()
        if (isFirstPage && items.isEmpty()) {
            clearPoiListResults()
            showMapEmptyState()
            return
        }
        when {
            totalSearchPages <= 1 -> listAdapter.loadMoreEnd()
            currentSearchPage >= totalSearchPages -> listAdapter.loadMoreEnd()
            items.size < POI_PAGE_SIZE -> listAdapter.loadMoreEnd()
            else -> listAdapter.loadMoreComplete()
        }
        if (isFirstPage) {
            hideMapEmptyState()
            showListMode(false)
        }
    }

    /**
     * A missing dealer address becomes an empty string.
     */
    private fun buildDealerAddress(dealer: DealerListPageData): String {
        return dealer.address ?: ""
    }

    /**
     * The type prefix keeps ids distinct across types when they are merged in all mode. Without a
     * poiId, the coordinates form the id.
     */
    private fun PoiItem.toUiItem(type: String = poiType): ServicePoiUiItem {
        return ServicePoiUiItem(
            id = "${type}_${poiId ?: "${latLonPoint.latitude}_${latLonPoint.longitude}"}",
            title = title ?: "",
            address = buildAddress(this),
            latitude = latLonPoint.latitude,
            longitude = latLonPoint.longitude,
            poiType = type
        )
    }

    /**
     * Rounded to whole meters. It is used only as the sort key for the all-mode merge.
     */
    private fun ServicePoiUiItem.distanceToSearchCenter(): Int {
        return AMapUtils.calculateLineDistance(
            LatLng(searchCenterLatitude, searchCenterLongitude),
            LatLng(latitude, longitude)
        ).roundToInt()
    }

    /**
     * The picked place becomes the new search center, and its marker is placed or moved at once.
     */
    private fun applySelectedPlace(name: String, latitude: Double, longitude: Double) {
        selectedPlaceName = name
        selectedPlaceLatitude = latitude
        selectedPlaceLongitude = longitude
        searchCenterLatitude = selectedPlaceLatitude
        searchCenterLongitude = selectedPlaceLongitude
        updateSelectedPlaceMarker()
    }

    /**
     * A failure on a later page keeps the rows already loaded and only marks load-more as failed.
     * A failure on page 1 clears everything and shows the empty state.
     */
    private fun handlePoiSearchFailure(isFirstPage: Boolean) {
        if (!isFirstPage) {
            listAdapter.loadMoreFail()
            return
        }
        clearPoiListResults()
        showMapEmptyState()
    }

    /**
     * Switches to the list sheet with no dim and no empty state before a new first-page search.
     */
    private fun prepareForFirstPageRequest() {
        hideMapEmptyState()
        detail_sheet.visibility = View.GONE
        list_sheet.visibility = View.VISIBLE
        map_dim_view.alpha = 0f
        updateFloatingButtonPosition()
    }

    /**
     * Removes the rows, ends paging and removes the POI markers, while the location and
     * selected-place markers are kept.
     */
    private fun clearPoiListResults() {
        poiItems.clear()
        listAdapter.setNewData(mutableListOf())
        listAdapter.loadMoreEnd()
        clearPoiMarkers()
        updateSelectedPlaceMarker()
        updateLocationMarker()
    }

    /**
     * The list sheet stays visible, and empty, under the empty-state view.
     */
    private fun showMapEmptyState() {
        commonEmptyStateView.setBuiltInIcon(6)
        commonEmptyStateView.visibility = View.VISIBLE
        detail_sheet.visibility = View.GONE
        list_sheet.visibility = View.VISIBLE
        map_dim_view.alpha = 0f
        updateFloatingButtonPosition()
    }

    private fun hideMapEmptyState() {
        commonEmptyStateView.visibility = View.GONE
    }

    /**
     * The pair (0.0, 0.0) stands for "no place picked".
     */
    private fun hasSelectedPlaceLocation(): Boolean {
        return selectedPlaceLatitude != 0.0 || selectedPlaceLongitude != 0.0
    }

    /**
     * Converts dp to pixels, rounded. For example, at density 3, dp(12) gives 36.
     */
    private fun dp(value: Int): Int {
        return (resources.displayMetrics.density * value).roundToInt()
    }

    /**
     * A camera request saved until the map-loaded listener replays it.
     */
    private data class PendingCameraMove(
        val target: LatLng,
        val zoom: Float,
        val animated: Boolean
    )

    /**
     * One all-mode keyword search. useAroundSearch chooses a radius bound over a plain query
     * location.
     */
    private data class AllModePoiRequest(
        val type: String,
        val keyword: String,
        val useAroundSearch: Boolean
    )

    /**
     * The EXTRA_ keys and TYPE_ values are public so that callers can build the launch intent. The
     * page size of 25 and the search radius of 10000 m apply to every search.
     */
    companion object {
        const val EXTRA_POI_TYPE = "extra_poi_type"
        const val EXTRA_IS_SEARCH_RESULT_PAGE = "extra_is_search_result_page"
        const val EXTRA_SELECTED_PLACE_NAME = "extra_selected_place_name"
        const val EXTRA_SELECTED_PLACE_LATITUDE = "extra_selected_place_latitude"
        const val EXTRA_SELECTED_PLACE_LONGITUDE = "extra_selected_place_longitude"
        const val TYPE_ALL = "all"
        const val TYPE_GAS = "gas"
        const val TYPE_CHARGING = "charging"
        const val TYPE_PARKING = "parking"
        const val TYPE_DEALER = "dealer"
        private const val REQUEST_CODE_SEARCH = 4001
        private const val POI_PAGE_SIZE = 25
        private const val POI_SEARCH_RADIUS_METERS = 10000
    }
}
