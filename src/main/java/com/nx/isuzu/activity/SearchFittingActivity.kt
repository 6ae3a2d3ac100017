/*
 * Implements a debounced part search with a list screen and a detail screen. Each keystroke stores
 * the text and re-posts a runnable on the main looper. After 300 ms without further typing, it
 * asks MaintenanceViewModel for page 1 of matches for the default car's VIN. The fittingModel
 * observer drops any response whose keyword no longer matches the trimmed input, then fills the
 * list, shows the empty view or ends load-more. pageFlag tracks the blank, list and detail states;
 * each state is drawn by toggling the same set of views. Back steps from detail to list to blank
 * and then finishes.
 */
package com.nx.isuzu.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.adapter.SearchAttributesAdapter
import com.nx.isuzu.adapter.SearchFittingActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.FittingModelPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.MaintenanceViewModel
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.isuzu.widget.CommonSearchInputView
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.commonutils.KeyboardUtils
import com.nx.kv.baselibrary.log.L
import com.nx.kv.thirdpartyutils.download.utils.BucketHelper

import kotlin.LazyThreadSafetyMode

import org.jetbrains.anko.internals.AnkoInternals

class SearchFittingActivity : BaseRecyclerActivity(), TextWatcher {

    /**
     * Assigned in initRecyclerView; every use goes through ?., so calls made before that are
     * skipped.
     */
    private var bRv: BaseRecyclerView<FittingModelPageData>? = null
    private lateinit var baseAdapter: SearchFittingActivityAdapter

    /**
     * The three values pageFlag can take; handleBackPress branches on them.
     */
    private var stateBlank = 0
    private val stateSearchList = 1
    private val stateDetail = 2

    private var pageFlag = stateBlank

    /**
     * Bound to the main looper, so delayedSearch runs on the UI thread and can touch views and the
     * view model.
     */
    private val searchDelayHandler = Handler(Looper.getMainLooper())

    // Runs the search for the current input once typing has paused
    private val delayedSearch = Runnable {
        // Reads newText when it runs rather than when it was posted, so the latest input is
        // searched; whitespace-only input searches nothing.
        val keyword = newText.trim()
        if (keyword.isNotEmpty()) {
            executeSearch(keyword)
        }
    }

