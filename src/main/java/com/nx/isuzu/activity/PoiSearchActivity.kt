/*
 * Lets the user type a place keyword, waits for a pause in typing, then either runs an AMap POI
 * search or, for the dealer keyword, asks DealerViewModel for a dealer list, and shows the matches
 * in one of two recyclers. Input enters through onTextChanged, which resets the screen with
 * prepareInputSearchState and schedules getNetData. Replies come back through onPoiSearched or the
 * dealerListModel observer, and both drop any reply whose keyword no longer equals currentKeyword.
 * Picking a row stores its keyword in DbDao and its distance and coordinates in a
 * SharedPreferences file. The launch extras then decide whether the place is returned to the
 * caller, shown on a service map or opened in PoiSearchMapActivity, and an empty box shows the
 * stored history instead.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.amap.api.maps.AMapUtils
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.nx.isuzu.R
import com.nx.isuzu.adapter.PoiSearchDealerAdapter
import com.nx.isuzu.adapter.PoiSearchHistoryAdapter
import com.nx.isuzu.adapter.PoiSearchHistoryItem
import com.nx.isuzu.adapter.PoiSearchResultAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.viewModel.DealerViewModel
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.thirdpartyutils.db.DbDao
import java.util.Locale
import kotlin.math.max
import kotlinx.android.synthetic.main.activity_poi_list.*
import org.jetbrains.anko.startActivity

/**
 * The activity is its own TextWatcher and POI listener, so typing and search replies share
 * currentKeyword and the lastPoiRequestKeyword and lastDealerRequestKeyword fields that decide
 * which replies still count.
 */
class PoiSearchActivity : BaseRecyclerActivity(), TextWatcher, PoiSearch.OnPoiSearchListener {

