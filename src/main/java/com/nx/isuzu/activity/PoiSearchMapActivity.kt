/*
 * Shows an AMap map with a search box and two result lists: one for POIs and one for dealers. Each
 * edit to the text is debounced and then sent to getNetData. Text equal to the fixed dealer
 * keyword asks DealerViewModel for a page of dealers, and the reply comes back through the
 * LiveData in dataObserver. Any other text runs an asynchronous AMap POI search that answers in
 * onPoiSearched. Both paths clear the map and redraw the first-page markers, the user's saved
 * position and any chosen item from the intent. Tapping a row or a marker opens the
 * marker_position detail panel, and mlastMarker tracks the one highlighted marker so later clicks
 * can toggle it. The fields newText, lastPoiRequestKeyword and lastDealerRequestKeyword are shared
 * by all these paths and decide whether a late reply is applied or dropped.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.UiSettings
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
import com.nx.isuzu.adapter.PoiDealerListActivityAdapter
import com.nx.isuzu.adapter.PoiListMapActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.fragment.main.FirstFragment
import com.nx.isuzu.model.DealerListModel
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.DealerViewModel
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonSearchInputView
import com.nx.isuzu.widget.SearchResultView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.DistanceUtils
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.CarPushParam
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.thirdpartysdk.map.PoiOverlay
import kotlin.LazyThreadSafetyMode

/**
 * The activity is itself the POI search callback, the search box's TextWatcher and the map's
 * marker-click listener, so `this` is what doSearchQuery, bindEvent and init register.
 */