    /**
     * NONE is used because the delegate is only touched from main-thread callbacks; setView ties
     * the view model to this activity.
     */
    private val maintenanceViewModel: MaintenanceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MaintenanceViewModel::class.java).apply { setView(this@SearchFittingActivity) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        findViewById<CommonSearchInputView>(R.id.search_input_view).setPlaceholderText("请输入配件编号/名称查询")
        findViewById<CommonLightHeaderView>(R.id.detail_header).setTitle("配件详情")
        findViewById<CommonLightHeaderView>(R.id.detail_header).setOnBackActionClickListener { onBackPressed() }
        findViewById<TextView>(R.id.search_cancel).click { handleSearchCancel() }
        showBlankState()
    }

    override fun initRecyclerView() {
        baseAdapter = SearchFittingActivityAdapter(R.layout.fitting_list_view_item, null)
        bRv = initAdapter(findViewById(R.id.recycler_view), baseAdapter, findViewById(R.id.swipeLayout), true, 1)

        baseAdapter.setOnItemClickListener { _, _, position ->
            val item = bRv?.adapter?.data?.get(position) as FittingModelPageData? ?: return@setOnItemClickListener
            // Set before showing the detail, so a later back press returns to the list instead of
            // finishing.
            pageFlag = stateDetail
            KeyboardUtils.hideSoftInput(this@SearchFittingActivity)
            eventId(this@SearchFittingActivity, "060702P")
            showDetailState(item)
            maintenanceViewModel.addPartsClick(item.id)
        }

        // Must run before any showDetailState call, since that method uses this lateinit adapter.
        imgAttributesAdapter = SearchAttributesAdapter(R.layout.attributes_img_list_view_item, null)
        initAdapter(findViewById(R.id.attributes_img_recycler_view), imgAttributesAdapter, null, false, 1)

    }

    override fun bindEvent() {
        findViewById<CommonSearchInputView>(R.id.search_input_view).addTextChangedListener(this)
        findViewById<CommonSearchInputView>(R.id.search_input_view).setOnClearClickListener {
            // Removes any queued search, so a delayed run cannot bring results back after the
            // input is cleared.
            cancelPendingSearch()
            pageFlag = stateBlank
            showBlankState()
        }
        findViewById<ImageView>(R.id.go_scan).click {
            // The QR scan screen opens only once the camera is granted; its reply arrives in
            // onActivityResult with request code 10.
            rxPermissions.request(android.Manifest.permission.CAMERA).subscribe {
                when {
                    //申请的权限全部允许
                    (it == true) -> AnkoInternals.internalStartActivityForResult(this@SearchFittingActivity, QrScanFittingActivity::class.java, 10, emptyArray())
                    //只要有一个权限被拒绝，就会执行
                    else -> L.showShort("亲，同意了权限才能更好的使用软件哦")
                }
            }
        }
    }

    override fun dataObserver() {
        maintenanceViewModel.fittingModel.observe(this, Observer {
            val currentKeyword = newText.trim()
            val itemKeyword = it?.keyword?.trim().orEmpty()
            // Guards against stale replies: if "abc" was sent and the user has since typed "abcd",
            // the "abc" reply only stops the progress indicator.
            if (currentKeyword.isEmpty() || itemKeyword != currentKeyword) {
                bRv?.hideProgress()
                return@Observer
            }
            val data = it?.model?.data?.pageData.orEmpty()
            // A missing pageIndex counts as the first page.
            val isFirstPage = (it?.pageIndex ?: 1) <= 1
            baseAdapter.setKeyWord(itemKeyword)
            when {
                // A first page with no rows clears the list and shows the empty state.
                isFirstPage && data.isEmpty() -> {
                    baseAdapter.setNewData(arrayListOf())
                    showNoResultState()
                    bRv?.hideProgress()
                }
                // An empty later page means paging is over, so load-more is closed without
                // touching the rows already shown.
                !isFirstPage && data.isEmpty() -> {
                    baseAdapter.loadMoreEnd()
                    bRv?.hideProgress()
                }
                else -> {
                    showSearchListState()
                    // Tells bRv whether this data belongs to page 1 before it is handed over.
                    bRv?.refresh = isFirstPage
                    bRv?.setData(data)
                    bRv?.hideProgress()
                }
            }
        })
        maintenanceViewModel.fittingDetailModel.observe(this, Observer {})
        maintenanceViewModel.addPartsClick.observe(this, Observer {})
    }

    /**
     * Paging path: unlike executeSearch, which always asks for page 1, this takes the page number
     * and size from bRv; blank input sends nothing.
     */
    override fun getNetData() {
        val keyword = newText.trim()
        if (keyword.isNotEmpty()) {
            maintenanceViewModel.getMaintenanceFitting(keyword, bRv?.mNextRequestPage, bRv?.pageSize, DataManager.defaultCarInfoBean?.vin)
        }
    }

    /**
     * Also stops the recycler's progress indicator whenever the base dialog is hidden.
     */
    override fun hideDialog() {
        super.hideDialog()
        bRv?.hideProgress()
    }

    override fun getLayoutId() = R.layout.activity_search_fitting
    private lateinit var imgAttributesAdapter: SearchAttributesAdapter

    /**
     * Raw latest input, written only by onTextChanged. delayedSearch, the observer and getNetData
     * read it, so a reply must match it to be shown.
     */
    private var newText: String = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        newText = s?.toString() ?: ""
        prepareSearch(newText)
    }

    private fun prepareSearch(keyWord: String) {
        val keyword = keyWord.trim()
        // Cancelling before re-posting keeps one pending search. Typing "a", "ab", "abc" 100 ms
        // apart sends a single request for "abc" 300 ms after the last key.
        cancelPendingSearch()
        if (keyword.isEmpty()) {
            pageFlag = stateBlank
            showBlankState()
            return
        }

        pageFlag = stateSearchList
        // Clears old rows and resets paging to page 1 while the new query waits, so results from
        // the previous keyword are not shown under the new one.
        resetSearchResults()
        showSearchLoadingState()
        searchDelayHandler.postDelayed(delayedSearch, SEARCH_DELAY_MILLIS)
    }

    private fun executeSearch(keyword: String) {
        eventId(this, "060701B")
        // Falls back to a page size of 10 when the recycler is not set up.
        maintenanceViewModel.getMaintenanceFitting(keyword, 1, bRv?.pageSize ?: 10, DataManager.defaultCarInfoBean?.vin)
    }

    private fun cancelPendingSearch() {
        searchDelayHandler.removeCallbacks(delayedSearch)
    }

    private fun resetSearchResults() {
        bRv?.refresh = true
        bRv?.mNextRequestPage = 1
        // Load-more is switched off here; it stays off until paging logic outside this class turns
        // it back on.
        baseAdapter.setEnableLoadMore(false)
        baseAdapter.setNewData(arrayListOf())
    }

    /**
     * Each show*State method sets the visibility of the same seven views, so a state switch leaves
     * nothing from the previous state on screen.
     */
    private fun showBlankState() {
        show(findViewById<LinearLayout>(R.id.search_header_container))
        gone(findViewById<CommonLightHeaderView>(R.id.detail_header))
        gone(findViewById<TextView>(R.id.search_result_title))
        gone(findViewById<SwipeRefreshLayout>(R.id.swipeLayout))
        gone(findViewById<View>(R.id.empty_loading_layout))
        gone(findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView))
        gone(findViewById<View>(R.id.isuzu_fitting_img_layout))
        bRv?.hideProgress()
    }

    /**
     * Unlike the other state methods, this one leaves the progress indicator running while the
     * request is pending.
     */
    private fun showSearchLoadingState() {
        show(findViewById<LinearLayout>(R.id.search_header_container))
        gone(findViewById<CommonLightHeaderView>(R.id.detail_header))
        gone(findViewById<TextView>(R.id.search_result_title))
        show(findViewById<SwipeRefreshLayout>(R.id.swipeLayout))
        gone(findViewById<View>(R.id.empty_loading_layout))
        gone(findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView))
        gone(findViewById<View>(R.id.isuzu_fitting_img_layout))
    }

    private fun showSearchListState() {
        show(findViewById<LinearLayout>(R.id.search_header_container))
        gone(findViewById<CommonLightHeaderView>(R.id.detail_header))
        show(findViewById<TextView>(R.id.search_result_title))
        show(findViewById<SwipeRefreshLayout>(R.id.swipeLayout))
        gone(findViewById<View>(R.id.empty_loading_layout))
        gone(findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView))
        gone(findViewById<View>(R.id.isuzu_fitting_img_layout))
        bRv?.hideProgress()
    }

    private fun showNoResultState() {
        show(findViewById<LinearLayout>(R.id.search_header_container))
        gone(findViewById<CommonLightHeaderView>(R.id.detail_header))
        gone(findViewById<TextView>(R.id.search_result_title))
        gone(findViewById<SwipeRefreshLayout>(R.id.swipeLayout))
        gone(findViewById<View>(R.id.empty_loading_layout))
        show(findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView))
        gone(findViewById<View>(R.id.isuzu_fitting_img_layout))
        bRv?.hideProgress()
    }

    @SuppressLint("SetTextI18n")
    private fun showDetailState(item: FittingModelPageData) {
        gone(findViewById<LinearLayout>(R.id.search_header_container))
        show(findViewById<CommonLightHeaderView>(R.id.detail_header))
        gone(findViewById<TextView>(R.id.search_result_title))
        gone(findViewById<SwipeRefreshLayout>(R.id.swipeLayout))
        gone(findViewById<View>(R.id.empty_loading_layout))
        gone(findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView))
        show(findViewById<View>(R.id.isuzu_fitting_img_layout))
        bRv?.hideProgress()

        findViewById<TextView>(R.id.img_name).text = item.name
        // A null code or price is shown as an empty value after the label.
        findViewById<TextView>(R.id.img_code).text = "配件编号:${item.code ?: ""}"
        findViewById<TextView>(R.id.img_price).text = "¥ ${item.price ?: ""}"

        val picture = item.picture
        // The image view is hidden when there is no picture, so an image from a previous item
        // cannot linger.
        if (picture.isNullOrEmpty()) {
            gone(findViewById<ImageView>(R.id.picture))
        } else {
            show(findViewById<ImageView>(R.id.picture))
            // The picture value goes through BucketHelper.transform, and the value its callback
            // gives is loaded into the image view with Glide.
            BucketHelper.transform(item.picture) {
                GlideUtils.loadImageView(it, findViewById<ImageView>(R.id.picture))
            }
        }

        val attributes = item.attributes
        if (attributes.isNullOrEmpty()) {
            gone(findViewById<LinearLayout>(R.id.attributes_section))
            // Clears the attribute list so the previous item's attributes do not remain in the
            // hidden section.
            imgAttributesAdapter.setNewData(null)
        } else {
            show(findViewById<LinearLayout>(R.id.attributes_section))
            imgAttributesAdapter.setNewData(item.attributes)
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back key event is handled, so holding the key does not step back through
        // several states at once; returning true consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    override fun onDestroy() {
        // Removes the queued search so it cannot run after the activity is destroyed.
        cancelPendingSearch()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 11 is acted on, whatever the request code; its "signResult" string is
        // written into the search input.
        when (resultCode) {
            11 -> {
                val signResult = data?.getStringExtra("signResult")
                findViewById<CommonSearchInputView>(R.id.search_input_view).setText(signResult)
            }
        }
    }

    private fun handleBackPress() {
        when (pageFlag) {
            stateBlank -> finish()
            stateSearchList -> {
                findViewById<CommonSearchInputView>(R.id.search_input_view).setText("")
                KeyboardUtils.hideSoftInput(this)
                pageFlag = stateBlank
                showBlankState()
            }
            // Going back from the detail only redraws the list state; no new request is made.
            stateDetail -> {
                pageFlag = stateSearchList
                showSearchListState()
            }
        }
    }

    private fun handleSearchCancel() {
        // Cancel first clears non-empty input; a second tap on empty input closes the screen.
        if (findViewById<CommonSearchInputView>(R.id.search_input_view).getTextValue().isNotEmpty()) {
            findViewById<CommonSearchInputView>(R.id.search_input_view).setText("")
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Pause in typing, in milliseconds, before a search is sent.
         */
        private const val SEARCH_DELAY_MILLIS = 300L
    }

}