    /**
     * Built on first use; setView(this) attaches the activity to the view model before any dealer
     * request is made.
     */
    private val dealerViewModel: DealerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(DealerViewModel::class.java).also { it.setView(this) }
    }

    /**
     * Both are replaced on every doSearchQuery call, so query always holds the newest request and
     * onPoiSearched can reject replies to older ones.
     */
    private var poiSearch: PoiSearch? = null
    private var query: PoiSearch.Query? = null

    private lateinit var dbDao: DbDao
    private lateinit var historyMetaPrefs: SharedPreferences

    /**
     * Assigned by initAdapter in initRecyclerView; the ?. calls elsewhere skip the work when these
     * are still null.
     */
    private var resultRecycler: BaseRecyclerView<PoiItem>? = null
    private var dealerRecycler: BaseRecyclerView<DealerListPageData>? = null
    private var historyRecycler: BaseRecyclerView<PoiSearchHistoryItem>? = null

    private lateinit var resultAdapter: PoiSearchResultAdapter
    private lateinit var dealerAdapter: PoiSearchDealerAdapter
    private lateinit var historyAdapter: PoiSearchHistoryAdapter

    /**
     * Trimmed text of the search box; blank means the history view is shown and no request is
     * sent.
     */
    private var currentKeyword: String = ""
    /**
     * Row clicks only test for MODE_PICK_POI, while the keyboard search action only tests for
     * MODE_OPEN_MAP.
     */
    private var searchMode: String = MODE_OPEN_MAP
    /**
     * Passed on as extra_poi_type when a picked place opens ServicePoiMapActivity.
     */
    private var targetPoiType: String = "gas"
    /**
     * When true, a picked place is returned with setResult instead of opening
     * ServicePoiMapActivity.
     */
    private var returnResultToCaller = false
    private var initialKeyword: String = ""
    /**
     * Makes sure the launch keyword is written into the box once, even if
     * applyInitialKeywordIfNeeded runs again.
     */
    private var hasAppliedInitialKeyword = false

    /**
     * POI searches for these exact keywords also get the stored current coordinates as the search
     * location, not just the city.
     */
    private val keywordNearBy = mutableListOf("五十铃经销商", "加油站", "停车场", "充电桩", "充电站")
    /**
     * Each is set when its request goes out and cleared to "" on every new input and in
     * renderHistory, so a reply that arrives later than that is ignored.
     */
    private var lastPoiRequestKeyword: String = ""
    private var lastDealerRequestKeyword: String = ""
    /**
     * Main-looper handler that holds at most one pending delayedSearch, because every text change
     * removes the previous one first.
     */
    private val searchDelayHandler = Handler(Looper.getMainLooper())
    // Debounced search triggered after typing pauses
    private val delayedSearch = Runnable {
        // Checked again when the runnable fires, even though onTextChanged already cancels it when
        // the text turns blank.
        if (currentKeyword.isNotBlank()) {
            getNetData()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_poi_list

    override fun initData(savedInstanceState: Bundle?) {
        searchMode = intent.getStringExtra(EXTRA_SEARCH_MODE) ?: MODE_OPEN_MAP
        targetPoiType = intent.getStringExtra(EXTRA_POI_TYPE) ?: "gas"
        returnResultToCaller = intent.getBooleanExtra(EXTRA_RETURN_RESULT_TO_CALLER, false)
        // History keywords go through DbDao, while their distance and coordinates live in
        // HISTORY_META_PREFS_NAME; showDeleteDaoDialog clears both stores together.
        dbDao = DbDao(this, HISTORY_SCOPE_PREFIX)
        historyMetaPrefs = getSharedPreferences(HISTORY_META_PREFS_NAME, Context.MODE_PRIVATE)
        applyStatusBarStyle()
        applyInsets()
        hideSearchEmptyState()
        search_content.hint = intent.getStringExtra(EXTRA_SEARCH_HINT) ?: "请输入地点"
        initialKeyword = intent.getStringExtra(EXTRA_INITIAL_KEYWORD).orEmpty()
        // Posted so the text is set after the view is ready. The setText call then goes through
        // onTextChanged and starts a normal debounced search.
        search_content.post { applyInitialKeywordIfNeeded() }
    }

    override fun initTopBar() {
    }

    override fun initRecyclerView() {
        historyAdapter = PoiSearchHistoryAdapter(
            R.layout.item_poi_search_history_row,
            buildHistoryItems().toMutableList()
        )
        // The history list uses no swipe layout, while both result lists share swipeLayout.
        historyRecycler = initAdapter(history_recycler_view, historyAdapter, null, false, 1)
        historyAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = historyAdapter.data.getOrNull(position) ?: return@OnItemClickListener
            val pickedValue = item.keyword
            // Picking directly needs both stored coordinates. Keywords saved by openMapByKeyword
            // have none, so they fall through to filling the box and searching.
            if (searchMode == MODE_PICK_POI && item.latitude != null && item.longitude != null) {
                handlePickedSearchLocation(pickedValue, item.latitude!!, item.longitude!!)
                finish()
            } else {
                // setText fires onTextChanged, which schedules a search for this keyword after
                // SEARCH_DELAY_MILLIS.
                search_content.setText(pickedValue)
                search_content.setSelection(pickedValue.length)
            }
        }

        resultAdapter = PoiSearchResultAdapter(R.layout.item_poi_search_row, null)
        // The anchor is read once, when the adapter is created; PrefUtils returns 0.0 if no
        // location has been stored.
        resultAdapter.anchorLatitude = PrefUtils.get("currentLatitude", 0.0)
        resultAdapter.anchorLongitude = PrefUtils.get("currentLongitude", 0.0)
        resultRecycler = initAdapter(
            result_recycler_view,
            resultAdapter,
            swipeLayout,
            false,
            1
        ).apply {
            // Kept equal to the page size that doSearchQuery puts on each POI query.
            pageSize = NETWORK_PAGE_SIZE
        }
        resultAdapter.setOnItemClickListener { _, _, position ->
            val item = resultAdapter.data[position] as? PoiItem ?: return@setOnItemClickListener
            // Saved before leaving the screen, so the entry shows up when onResume rebuilds the
            // history list.
            persistHistory(
                keyword = item.title ?: currentKeyword,
                distance = formatDistance(item.latLonPoint),
                latitude = item.latLonPoint.latitude,
                longitude = item.latLonPoint.longitude
            )
            if (searchMode == MODE_PICK_POI) {
                handlePickedSearchLocation(
                    name = item.title ?: currentKeyword,
                    latitude = item.latLonPoint.latitude,
                    longitude = item.latLonPoint.longitude,
                    poiItem = item
                )
                finish()
            } else {
                // single=true opens the map with just this POI, whereas openMapByKeyword passes
                // single=false for a keyword search.
                startActivity<PoiSearchMapActivity>(
                    "newText" to (item.title ?: currentKeyword),
                    "choosePoiData" to item,
                    "single" to true
                )
            }
        }

        dealerAdapter = PoiSearchDealerAdapter(R.layout.item_poi_search_row, null)
        dealerAdapter.anchorLatitude = PrefUtils.get("currentLatitude", 0.0)
        dealerAdapter.anchorLongitude = PrefUtils.get("currentLongitude", 0.0)
        dealerRecycler = initAdapter(
            delear_recycler_view,
            dealerAdapter,
            swipeLayout,
            false,
            1
        ).apply {
            pageSize = NETWORK_PAGE_SIZE
        }
        dealerAdapter.setOnItemClickListener { _, _, position ->
            val item = dealerAdapter.data[position] as? DealerListPageData ?: return@setOnItemClickListener
            // Dealer coordinates are strings. A value that does not parse gives null coordinates
            // and an empty distance, and persistHistory then skips those metadata keys.
            persistHistory(
                keyword = item.name ?: currentKeyword,
                distance = formatDistance(item.latitude?.toDoubleOrNull(), item.longitude?.toDoubleOrNull()),
                latitude = item.latitude?.toDoubleOrNull(),
                longitude = item.longitude?.toDoubleOrNull()
            )
            if (searchMode == MODE_PICK_POI) {
                val latitude = item.latitude?.toDoubleOrNull()
                val longitude = item.longitude?.toDoubleOrNull()
                // If either coordinate fails to parse in pick mode, the click only records history
                // and the screen stays open.
                if (latitude != null && longitude != null) {
                    handlePickedSearchLocation(
                        name = item.name ?: currentKeyword,
                        latitude = latitude,
                        longitude = longitude,
                        dealerItem = item
                    )
                    finish()
                }
            } else {
                startActivity<PoiSearchMapActivity>(
                    "newText" to "五十铃经销商",
                    "chooseDealerData" to item,
                    "single" to true
                )
            }
        }

        // Starts in history mode; search results only appear once text is typed.
        renderHistory()
    }

    override fun bindEvent() {
        search_content.addTextChangedListener(this)
        cancel_button.setOnClickListener { finish() }
        delete_all.setOnClickListener { showDeleteDaoDialog() }

        // Posted so focus and the cursor at the end are set after the view is attached.
        search_content.post {
            search_content.requestFocus()
            search_content.setSelection(search_content.text.length)
        }

        // With a non-blank keyword the action is always consumed, but only MODE_OPEN_MAP does
        // anything. In other modes the results already come from the debounced search.
        search_content.setOnEditorActionListener { _, actionId, event ->
            val searchKeyDown = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            val searchAction = actionId == EditorInfo.IME_ACTION_SEARCH
            if ((searchAction || searchKeyDown) && currentKeyword.isNotBlank()) {
                if (searchMode == MODE_OPEN_MAP) {
                    openMapByKeyword(currentKeyword)
                    true
                } else {
                    true
                }
            } else {
                false
            }
        }
    }

    override fun dataObserver() {
        dealerViewModel.dealerListModel.observe(this, Observer {
            // The reply is used only while the dealer keyword is still typed and still matches the
            // last dealer request. A reply that lands after an edit, or after renderHistory
            // cleared lastDealerRequestKeyword, is ignored.
            if (currentKeyword == "五十铃经销商" && lastDealerRequestKeyword == currentKeyword) {
                dealerRecycler?.hideProgress()
                // A null response or null page data is shown as an empty list, which brings up the
                // empty state.
                val pageData = it?.data?.pageData.orEmpty()
                dealerRecycler?.setData(pageData)
                if (pageData.isEmpty()) {
                    showSearchEmptyState()
                } else {
                    hideSearchEmptyState()
                }
            }
        })
    }

    /**
     * Routes by keyword. The exact dealer string goes to the view model, and any other text goes
     * to the AMap POI search.
     */
    override fun getNetData() {
        if (currentKeyword.isBlank()) return
        if (currentKeyword == "五十铃经销商") {
            lastDealerRequestKeyword = currentKeyword
            val brand = "ACTIVE"
            val recommend: Nothing? = null
            val name: Nothing? = null
            val latitude = PrefUtils.get("currentLatitude", 0.0)
            val longitude = PrefUtils.get("currentLongitude", 0.0)
            // The dealer request always asks for DEFAULT_PAGE_INDEX, whereas the POI branch uses
            // the recycler's mNextRequestPage.
            val pageIndex = DEFAULT_PAGE_INDEX
            val pageSize = dealerRecycler?.pageSize ?: NETWORK_PAGE_SIZE
            val cityCode = PrefUtils.get("currentCity", "")
            dealerViewModel.getDealListInfo(brand, recommend, name, latitude, longitude, pageIndex, pageSize, cityCode, null)
        } else {
            lastPoiRequestKeyword = currentKeyword
            // mNextRequestPage is reset to DEFAULT_PAGE_INDEX by prepareInputSearchState, so a new
            // keyword always starts at page 1.
            doSearchQuery(currentKeyword, resultRecycler?.mNextRequestPage ?: DEFAULT_PAGE_INDEX)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Whitespace-only input trims to "" and counts as blank, so typing "  " shows the history.
        currentKeyword = s?.toString()?.trim().orEmpty()
        // Cancelling first means typing "a" and then "ab" within 300 ms sends only one request,
        // for "ab".
        cancelPendingSearch()
        if (currentKeyword.isBlank()) {
            resultRecycler?.hideProgress()
            dealerRecycler?.hideProgress()
            renderHistory()
            return
        }
        // The screen switches to a loading result list right away, before the delayed request goes
        // out.
        prepareInputSearchState()
        searchDelayHandler.postDelayed(delayedSearch, SEARCH_DELAY_MILLIS)
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // Ignore results of outdated queries
        if (result?.query != query || currentKeyword.isBlank() || lastPoiRequestKeyword != currentKeyword) return
        resultRecycler?.hideProgress()
        // Any non-success code is shown the same way as zero results: an empty list plus the empty
        // state.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            val pois = result?.pois ?: arrayListOf()
            if (pois.isEmpty()) {
                resultRecycler?.setData(emptyList())
                showSearchEmptyState()
            } else {
                hideSearchEmptyState()
                resultRecycler?.setData(pois)
            }
        } else {
            resultRecycler?.setData(emptyList())
            showSearchEmptyState()
        }
    }

    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {}

    /**
     * The history can change while another activity is on top, for example after a pick made on
     * the map screen, so it is reloaded here.
     */
    override fun onResume() {
        super.onResume()
        applyStatusBarStyle()
        if (currentKeyword.isBlank()) {
            renderHistory()
        } else {
            // While a keyword is shown, only the history data is refreshed and visibility is left
            // alone, so the result list stays on screen.
            historyAdapter.setNewData(buildHistoryItems().toMutableList())
        }
    }

    private fun applyStatusBarStyle() {
        window.statusBarColor = Color.WHITE
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    /**
     * Also stops the dealer list's progress indicator whenever the base class hides its dialog.
     */
    override fun hideDialog() {
        super.hideDialog()
        dealerRecycler?.hideProgress()
    }

    /**
     * Removes the pending debounced search so getNetData cannot run after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        cancelPendingSearch()
        super.onDestroy()
    }

    private fun applyInsets() {
        // The larger of the status bar height and the notch inset is used, plus 4 dp. For example,
        // 72 px and 0 px at density 2.75 give 72 + 11 = 83 px of top padding.
        val top = max(QMUIStatusBarHelper.getStatusbarHeight(this), QMUINotchHelper.getSafeInsetTop(this))
        search_top_bar.setPadding(
            search_top_bar.paddingLeft,
            top + dp(4),
            search_top_bar.paddingRight,
            search_top_bar.paddingBottom
        )
    }

    /**
     * Clearing both request keywords makes any reply still in flight get ignored by its handler.
     */
    private fun renderHistory() {
        lastPoiRequestKeyword = ""
        lastDealerRequestKeyword = ""
        hideSearchEmptyState()
        val items = buildHistoryItems().toMutableList()
        historyAdapter.setNewData(items)
        // The history block is hidden entirely when there are no entries, rather than showing an
        // empty list.
        history_container.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        swipeLayout.visibility = View.GONE
        result_title_container.visibility = View.GONE
        result_recycler_view.visibility = View.VISIBLE
        delear_recycler_view.visibility = View.GONE
    }

    private fun showPoiSearchResults() {
        result_title_container.visibility = View.VISIBLE
        result_recycler_view.visibility = View.VISIBLE
        delear_recycler_view.visibility = View.GONE
    }

    /**
     * Empties both adapters and resets paging before the new request, so rows from the previous
     * keyword never stay beside the new ones.
     */
    private fun prepareInputSearchState() {
        lastPoiRequestKeyword = ""
        lastDealerRequestKeyword = ""
        hideSearchEmptyState()
        history_container.visibility = View.GONE
        swipeLayout.visibility = View.VISIBLE
        swipeLayout.isRefreshing = true
        resultRecycler?.mNextRequestPage = DEFAULT_PAGE_INDEX
        dealerRecycler?.mNextRequestPage = DEFAULT_PAGE_INDEX
        // The dealer list and the POI list are never visible together; the exact dealer keyword
        // decides which one is shown.
        if (currentKeyword == "五十铃经销商") {
            showDealerSearchResults()
            dealerAdapter.setNewData(arrayListOf())
        } else {
            showPoiSearchResults()
            resultAdapter.setNewData(arrayListOf())
        }
    }

    private fun showDealerSearchResults() {
        result_title_container.visibility = View.GONE
        result_recycler_view.visibility = View.GONE
        delear_recycler_view.visibility = View.VISIBLE
    }

    private fun showSearchEmptyState() {
        commonEmptyStateView.setBuiltInIcon(6)
        commonEmptyStateView.visibility = View.VISIBLE
    }

    private fun hideSearchEmptyState() {
        commonEmptyStateView.visibility = View.GONE
    }

    private fun cancelPendingSearch() {
        searchDelayHandler.removeCallbacks(delayedSearch)
    }

    /**
     * A new PoiSearch and Query are built for each call. Storing the query in the field is what
     * lets onPoiSearched match the reply to this request.
     */
    private fun doSearchQuery(keyword: String, currentPage: Int) {
        // The city comes from the stored preference and defaults to "" when none is stored.
        val city = PrefUtils.get("currentCity", "")
        query = PoiSearch.Query(keyword, "", city).apply {
            pageSize = NETWORK_PAGE_SIZE
            pageNum = currentPage
            // The match is exact, so "加油站 " would miss it, but currentKeyword is trimmed before it
            // gets here.
            if (keywordNearBy.contains(keyword)) {
                val location = LatLonPoint(
                    PrefUtils.get("currentLatitude", 0.0),
                    PrefUtils.get("currentLongitude", 0.0)
                )
                setLocation(location)
            }
        }
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.searchPOIAsyn()
    }

    private fun applyInitialKeywordIfNeeded() {
        // Runs at most once per activity instance and does nothing when no initial keyword was
        // passed.
        if (hasAppliedInitialKeyword || initialKeyword.isBlank()) {
            return
        }
        hasAppliedInitialKeyword = true
        search_content.setText(initialKeyword)
        search_content.setSelection(search_content.text.length)
    }

    /**
     * Writes one history entry. A blank keyword is ignored, distance is saved only if non-blank,
     * and coordinates are saved only if both are present.
     */
    private fun persistHistory(
        keyword: String,
        distance: String = "",
        latitude: Double? = null,
        longitude: Double? = null
    ) {
        if (keyword.isBlank()) return
        // If dbDao already has the keyword, it is deleted and inserted again, so the one set of
        // prefs keys per keyword matches one history entry.
        if (dbDao.hasData(keyword)) {
            dbDao.delete(keyword)
        }
        dbDao.insertData(keyword)
        // Keys are only written, never removed here. A pick without coordinates leaves any
        // coordinates saved earlier for the same keyword in place.
        historyMetaPrefs.edit().apply {
            if (distance.isNotBlank()) {
                putString(historyDistanceKey(keyword), distance)
            }
            if (latitude != null && longitude != null) {
                putString(historyLatitudeKey(keyword), latitude.toString())
                putString(historyLongitudeKey(keyword), longitude.toString())
            }
        }.apply()
    }

    /**
     * A missing key or a value that does not parse both give null, which the history click treats
     * as having no location.
     */
    private fun parseHistoryCoordinate(key: String): Double? {
        return historyMetaPrefs.getString(key, null)?.toDoubleOrNull()
    }

    /**
     * These must build the same strings as the KEY_*_PREFIX constants, because
     * hasPoiHistoryMetadata reads the same keys without an activity.
     */
    private fun historyDistanceKey(keyword: String): String = "distance_$keyword"

    private fun historyLatitudeKey(keyword: String): String = "latitude_$keyword"

    private fun historyLongitudeKey(keyword: String): String = "longitude_$keyword"

    /**
     * Each keyword from dbDao is paired with its stored metadata. A missing distance becomes "",
     * and missing coordinates become null.
     */
    private fun buildHistoryItems(): List<PoiSearchHistoryItem> {
        return dbDao.queryData("").map {
            PoiSearchHistoryItem(
                keyword = it,
                distance = historyMetaPrefs.getString(historyDistanceKey(it), "").orEmpty(),
                latitude = parseHistoryCoordinate(historyLatitudeKey(it)),
                longitude = parseHistoryCoordinate(historyLongitudeKey(it))
            )
        }
    }

    private fun openMapByKeyword(keyword: String) {
        persistHistory(keyword)
        // Opens the keyword search on the map with single=false. type "0" is sent for the dealer
        // keyword and "1" for every other keyword.
        if (keyword == "五十铃经销商") {
            startActivity<PoiSearchMapActivity>(
                "newText" to keyword,
                "single" to false,
                "type" to "0"
            )
        } else {
            startActivity<PoiSearchMapActivity>(
                "newText" to keyword,
                "single" to false,
                "type" to "1"
            )
        }
    }

    private fun showDeleteDaoDialog() {
        // On confirm, the DbDao keywords and every metadata key are cleared before the list is
        // redrawn, so no orphan distance or coordinate keys remain.
        showCommonAlertDialog(
            message = "是否清空搜索记录",
            onConfirm = {
                dbDao.deleteData()
                historyMetaPrefs.edit().clear().apply()
                renderHistory()
            }
        )
    }

    private fun handlePickedSearchLocation(
        name: String,
        latitude: Double,
        longitude: Double,
        poiItem: PoiItem? = null,
        dealerItem: DealerListPageData? = null
    ) {
        // In return mode the result intent is set here and the click handler calls finish(). Only
        // whichever of poiItem and dealerItem is non-null is added.
        if (returnResultToCaller) {
            setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra(EXTRA_RESULT_NAME, name)
                    putExtra(EXTRA_RESULT_LATITUDE, latitude)
                    putExtra(EXTRA_RESULT_LONGITUDE, longitude)
                    poiItem?.let { putExtra(EXTRA_RESULT_POI, it) }
                    dealerItem?.let { putExtra(EXTRA_RESULT_DEALER, it) }
                }
            )
            return
        }
        // Without return mode, the picked place opens a service map filtered by targetPoiType.
        startActivity<ServicePoiMapActivity>(
            "extra_poi_type" to targetPoiType,
            "extra_is_search_result_page" to true,
            "extra_selected_place_name" to name,
            "extra_selected_place_latitude" to latitude,
            "extra_selected_place_longitude" to longitude
        )
    }

    private fun formatDistance(point: LatLonPoint?): String {
        if (point == null) return ""
        return formatDistance(point.latitude, point.longitude)
    }

    /**
     * Measures the straight-line distance from the stored current location. For example, 850.4 m
     * gives "850m", and 1234 m gives 1.234 km, shown as "1.2km".
     */
    private fun formatDistance(latitude: Double?, longitude: Double?): String {
        if (latitude == null || longitude == null) return ""
        val anchorLatitude = PrefUtils.get("currentLatitude", 0.0)
        val anchorLongitude = PrefUtils.get("currentLongitude", 0.0)
        // A stored position of exactly (0.0, 0.0) is treated as "no location", so no distance is
        // shown.
        if (anchorLatitude == 0.0 && anchorLongitude == 0.0) return ""
        val distance = AMapUtils.calculateLineDistance(
            com.amap.api.maps.model.LatLng(anchorLatitude, anchorLongitude),
            com.amap.api.maps.model.LatLng(latitude, longitude)
        )
        return if (distance < 1000) {
            "${distance.toInt()}m"
        } else {
            // Locale.CHINA fixes the decimal point as ".", whatever the device locale is.
            String.format(Locale.CHINA, "%.1fkm", distance / 1000f)
        }
    }

    private fun dp(value: Int): Int {
        // Truncates the result, so 4 dp at density 2.75 becomes 11 px, not 11.0 rounded.
        return (value * resources.displayMetrics.density).toInt()
    }

    companion object {
        const val HISTORY_SCOPE_PREFIX = "poiSearchHistory:"
        const val HISTORY_META_PREFS_NAME = "pref_poi_history_meta"
        private const val KEY_DISTANCE_PREFIX = "distance_"
        private const val KEY_LATITUDE_PREFIX = "latitude_"
        private const val KEY_LONGITUDE_PREFIX = "longitude_"
        private const val NETWORK_PAGE_SIZE = 20

        private const val SEARCH_DELAY_MILLIS = 300L

        private val POI_CATEGORY_KEYWORDS = setOf("五十铃经销商", "加油站", "停车场", "充电桩", "充电站")

        /**
         * Lets other screens check for stored metadata without an activity instance. It returns
         * true if any one of the distance, latitude or longitude keys exists, and false for a
         * blank keyword.
         */
        fun hasPoiHistoryMetadata(context: Context, keyword: String): Boolean {
            if (keyword.isBlank()) return false
            val prefs = context.getSharedPreferences(HISTORY_META_PREFS_NAME, Context.MODE_PRIVATE)
            return prefs.contains(KEY_DISTANCE_PREFIX + keyword) ||
                prefs.contains(KEY_LATITUDE_PREFIX + keyword) ||
                prefs.contains(KEY_LONGITUDE_PREFIX + keyword)
        }

        /**
         * Exact match against the same five keywords as keywordNearBy.
         */
        fun isPoiCategoryKeyword(keyword: String): Boolean = keyword in POI_CATEGORY_KEYWORDS
        private const val DEFAULT_PAGE_INDEX = 1

        const val EXTRA_RETURN_RESULT_TO_CALLER = "return_result_to_caller"

        const val EXTRA_RESULT_DEALER = "search_result_dealer"

        const val EXTRA_SEARCH_HINT = "search_hint"

        const val MODE_OPEN_MAP = "open_map"

        const val EXTRA_SEARCH_MODE = "search_mode"

        const val EXTRA_POI_TYPE = "search_poi_type"

        const val EXTRA_INITIAL_KEYWORD = "initial_keyword"

        const val EXTRA_RESULT_NAME = "search_result_name"

        const val EXTRA_RESULT_LATITUDE = "search_result_latitude"

        const val EXTRA_RESULT_LONGITUDE = "search_result_longitude"

        const val EXTRA_RESULT_POI = "search_result_poi"

        const val MODE_PICK_POI = "pick_poi"

    }
}