class PoiSearchMapActivity : BaseRecyclerActivity(), PoiSearch.OnPoiSearchListener, TextWatcher,
    AMap.OnMarkerClickListener {

    /**
     * Wraps the POI result RecyclerView; its mNextRequestPage is the page number doSearchQuery
     * sends, and prepareInputSearchState resets it to 1 on each new text.
     */
    private var bRvAdapterResult: BaseRecyclerView<PoiItem?>? = null
    private var aMap: AMap? = null
    private var mUiSettings: UiSettings? = null
    /**
     * Replaced by a new instance on every POI response that has results, built over
     * searchPoiItems.
     */
    private var poiOverlay: PoiOverlay? = null// poi图层
    /**
     * Wraps the dealer RecyclerView; its mNextRequestPage and pageSize are passed to
     * getDealListInfo, and the observer treats a page counter of 1 as a first-page reply.
     */
    private var bRvAdapterDealer: BaseRecyclerView<DealerListPageData?>? = null
    /**
     * Created on first use, from dataObserver or getNetData; NONE mode does no locking, so it must
     * only be read on the main thread, and setView hands this activity to the view model.
     */
    private val dealerViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(DealerViewModel::class.java).apply { setView(this@PoiSearchMapActivity) } }

    private var currentLatitude: Double = 0.0
    private var currentLongitude: Double = 0.0

    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    private var mListener: LocationSource.OnLocationChangedListener? = null

    /**
     * Trimmed current search text; it picks dealer mode (exact match with the dealer keyword) or
     * POI mode everywhere, and replies are applied only while it still equals the keyword they
     * were requested for.
     */
    var newText: String = ""
    /**
     * Last POI result that passed the staleness checks in onPoiSearched.
     */
    private var poiResult: PoiResult? = null // poi返回的结果

    /**
     * The query of the most recent POI request; onPoiSearched drops any result whose query is not
     * equal to it, so replies to replaced queries are ignored.
     */
    private var query: PoiSearch.Query? = null
    private var poiSearch: PoiSearch? = null

    /**
     * Set only in single mode from the "choosePoiData" extra; while non-null, each first page of
     * POI results drops this item from the overlay list and draws it separately with the pressed
     * icon.
     */
    private var poiItem: PoiItem? = null // 点击item的某条数据标记地图上并显示marker信息窗口
    /**
     * Dealer counterpart of poiItem, from the "chooseDealerData" extra; the observer removes it
     * from searchDealerItems and redraws it with its selected icon on every page.
     */
    private var delearlistPageData: DealerListPageData? = null

    /**
     * Holds only the first page of POIs, minus the chosen one; later pages do not add to it, so
     * the overlay always shows first-page items.
     */
    var searchPoiItems: MutableList<PoiItem>? = ArrayList() // 搜索返回的结果

    /**
     * Holds only the first page of dealers, minus the chosen one; each dealer response redraws
     * every entry as a normal-icon marker.
     */
    var searchDealerItems: MutableList<DealerListPageData>? = ArrayList()// 搜索返回的结果

    lateinit var poiListMapActivityAdapter: PoiListMapActivityAdapter
    private lateinit var dealerBaseAdapter: PoiDealerListActivityAdapter

    /**
     * The marker now shown in its selected icon, or null when none is selected; onMarkerClick
     * compares against it to decide between selecting, deselecting and switching.
     */
    private var mlastMarker: Marker? = null // 上次选中的marker

    /**
     * Keyword of the POI request in flight; cleared whenever the text changes, so a reply counts
     * only after getNetData has set it again for the current text.
     */
    private var lastPoiRequestKeyword: String = ""
    /**
     * Same role as lastPoiRequestKeyword for dealer replies checked in the observer.
     */
    private var lastDealerRequestKeyword: String = ""

    /**
     * Bound to the main looper, so delayedSearch and the getNetData it calls run on the UI thread.
     */
    private val searchDelayHandler = Handler(Looper.getMainLooper())
    /**
     * Debounced search: onTextChanged removes and reposts this runnable, so it fires only
     * SEARCH_DELAY_MILLIS after the last edit, and the blank check skips text that was cleared
     * meanwhile.
     */
    private val delayedSearch = Runnable {
        if (newText.isNotBlank()) {
            getNetData()
        }
    }

    /**
     * The first getNetData keeps the panel and list visibility that initData chose, such as the
     * detail panel in single mode; every later call switches to the list for the current mode.
     */
    private var isFirstIn: Boolean = true // 第一次加载不切换列表显示

    /**
     * Texts in this list get a location bias from the saved coordinates in doSearchQuery; any
     * other text is searched only by city.
     */
    private var keyWords: MutableList<String> = mutableListOf("五十铃经销商", "加油站", "停车场", "充电桩")
    override fun getLayoutId(): Int {
        return R.layout.activity_poi_search_map_layout
    }

    /**
     * Starts the map, shows the loading dialog and puts the intent's search text into the box;
     * then it either shows one chosen item (single mode) or marks the user's position and picks
     * which list to show.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // AMap requires the privacy-consent flags to be set before its map components are used, so
        // these two calls come before MapView.onCreate.
        MapsInitializer.updatePrivacyShow(this, true, true)
        MapsInitializer.updatePrivacyAgree(this, true)
        findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
        findViewById<MapView>(R.id.mapView)?.onResume()
        // Must run before any marker is added below, because every drawing call goes through
        // aMap?. and would silently do nothing while aMap is null.
        init()
        // Closed by hideDialog when a dealer reply or an accepted POI reply arrives.
        showDialog()
        hideMapEmptyState()
        // The box is filled from the "newText" extra, and the branches below compare the box's
        // value with the dealer keyword to pick dealer or POI handling.
        findViewById<CommonSearchInputView>(R.id.searchInputView).editText.setEText(s = intent.getStringExtra("newText"))
        findViewById<CommonSearchInputView>(R.id.searchInputView).setSelectionToEnd()
        // Single mode: both lists are hidden, the detail panel is shown for one item from the
        // intent, and that item stays in poiItem or delearlistPageData for later replies.
        if (intent.getBooleanExtra("single", false)) {
            if (findViewById<CommonSearchInputView>(R.id.searchInputView).getTextValue() == "五十铃经销商") {
                delearlistPageData = intent.getParcelableExtra<DealerListPageData>("chooseDealerData")
                findViewById<LinearLayout>(R.id.marker_position).show()
                findViewById<SearchResultView>(R.id.rv_search_result).gone()
                findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                showDealerMarker(delearlistPageData)
            } else {
                poiItem = intent.getParcelableExtra<PoiItem>("choosePoiData")
                findViewById<LinearLayout>(R.id.marker_position).show()
                findViewById<SearchResultView>(R.id.rv_search_result).gone()
                findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                showPoiMarker(poiItem)
            }
        } else {
            // List mode: the saved coordinates default to 0.0, so with nothing stored the marker
            // and camera go to latitude 0, longitude 0 at zoom 16.
            val mLatLng = LatLng(
                PrefUtils.get("currentLatitude", 0.0) as Double,
                PrefUtils.get("currentLongitude", 0.0) as Double
            )
            val markerOptions = MarkerOptions()

                aMap?.addMarker(
                    markerOptions.position(mLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked))
                )
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16f))

            // Only one list is visible at a time, matching the mode that getNetData will search
            // in.
            if (findViewById<CommonSearchInputView>(R.id.searchInputView).getTextValue() == "五十铃经销商") {
                findViewById<SearchResultView>(R.id.rv_search_result).gone()
                findViewById<SearchResultView>(R.id.rv_dealer_result).show()
            } else {
                findViewById<SearchResultView>(R.id.rv_search_result).show()
                findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
            }
        }
    }

    override fun initRecyclerView() {
        //poi搜索结果列表view
        findViewById<SearchResultView>(R.id.rv_search_result).setSectionTitle(getString(R.string.poi_search_result_title))
        poiListMapActivityAdapter = PoiListMapActivityAdapter(R.layout.poi_list_result_view_item, null)
        bRvAdapterResult = initAdapter(findViewById<SearchResultView>(R.id.rv_search_result).rv, poiListMapActivityAdapter, null, true, 1)
        // A row tap hides both lists, shows the detail panel and draws that POI as the selected
        // marker.
        poiListMapActivityAdapter.setOnItemClickListener { adapter, _, position ->
            val poiItem = adapter.data[position] as PoiItem
            findViewById<LinearLayout>(R.id.marker_position).show()
            findViewById<SearchResultView>(R.id.rv_search_result).gone()
            findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
            showPoiMarker(poiItem)
        }

        poiListMapActivityAdapter.setOnItemChildClickListener { _, view, position ->
            val poiItem: PoiItem? = bRvAdapterResult?.adapter?.data?.get(position)
            when (view.id) {
                // Opens the navigation chooser from the saved position to the POI; a missing point
                // falls back to 0.0 and a missing title to "".
                R.id.img_to_navigation -> {
                    MapAlertChooser.displayWindow(
                        this, PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get(
                            "currentLongitude", 0.0
                        ) as Double, poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0, poiItem?.title ?: ""
                    )
                }

                R.id.img_send_car -> {
                    // Sending to the car depends on the static flag FirstFragment.sendToCarEnable;
                    // while it is false only a toast is shown.
                    if (FirstFragment.sendToCarEnable) {
                        sendToCarWithData(poiItem)
                    } else {
                        CommonToast.show(this, getString(R.string.send_to_car_not_enable))
                    }
                }
            }
        }
        //经销商搜索结果列表view
        dealerBaseAdapter = PoiDealerListActivityAdapter(R.layout.poi_list_view_item, null)
        bRvAdapterDealer = initAdapter(findViewById<SearchResultView>(R.id.rv_dealer_result).rv, dealerBaseAdapter, null, true, 1)
        // A dealer row tap hides both lists and shows that dealer as the selected marker, in the
        // same way as the POI row handler.
        dealerBaseAdapter.setOnItemClickListener { _, _, position ->
            val dealerListPageData = bRvAdapterDealer?.adapter?.data?.get(position) as DealerListPageData?
            findViewById<LinearLayout>(R.id.marker_position).show()

            findViewById<SearchResultView>(R.id.rv_search_result).gone()
            findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
            showDealerMarker(dealerListPageData)
        }

        dealerBaseAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                val dListPageData: DealerListPageData? = bRvAdapterDealer?.adapter?.data?.get(position)
                when (view.id) {
                    R.id.img_to_navigation -> {
                        MapAlertChooser.displayWindow(
                            this@PoiSearchMapActivity, PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get(
                                "currentLongitude", 0.0
                            ) as Double, dListPageData?.latitude?.toDouble() ?: 0.0, dListPageData?.longitude?.toDouble() ?: 0.0, dListPageData?.name
                                ?: ""
                        )
                    }

                    R.id.img_send_car -> {
                        if (FirstFragment.sendToCarEnable) {
                            sendToCarWithData(dListPageData)
                        } else {
                            CommonToast.show(this@PoiSearchMapActivity, getString(R.string.send_to_car_not_enable))
                        }
                    }
                }
            }
        })
    }

    override fun bindEvent() {
        // The activity's onTextChanged drives every search, and the clear button is turned off
        // again there when the text becomes empty.
        findViewById<CommonSearchInputView>(R.id.searchInputView).addTextChangedListener(this)
        findViewById<CommonSearchInputView>(R.id.searchInputView).setClearButtonEnabled(true)
        findViewById<ImageView>(R.id.back).click {
            finish()
        }
    }

    /**
     * Observes dealer list replies, redraws the dealer markers and fills the dealer list; replies
     * for stale text are ignored.
     */
    override fun dataObserver() {
        dealerViewModel.dealerListModel.observe(this, Observer<DealerListModel> { model ->
            if (newText != "五十铃经销商" || lastDealerRequestKeyword != newText) return@Observer
            hideDialog() // 关闭经销商搜索loading
            bRvAdapterDealer?.hideProgress()
            hideMapEmptyState()
            // A null model or null data counts as an empty page and goes to the empty branch
            // below.
            val pageData = model?.data?.pageData ?: emptyList()
            if (pageData.isNotEmpty()) {
                // Every marker is removed, so everything wanted on screen must be redrawn below,
                // including the user position and the chosen dealer.
                aMap?.clear()
                // A page counter of 1 is treated as a first-page reply: only then is
                // searchDealerItems replaced, and the chosen dealer is removed from it.
                if (bRvAdapterDealer?.mNextRequestPage == 1) {
                    searchDealerItems?.clear()
                    searchDealerItems?.addAll(pageData)
                    if (delearlistPageData != null) { //选中的经销商单独显示，从列表中去掉
                        // If the chosen dealer is in this page it is removed so it isn't drawn
                        // twice; if it is not and the page has more than 9 entries, the tenth is
                        // dropped instead.
                        if (searchDealerItems != null && searchDealerItems!!.contains(delearlistPageData!!)) {
                            searchDealerItems?.remove(delearlistPageData!!)
                        } else if ((searchDealerItems?.size ?: 0) > 9) {
                            // With a full page of 10 dealers, one entry is removed, so the map
                            // shows 9 listed dealers plus the chosen one drawn separately with
                            // its selected icon.
                            searchDealerItems?.removeAt(9)
                        }
                        val markerOption = MarkerOptions()
                        // The icon comes from the lowercased dealerType, "4s", "2s" or "repair",
                        // in its "_click" variant; any other type, or null, adds no marker for the
                        // chosen dealer.
                        when (delearlistPageData?.dealerType?.toLowerCase()) {
                            "4s" -> {
                                aMap?.addMarker(
                                    markerOption.position(
                                        LatLng(
                                            delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0
                                        )
                                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click)).title(delearlistPageData?.name).snippet(
                                        delearlistPageData?.address
                                    )
                                )
                            }

                            "2s" -> {
                                aMap?.addMarker(
                                    markerOption.position(
                                        LatLng(
                                            delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0
                                        )
                                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click)).title(delearlistPageData?.name).snippet(
                                        delearlistPageData?.address
                                    )
                                )
                            }

                            "repair" -> {
                                aMap?.addMarker(
                                    markerOption.position(
                                        LatLng(
                                            delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0
                                        )
                                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click)).title(delearlistPageData?.name).snippet(
                                        delearlistPageData?.address
                                    )
                                )
                            }
                        }

                        // newLatLng keeps the current zoom and only centers the camera on the
                        // chosen dealer.
                        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0)))

                        val mLatLng = LatLng(
                            PrefUtils.get("currentLatitude", 0.0) as Double,
                            PrefUtils.get("currentLongitude", 0.0) as Double
                        )

                        val mOp = MarkerOptions()
                        // The user's saved position is drawn without a title, which onMarkerClick
                        // uses to ignore clicks on it.
                        aMap?.addMarker(mOp.position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
                    } else {
                        // 添加当前位置
                        val mLatLng = LatLng(
                            PrefUtils.get("currentLatitude", 0.0) as Double,
                            PrefUtils.get("currentLongitude", 0.0) as Double
                        )

                        val mOp = MarkerOptions()
                        aMap?.addMarker(mOp.position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
                        // With no chosen dealer, the camera centers on the user at zoom 16.
                        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16f))
                    }
                } else {
                    // Later page: the map was cleared above, so the chosen dealer and the user
                    // marker are drawn again, while searchDealerItems keeps its first-page
                    // contents and is redrawn by the loop below.
                    val markerOption = MarkerOptions()
                    when (delearlistPageData?.dealerType?.toLowerCase()) {
                        "4s" -> {
                            aMap?.addMarker(
                                markerOption.position(
                                    LatLng(
                                        delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0
                                    )
                                ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click)).title(delearlistPageData?.name).snippet(
                                    delearlistPageData?.address
                                )
                            )
                        }

                        "2s" -> {
                            aMap?.addMarker(
                                markerOption.position(
                                    LatLng(
                                        delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0
                                    )
                                ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click)).title(delearlistPageData?.name).snippet(
                                    delearlistPageData?.address
                                )
                            )
                        }

                        "repair" -> {
                            aMap?.addMarker(
                                markerOption.position(
                                    LatLng(
                                        delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0
                                    )
                                ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click)).title(delearlistPageData?.name).snippet(
                                    delearlistPageData?.address
                                )
                            )
                        }
                    }
                    // The camera moves only when a chosen dealer exists; otherwise it stays where
                    // it was.
                    if (delearlistPageData != null) {
                        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(delearlistPageData?.latitude?.toDouble() ?: 0.0, delearlistPageData?.longitude?.toDouble() ?: 0.0)))
                    }
                    aMap?.addMarker(MarkerOptions().position(LatLng(PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get("currentLongitude", 0.0) as Double)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
                }

                // Each stored dealer is drawn with its normal icon. The snippet is built from
                // string templates, so a null part shows as the text "null": a null provinceName
                // with cityName "A" and address "B" gives "nullAB".
                searchDealerItems?.forEach { searchDealerItem ->
                    val markerOption = MarkerOptions()
                    when (searchDealerItem?.dealerType?.toLowerCase()) {
                        "4s" -> {
                            aMap?.addMarker(
                                markerOption.position(
                                    LatLng(
                                        searchDealerItem?.latitude?.toDouble() ?: 0.0, searchDealerItem?.longitude?.toDouble() ?: 0.0
                                    )
                                ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop)).title(searchDealerItem?.name).snippet(
                                    "${searchDealerItem?.provinceName}" + "${searchDealerItem?.cityName}" + "${searchDealerItem.address}"
                                )
                            )
                        }

                        "2s" -> {
                            aMap?.addMarker(
                                markerOption.position(
                                    LatLng(
                                        searchDealerItem?.latitude?.toDouble() ?: 0.0, searchDealerItem?.longitude?.toDouble() ?: 0.0
                                    )
                                ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop)).title(searchDealerItem?.name).snippet(
                                    "${searchDealerItem?.provinceName}" + "${searchDealerItem?.cityName}" + "${searchDealerItem.address}"
                                )
                            )
                        }

                        "repair" -> {
                            aMap?.addMarker(
                                markerOption.position(
                                    LatLng(
                                        searchDealerItem?.latitude?.toDouble() ?: 0.0, searchDealerItem?.longitude?.toDouble() ?: 0.0
                                    )
                                ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop)).title(searchDealerItem?.name).snippet(
                                    "${searchDealerItem?.provinceName}" + "${searchDealerItem?.cityName}" + "${searchDealerItem.address}"
                                )
                            )
                        }
                    }
                }
                poiListMapActivityAdapter.keyWords = newText
                // The list receives the raw pageData, which still contains the chosen dealer; the
                // removal above only changed which markers are drawn.
                bRvAdapterDealer?.setData(pageData)
            } else {
                // An empty reply shows the empty state only on the first page; on a later page the
                // empty list is just passed to setData and the current list stays.
                val isFirstPage = (bRvAdapterDealer?.mNextRequestPage ?: 1) == 1
                bRvAdapterDealer?.setData(pageData)
                if (isFirstPage) showMapEmptyState()
            }
        })
    }

    /**
     * Runs the search for newText: the dealer keyword goes to DealerViewModel, any other text goes
     * to an AMap POI query, each using its wrapper's next page number.
     */
    override fun getNetData() {
        hideMapEmptyState()
        if (newText == "五十铃经销商") {
            // 经销商搜索与poi搜索切换显示列表与取值，经销商第一次进来不进行切换，其余新搜索/加载更多都是可见的
            if (!isFirstIn) {
                findViewById<LinearLayout>(R.id.marker_position).gone()
                findViewById<SearchResultView>(R.id.rv_search_result).gone()
                findViewById<SearchResultView>(R.id.rv_dealer_result).show()
            }
            isFirstIn = false
            // Set before the request so the observer accepts the matching reply.
            lastDealerRequestKeyword = newText
            // Requests "ACTIVE" dealers near the saved coordinates (read as strings and parsed)
            // for the saved city, with page number and page size taken from the dealer wrapper
            // (defaults 1 and 10).
            dealerViewModel.getDealListInfo(
                "ACTIVE",
                null,
                null,
                (PrefUtils.get("currentLatitude", "0.0") as String).toDouble(),
                (PrefUtils.get("currentLongitude", "0.0") as String).toDouble(),
                bRvAdapterDealer?.mNextRequestPage ?: 1,
                bRvAdapterDealer?.pageSize ?: 10,
                PrefUtils.get("currentCity", "") as String,
                null
            )
        } else {
            // poi搜索
            if (!isFirstIn) {
                findViewById<LinearLayout>(R.id.marker_position).gone()
                findViewById<SearchResultView>(R.id.rv_search_result).show()
                findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
            }
            isFirstIn = false
            // Set before the query so onPoiSearched recognises the matching reply.
            lastPoiRequestKeyword = newText
            doSearchQuery(newText, bRvAdapterResult?.mNextRequestPage ?: throw NullPointerException())
        }

    }

    /**
     * Sends a location to the car for a PoiItem or a DealerListPageData; any other type leaves
     * both strings empty and nothing is sent, and a null does nothing.
     */
    private fun sendToCarWithData(data: Any?) {
        data?.let {
            var longitude = ""
            var latitude = ""
            when (data) {
                is PoiItem -> {
                    longitude = data.latLonPoint.longitude.toString()
                    latitude = data.latLonPoint.latitude.toString()
                }

                is DealerListPageData -> {
                    // Dealer coordinates are already strings; a null becomes "", which stops the
                    // send below.
                    longitude = data.longitude ?: ""
                    latitude = data.latitude ?: ""
                }
            }
            Log.w("TAG2", "jdoe sendToCarWithData:($longitude,$latitude)")
            // Both parts are required, and the location string is ordered longitude first:
            // longitude 121.5 and latitude 31.2 give "121.5,31.2".
            if (longitude.isNotEmpty() && latitude.isNotEmpty()) {
                // The push carries the default car's VIN from DataManager; the param's fields are
                // copied into a map and serialized to the JSON request body.
                val param = CarPushParam("$longitude,$latitude", DataManager.defaultCarInfoBean?.vin)
                val body = ToJsonFactory.toJson(
                    hashMapOf(
                        "channels" to param.channels,
                        "content" to param.content,
                        "eventMessageType" to param.eventMessageType,
                        "deviceId" to param.deviceId,
                        "isShow" to param.isShow,
                        "location" to param.location,
                        "messageType" to param.messageType,
                        "receiver" to param.receiver,
                        "receiverType" to param.receiverType,
                        "title" to param.title
                    )
                )
                // The request goes through the scheduler and API transformers from XApi; network
                // or API errors land in onFail and show the failure toast.
                RetrofitManager.getInstance().getApiService("https://api.example", ApiService::class).sendToCar(body).compose(XApi.getScheduler())
                    .compose(XApi.getApiTransformer()).subscribe(object : ApiSubscriber<BaseModel>() {
                        override fun onFail(error: NetError) {
                            Log.w("TAG2", "jdoe sendToCar onFail:${error.message}")
                            CommonToast.show(this@PoiSearchMapActivity, getString(R.string.send_to_car_failed))
                        }

                        override fun onSuccess(model: BaseModel) {
                            // Only a description of exactly "SUCCESS" counts as sent; any other
                            // value shows the failure toast.
                            if (model.description == "SUCCESS") {
                                CommonToast.show(this@PoiSearchMapActivity, getString(R.string.send_to_car_success))
                            } else {
                                CommonToast.show(this@PoiSearchMapActivity, getString(R.string.send_to_car_failed))
                            }
                        }
                    })
            }
        }
    }

    /**
     * Fetches the map once and registers the marker listener; because it also runs from onResume,
     * the zoom is reset to 16 on every resume.
     */
    private fun init() {
        if (aMap == null) {
            aMap = findViewById<MapView>(R.id.mapView)?.map
            aMap?.setOnMarkerClickListener(this)
        }
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
    }

    override fun onResume() {
        super.onResume()
        // The MapView's lifecycle methods are forwarded from the activity, as the AMap MapView
        // expects.
        findViewById<MapView>(R.id.mapView)?.onResume()
        init()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView)?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Removes any queued delayedSearch first, so no search starts after the activity is
        // destroyed.
        cancelPendingSearch()
        super.onDestroy()
        findViewById<MapView>(R.id.mapView)?.onDestroy()
        mlocationClient?.onDestroy()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Every edit cancels the pending search. Empty text also clears both request keywords, so
     * replies still in flight are dropped, and it hides both progress views and the clear button;
     * non-empty text resets paging and lists, then schedules a new search.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        newText = s?.toString()?.trim()?.toString().orEmpty()
        cancelPendingSearch()
        hideMapEmptyState()
        if (newText.isEmpty()) {
            lastPoiRequestKeyword = ""
            lastDealerRequestKeyword = ""
            bRvAdapterResult?.hideProgress()
            bRvAdapterDealer?.hideProgress()
            findViewById<CommonSearchInputView>(R.id.searchInputView).setClearButtonEnabled(false)
            return
        }
        prepareInputSearchState()
        // For example, typing three characters 100 ms apart reposts the runnable each time, so one
        // search runs for the full text 300 ms after the last character.
        searchDelayHandler.postDelayed(delayedSearch, SEARCH_DELAY_MILLIS)
        findViewById<CommonSearchInputView>(R.id.searchInputView).setClearButtonEnabled(true)
    }

    /**
     * 开始进行poi搜索
     */
    private fun doSearchQuery(text: String, currentPage: Int) {
        // The empty second argument is the POI type, so only the text and the saved city restrict
        // the search.
        query = PoiSearch.Query(text, "", PrefUtils.get("currentCity", "") as String)// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        query?.pageSize = 10// 设置每页最多返回多少条poiitem
        query?.pageNum = currentPage//设置查询页码
        // The location is set only for exact matches in keyWords; the saved coordinates are read
        // as strings and parsed, so a stored non-numeric value throws NumberFormatException.
        if (keyWords.contains(text)) {
            query?.location = LatLonPoint((PrefUtils.get("currentLatitude", "0.0") as String).toDouble(), (PrefUtils.get("currentLongitude", "0.0") as String).toDouble())
        }
        // A new PoiSearch is made for every request; the result comes back asynchronously in
        // onPoiSearched and is matched against the query field.
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // Both checks must pass: the result must belong to the newest query object, and the text
        // must not have changed since getNetData made the request; otherwise the whole reply is
        // ignored, dialog included.
        if (result?.query == query && lastPoiRequestKeyword == newText) {
            hideDialog()
            hideMapEmptyState()
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.query != null) {
                    if (result.query == query) {
                        poiResult = result
                        val pois = poiResult?.pois
                        val items = poiResult ?: throw NullPointerException()
                        val suggestionCities = items.searchSuggestionCitys
                        // An empty page that comes with suggested cities changes nothing on
                        // screen. Only an empty first page with no suggestions shows the empty
                        // state; an empty later page ends paging and keeps the list.
                        if (pois != null && pois.size > 0) {
                            // The map is cleared before redrawing, so the user marker and the
                            // chosen POI must be added again on every page.
                            aMap?.clear()
                            L.i(JsonUtils.toJson(pois))
                            // Only the first page replaces searchPoiItems, which is the list the
                            // overlay draws.
                            if (result.query.pageNum == 1) {
                                searchPoiItems?.clear()
                                searchPoiItems?.addAll(pois)
                                val item = poiItem
                                if (item != null) {
                                    // If the chosen POI is in the page it is removed so it isn't
                                    // drawn twice; otherwise a page of more than 9 items loses its
                                    // tenth entry.
                                    if (searchPoiItems != null && searchPoiItems!!.contains(item)) {
                                        searchPoiItems?.remove(item)
                                    } else if ((searchPoiItems?.size ?: 0) > 9) {
                                        // Same rule as the dealer list: a full page of 10 loses
                                        // one entry, leaving 9 POIs for the overlay, plus the
                                        // chosen POI drawn with the pressed icon.
                                        searchPoiItems?.removeAt(9)
                                    }
                                    val mLat = (PrefUtils.get("currentLatitude", 0.0) as Double)
                                    val mLng = (PrefUtils.get("currentLongitude", 0.0) as Double)
                                    val mLatLng = LatLng(mLat, mLng)
                                    val mOp = MarkerOptions()
                                    aMap?.addMarker(mOp.position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
                                    // The chosen POI gets the pressed icon, and its snippet joins
                                    // province, city, district and snippet; a null part becomes
                                    // the text "null".
                                    val markerOption = MarkerOptions()
                                    aMap?.addMarker(
                                        markerOption.position(
                                            LatLng(
                                                poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0
                                            )
                                        ).icon(
                                            BitmapDescriptorFactory.fromResource(R.mipmap.marker_pressed)
                                        ).title(poiItem?.title).snippet(
                                            poiItem?.provinceName + poiItem?.cityName + poiItem?.adName + poiItem?.snippet
                                        )
                                    )
                                    aMap?.moveCamera(
                                        CameraUpdateFactory.newLatLng(
                                            LatLng(
                                                poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0
                                            )
                                        )
                                    )
                                } else {
                                    val mLat = (PrefUtils.get("currentLatitude", 0.0) as Double)
                                    val mLng = (PrefUtils.get("currentLongitude", 0.0) as Double)
                                    val mLatLng = LatLng(mLat, mLng)
                                    val mOp = MarkerOptions()
                                    aMap?.addMarker(mOp.position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
                                    // With no chosen POI, the camera centers on the user at zoom
                                    // 16.
                                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16f))
                                }
                            } else {
                                // Later page: only this page's first POI is drawn with the normal
                                // icon and centered; the chosen POI is not redrawn, and the
                                // overlay below still shows the first-page items.
                                val markerOption = MarkerOptions()
                                aMap?.addMarker(
                                    markerOption.position(
                                        LatLng(
                                            pois[0]?.latLonPoint?.latitude ?: 0.0, pois[0]?.latLonPoint?.longitude ?: 0.0
                                        )
                                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon)).title(pois[0]?.title).snippet(
                                        pois[0]?.provinceName + pois[0]?.cityName + pois[0]?.adName + pois[0]?.snippet
                                    )
                                )
                                aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(pois[0]?.latLonPoint?.latitude ?: 0.0, pois[0]?.latLonPoint?.longitude ?: 0.0)))
                                aMap?.addMarker(MarkerOptions().position(LatLng(PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get("currentLongitude", 0.0) as Double)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
                            }
                            L.i("size${this.searchPoiItems?.size}")
                            // A new overlay is built over searchPoiItems; removeFromMap runs
                            // before addToMap, so the items are added again from a clean overlay.
                            poiOverlay = PoiOverlay(aMap, searchPoiItems)// poi图层类
                            poiOverlay?.removeFromMap()
                            poiOverlay?.addToMap()
                            poiListMapActivityAdapter.keyWords = newText
                            // The list gets the full page from the server, including any chosen
                            // POI removed from the overlay list.
                            bRvAdapterResult?.setData(pois)
                            hideMapEmptyState()
                        } else if (suggestionCities == null || suggestionCities.isEmpty()) {
                            // Empty reply with no suggested cities: the first page shows the empty
                            // state, and a later page passes the empty list to setData.
                            if (result.query.pageNum == 1) showMapEmptyState() else bRvAdapterResult?.setData(pois)
                        }
                    }
                } else showMapEmptyState()
            } else showMapEmptyState()
        }
    }

    override fun onPoiItemSearched(item: PoiItem, rCode: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }

    private fun showMarkerInfo(poiItem: PoiItem?) {

    }

    /**
     * Fills the detail panel from the marker's title and snippet and centers on it; the distance
     * is AMap's straight-line distance in meters from the saved position, formatted by
     * DistanceUtils.
     */
    private fun showMarkerInfo(marker: Marker) {
        findViewById<TextView>(R.id.name).text = marker.title
        findViewById<TextView>(R.id.address).text = marker.snippet
        val sLatLng = LatLng(PrefUtils.get("currentLatitude", 0.0) as Double,
            PrefUtils.get("currentLongitude", 0.0) as Double)
        val markerLatLng = LatLng(marker.position.latitude, marker.position.longitude)
        val distance = AMapUtils.calculateLineDistance(sLatLng, markerLatLng)
        findViewById<TextView>(R.id.marker_distance)?.setEText(s = "距你" + DistanceUtils.getDistance(distance))
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(markerLatLng))
        // The navigation listener is set again on each call, so the button always targets the
        // marker shown last.
        findViewById<ImageView>(R.id.navigation).click {
            MapAlertChooser.displayWindow(
                this@PoiSearchMapActivity, PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get(
                    "currentLongitude", 0.0
                ) as Double, marker.position.latitude, marker.position.longitude, marker.title ?: ""
            )
        }
    }

    /**
     * Always returns true, which tells AMap the click is handled, so its default click behavior
     * does not run.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Markers without a title, such as the user-position markers, only clear the current
        // selection.
        if (marker.title.isNullOrEmpty() || marker.title.isEmpty()) {
            resetlastmarker()
            return true
        }
        try {
            // With nothing selected, a click on a marker while the detail panel is open closes the
            // panel and turns the marker's selected icon back to normal; with the panel closed, it
            // selects the marker and opens the panel.
            if (mlastMarker == null) {
                if (newText == "五十铃经销商") {
                    if (findViewById<LinearLayout>(R.id.marker_position).visibility == View.VISIBLE) {
                        val icons = marker.icons
                        // The marker's first icon is compared with a descriptor made from each
                        // selected resource to find which normal icon to swap in; an icon matching
                        // none of them is left as it is.
                        val iconsBitmap = icons[0]
                        when {
                            iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click) -> {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop))
                            }

                            iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click) -> {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop))
                            }

                            iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click) -> {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop))
                            }
                        }
                        findViewById<LinearLayout>(R.id.marker_position).gone()
                        findViewById<SearchResultView>(R.id.rv_dealer_result).show()
                        findViewById<SearchResultView>(R.id.rv_search_result).gone()
                        showMarkerInfo(marker)
                        mlastMarker = null
                    } else {
                        val icons = marker.icons
                        val iconsBitmap = icons[0]
                        when {
                            iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop) -> {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click))
                            }

                            iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop) -> {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click))
                            }

                            iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop) -> {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click))
                            }
                        }
                        findViewById<LinearLayout>(R.id.marker_position).show()
                        findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                        findViewById<SearchResultView>(R.id.rv_search_result).gone()
                        showMarkerInfo(marker)
                        mlastMarker = marker
                    }
                } else {
                    if (findViewById<LinearLayout>(R.id.marker_position).visibility == View.VISIBLE) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon))
                        findViewById<LinearLayout>(R.id.marker_position).gone()
                        findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                        findViewById<SearchResultView>(R.id.rv_search_result).show()
                        showMarkerInfo(marker)
                        mlastMarker = null
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_pressed))
                        findViewById<LinearLayout>(R.id.marker_position).show()
                        findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                        findViewById<SearchResultView>(R.id.rv_search_result).gone()
                        showMarkerInfo(marker)
                        mlastMarker = marker
                    }
                }
            } else if (mlastMarker == marker) {
                resetlastmarker()
                findViewById<LinearLayout>(R.id.marker_position).gone()
                if (newText == "五十铃经销商") {
                    findViewById<SearchResultView>(R.id.rv_dealer_result).show()
                    findViewById<SearchResultView>(R.id.rv_search_result).gone()
                } else {
                    findViewById<SearchResultView>(R.id.rv_search_result).show()
                    findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                }
                mlastMarker = null
            } else {
                resetlastmarker()
                if (newText == "五十铃经销商") {
                    val icons = marker.icons
                    val iconsBitmap = icons[0]
                    when {
                        iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop) -> {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click))
                        }

                        iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop) -> {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click))
                        }

                        iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop) -> {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click))
                        }
                    }
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_pressed))
                }
                findViewById<LinearLayout>(R.id.marker_position).show()
                findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
                findViewById<SearchResultView>(R.id.rv_search_result).gone()
                showMarkerInfo(marker)
                mlastMarker = marker
            }
        } catch (e: Exception) {
            // marker 状态切换失败时忽略
        }
        return true
    }

    /**
     * Turns mlastMarker back to its normal icon. In dealer mode the "_click" icon maps back to its
     * base icon; in POI mode the marker always gets marker_icon. With no selection the dealer
     * branch matches nothing and the POI branch does nothing.
     */
    private fun resetlastmarker() {
        if (newText == "五十铃经销商") {
            val iconsBitmap = mlastMarker?.icons?.get(0)
            when {
                iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click) -> {
                    mlastMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop))
                }

                iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click) -> {
                    mlastMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop))
                }

                iconsBitmap == BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click) -> {
                    mlastMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop))
                }
            }
        } else {
            mlastMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon))
        }
        mlastMarker = null
    }

    /**
     * 在地图上展示点击item的marker
     */
    private fun showPoiMarker(poiItem: PoiItem?) {
        hideMapEmptyState()
        searchPoiItems?.let {
            if (it.contains(poiItem!!)) {
                searchPoiItems?.remove(poiItem)
            }
        }
        val mLat = (PrefUtils.get("currentLatitude", 0.0) as Double)
        val mLng = (PrefUtils.get("currentLongitude", 0.0) as Double)
        val mLatLng = LatLng(mLat, mLng)
        val mOp = MarkerOptions()
        // The user marker is added on each call, so repeated selections without a map clear stack
        // duplicate user markers.
        aMap?.addMarker(mOp.position(mLatLng).icon(
            BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
        val markerOption = MarkerOptions()
        // Stored as the selected marker, so the next click on it deselects it through
        // onMarkerClick.
        mlastMarker = aMap?.addMarker(markerOption.position(LatLng(poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0)).icon(
            BitmapDescriptorFactory.fromResource(R.mipmap.marker_pressed)).title(poiItem?.title).snippet(
            poiItem?.provinceName + poiItem?.cityName + poiItem?.adName + poiItem?.snippet))
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0)))
        findViewById<TextView>(R.id.name).text = poiItem?.title
        // The address text uses the same joined snippet as the marker, so a null part shows as
        // "null" here too.
        findViewById<TextView>(R.id.address).text = poiItem?.provinceName + poiItem?.cityName + poiItem?.adName + poiItem?.snippet
        val markerLatLng = LatLng(poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0)
        val distance = AMapUtils.calculateLineDistance(mLatLng, markerLatLng)
        findViewById<TextView>(R.id.marker_distance)?.setEText(s = "距你" + DistanceUtils.getDistance(distance))
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(markerLatLng))
        findViewById<ImageView>(R.id.navigation).click {
            MapAlertChooser.displayWindow(
                this@PoiSearchMapActivity, PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get(
                    "currentLongitude", 0.0
                ) as Double, poiItem?.latLonPoint?.latitude ?: 0.0, poiItem?.latLonPoint?.longitude ?: 0.0, poiItem?.title
                    ?: ""
            )
        }
    }

    /**
     * 在地图上展示点击item的marker
     */
    private fun showDealerMarker(dlPageData: DealerListPageData?) {
        // Adds the dealer as a selected marker and fills the panel; when the dealer type is none
        // of the three known ones, no marker is added and mlastMarker keeps its old value.
        hideMapEmptyState()
        // Removing it from searchDealerItems keeps the next first-page redraw from drawing it
        // twice.
        if (searchDealerItems != null && searchDealerItems!!.contains(dlPageData)) {
            searchDealerItems?.remove(dlPageData)
        }
        val markerOption = MarkerOptions()
        when (dlPageData?.dealerType?.toLowerCase()) {
            "4s" -> {
                mlastMarker = aMap?.addMarker(
                    markerOption.position(
                        LatLng(
                            dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0
                        )
                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop_click)).title(dlPageData?.name).snippet(
                        dlPageData?.address
                    )
                )
            }

            "2s" -> {
                mlastMarker = aMap?.addMarker(
                    markerOption.position(
                        LatLng(
                            dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0
                        )
                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop_click)).title(dlPageData?.name).snippet(
                        dlPageData?.address
                    )
                )
            }

            "repair" -> {
                mlastMarker = aMap?.addMarker(
                    markerOption.position(
                        LatLng(
                            dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0
                        )
                    ).icon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop_click)).title(dlPageData?.name).snippet(
                        dlPageData?.address
                    )
                )
            }
        }
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0)))
        val mLat = (PrefUtils.get("currentLatitude", 0.0) as Double)
        val mLng = (PrefUtils.get("currentLongitude", 0.0) as Double)
        val mLatLng = LatLng(mLat, mLng)
        val mOp = MarkerOptions()
        aMap?.addMarker(mOp.position(mLatLng).icon(
            BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)))
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0)))
        findViewById<TextView>(R.id.name).text = dlPageData?.name
        findViewById<TextView>(R.id.address).text = dlPageData?.address
        val markerLatLng = LatLng(dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0)
        // Distance in meters from the saved position; with no stored position the origin is
        // latitude 0, longitude 0.
        val distance = AMapUtils.calculateLineDistance(mLatLng, markerLatLng)

        findViewById<TextView>(R.id.marker_distance)?.setEText(s = "距你" + DistanceUtils.getDistance(distance))
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(markerLatLng))
        findViewById<ImageView>(R.id.navigation).click {
            MapAlertChooser.displayWindow(
                this@PoiSearchMapActivity, PrefUtils.get("currentLatitude", 0.0) as Double, PrefUtils.get(
                    "currentLongitude", 0.0
                ) as Double, dlPageData?.latitude?.toDouble() ?: 0.0, dlPageData?.longitude?.toDouble() ?: 0.0, dlPageData?.name ?: ""
            )
        }
    }

    /**
     * Also hides the dealer list's progress, so closing the dialog from either search path clears
     * that indicator.
     */
    override fun hideDialog() {
        super.hideDialog()
        bRvAdapterDealer?.hideProgress()
    }

    /**
     * Shows the empty state and hides the detail panel and both lists, so only the map and the
     * empty view stay visible.
     */
    private fun showMapEmptyState() {
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).setBuiltInIcon(6)
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).show()
        findViewById<LinearLayout>(R.id.marker_position).gone()
        findViewById<SearchResultView>(R.id.rv_search_result).gone()
        findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
    }

    private fun hideMapEmptyState() {
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).gone()
    }

    /**
     * Runs on each non-empty edit: clears both request keywords so older replies are ignored, sets
     * both page counters to 1, hides the panel and empties the list for the current mode before
     * the delayed search.
     */
    private fun prepareInputSearchState() {
        lastPoiRequestKeyword = ""
        lastDealerRequestKeyword = ""
        bRvAdapterResult?.mNextRequestPage = 1
        bRvAdapterDealer?.mNextRequestPage = 1
        findViewById<LinearLayout>(R.id.marker_position).gone()
        if (newText == "五十铃经销商") {
            findViewById<SearchResultView>(R.id.rv_search_result).gone()
            findViewById<SearchResultView>(R.id.rv_dealer_result).show()
            dealerBaseAdapter.setNewData(ArrayList())
        } else {
            findViewById<SearchResultView>(R.id.rv_search_result).show()
            findViewById<SearchResultView>(R.id.rv_dealer_result).gone()
            poiListMapActivityAdapter.setNewData(ArrayList())
        }
    }

    /**
     * Safe to call with nothing queued; removeCallbacks then has nothing to remove.
     */
    private fun cancelPendingSearch() {
        searchDelayHandler.removeCallbacks(delayedSearch)
    }

    companion object {
        /**
         * Debounce delay, in milliseconds, between the last edit and the search.
         */
        private const val SEARCH_DELAY_MILLIS = 300L
    }
}
