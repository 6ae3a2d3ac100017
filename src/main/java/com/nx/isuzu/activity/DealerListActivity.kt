/*
 * Shows a paged, searchable list of dealers filtered by city and returns the one the user picks to
 * the caller as an activity result. getNetData asks DealerViewModel for a page using the search
 * keyword, the chosen city, stored coordinates and the page number and size held by
 * recyclerController. The dealerListModel observer first reconciles the current selection with the
 * delivered page, then hands the page to the controller and switches between the list and the
 * empty-state view. Editing the search text or picking a city stores the new filter and calls
 * refresh on the controller. selectedDealerCode and selectedDealerName are shared by the adapter
 * highlight, the confirm button's enabled state and the returned result.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.welsavo.aifengxing.extensions.eventId

import com.nx.isuzu.R
import com.nx.isuzu.adapter.DelearListActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.viewModel.DealerViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonEmptyStateView
import com.nx.isuzu.widget.CommonProvinceCityPickerDialog
import com.nx.isuzu.widget.CommonSearchInputView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

/**
 * Registers itself as the TextWatcher of the search input, so each text change flows into
 * onTextChanged.
 */
class DealerListActivity : BaseRecyclerActivity(), TextWatcher {
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_PRESELECTED_DEALER_CODE = "preselected_dealer_code"
        const val EXTRA_PRESELECTED_DEALER_NAME = "preselected_dealer_name"
        /**
         * This value is passed to setResult instead of RESULT_OK, so the caller must compare the
         * result code against 10.
         */
        private const val RESULT_DEALER = 10
    }

    /**
     * Passes this activity to the view model through setView on first access.
     * LazyThreadSafetyMode.NONE does no locking, so this property must only be read on the main
     * thread.
     */
    private val dealerViewModel: DealerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy ViewModelProviders.of(this).get(DealerViewModel::class.java).apply {
            setView(this@DealerListActivity)
        }
    }

    private lateinit var dealerAdapter: DelearListActivityAdapter
    private var recyclerController: BaseRecyclerView<DealerListPageData>? = null
    private var cityPickerDialog: CommonProvinceCityPickerDialog? = null
    /**
     * An empty string means no city is chosen. renderCityName then shows a prompt, and the empty
     * value is still sent with each request.
     */
    private var selectedCityName: String = ""
    private var searchKeyword: String = ""
    /**
     * A null or blank code means nothing is selected, which keeps the confirm button disabled and
     * makes submitSelection refuse.
     */
    private var selectedDealerCode: String? = null
    private var selectedDealerName: String? = null

    override fun getLayoutId(): Int = R.layout.activity_dealer_list

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        configureHeaderLayout()
        findViewById<CommonSearchInputView>(R.id.search_input_view)
            .setPlaceholderText("请输入关键字")

        selectedCityName = PrefUtils.get("currentCity", "") as String
        // A preselected dealer coming from the caller is kept only while a refreshed page contains
        // its code (see syncSelectionWithPage).
        selectedDealerCode = intent.getStringExtra(EXTRA_PRESELECTED_DEALER_CODE)
        selectedDealerName = intent.getStringExtra(EXTRA_PRESELECTED_DEALER_NAME)

        renderCityName()
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar)
            .getPrimaryButtonView()
            .setText("确定")
        updateConfirmState()
        hideDealerEmptyState()
    }

    override fun initTopBar() {}

    override fun initRecyclerView() {
        dealerAdapter = DelearListActivityAdapter(R.layout.dealer_list_view_item, null).apply {
            updateSelectedDealerCode(selectedDealerCode)
        }

        recyclerController = initAdapter(
            findViewById<RecyclerView>(R.id.recycler_view),
            dealerAdapter,
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout),
            true,
            1
        ).apply {
            // getNetData reads this value back as the request page size.
            pageSize = 10
        }

        dealerAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // getOrNull ignores positions outside the adapter data. Items that are not
                // DealerListPageData end the click without changing anything.
                dealerAdapter.data.getOrNull(position)?.let { item ->
                    val dealerItem = item as? DealerListPageData ?: return
                    // A click always replaces the selection. Clicking the selected row again does
                    // not clear it.
                    selectedDealerCode = dealerItem.code
                    selectedDealerName = dealerItem.name
                    dealerAdapter.updateSelectedDealerCode(selectedDealerCode)
                    updateConfirmState()
                }
            }
        })
    }

    override fun bindEvent() {
        findViewById<LinearLayout>(R.id.choose_city).setOnClickListener {
            eventId("040204B")
            showCityPickerDialog()
        }
        findViewById<CommonSearchInputView>(R.id.search_input_view).addTextChangedListener(this)
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar)
            .getPrimaryButtonView()
            .setOnClickListener { submitSelection() }
    }

    override fun dataObserver() {
        dealerViewModel.dealerListModel.observe(this, Observer { model ->
            val dealerList = model?.data?.pageData.orEmpty()
            // Runs before setData so the highlight and confirm button match the page being
            // delivered. On a refresh, a selection survives only if its code appears in this page;
            // otherwise code and name are both cleared. Later pages keep the selection.
            syncSelectionWithPage(dealerList)
            recyclerController?.setData(dealerList)
            
            // 处理空状态显示
            if (recyclerController?.refresh ?: true && dealerList.isEmpty()) {
                showDealerEmptyState()
            } else if (dealerAdapter.data.isNotEmpty()) {
                hideDealerEmptyState()
            }
        })

        // 观察错误状态，刷新时出错则显示空状态
        dealerViewModel.dealerListErrorModel.observe(this, Observer<Boolean> { isError ->
            if (isError != true) {
                return@Observer
            }

            // 处理错误情况，显示缺省页面或空列表
            recyclerController?.let {
                // An error while loading a later page keeps the rows and the selection. On
                // refresh, both the rows and the selection are cleared, because refresh is still
                // true when syncSelectionWithPage runs.
                if (it.refresh) {
                    // 刷新时显示空列表状态
                    recyclerController?.setData(emptyList())

                    syncSelectionWithPage(emptyList())
                    // 显示空状态视图
                    showDealerEmptyState()
                }
            }
        })
    }


    override fun getNetData() {
        // Shows the list again before each request, so an earlier empty state does not hide rows
        // that arrive later.
        hideDealerEmptyState()
        dealerViewModel.getDealListInfo(
            "ACTIVE",
            searchKeyword,
            "repair",
            (PrefUtils.get("currentLatitude", "0.0") as String).toDouble(),
            (PrefUtils.get("currentLongitude", "0.0") as String).toDouble(),
            recyclerController?.mNextRequestPage ?: 1,
            recyclerController?.pageSize ?: 10,
            selectedCityName,
            "true"
        )
    }

    /**
     * Every edit, including clearing the field, stores the trimmed text and starts a refresh.
     * There is no debounce, so typing several characters sends several refresh requests.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        searchKeyword = s?.toString()?.trim().orEmpty()
        eventId("040205B")
        recyclerController?.refresh()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(s: Editable?) = Unit

    /**
     * 重写 hideDialog 方法，同时关闭列表的加载进度
     */
    override fun hideDialog() {
        // Also stops the list's own loading indicator whenever the base dialog is dismissed.
        super.hideDialog()
        recyclerController?.hideProgress()
    }

    private fun renderCityName() {
        findViewById<TextView>(R.id.city_name).text = if (selectedCityName.isBlank()) {
            "请选择城市"
        } else {
            selectedCityName
        }
    }

    private fun configureHeaderLayout() {
        val screenWidth = resources.displayMetrics.widthPixels
        val halfWidth = screenWidth / 2
        findViewById<CommonSearchInputView>(R.id.search_input_view).minimumWidth = halfWidth
        // Example: a 1080 px screen at density 3 gives halfWidth 540 and dp(88) = 264, so the
        // limit is max(168, 276) = 276. A 600 px screen at density 3 gives max(168, 36) = 168, so
        // the city label never drops below 56 dp.
        findViewById<TextView>(R.id.city_name).maxWidth =
            maxOf(dp(56f), screenWidth - halfWidth - dp(88f))
    }

    private fun showCityPickerDialog() {
        // The dialog is built once and reused. Its callback updates the city filter and reloads
        // the list.
        if (cityPickerDialog == null) {
            cityPickerDialog = CommonProvinceCityPickerDialog(
                this,
                PrefUtils.get("currentCity", "") as String
            ) { selectedCity ->
                selectedCityName = selectedCity
                renderCityName()
                recyclerController?.refresh()
            }
        }
        cityPickerDialog?.apply {
            // Re-reads the stored current city on every show, so a location saved after the dialog
            // was built still appears.
            updateCurrentLocationCity(PrefUtils.get("currentCity", ""))
            show()
        }
    }

    private fun syncSelectionWithPage(dealerList: List<DealerListPageData>) {
        // With no selection, this still clears the adapter highlight and disables the confirm
        // button.
        if (selectedDealerCode.isNullOrBlank()) {
            dealerAdapter.updateSelectedDealerCode(null)
            updateConfirmState()
            return
        }

        val matched = dealerList.firstOrNull { it.code == selectedDealerCode }
        // A null controller counts as a refresh here, matching the empty-state check in
        // dataObserver.
        if (matched == null && recyclerController?.refresh != false) {
            selectedDealerCode = null
            selectedDealerName = null
        } else if (matched != null) {
            // Takes the dealer name from the page, so the returned name matches the latest server
            // data.
            selectedDealerName = matched.name
        }
        dealerAdapter.updateSelectedDealerCode(selectedDealerCode)
        updateConfirmState()
    }

    private fun updateConfirmState() {
        val selected = !selectedDealerCode.isNullOrBlank()
        findViewById<CommonBottomButtonBarView>(R.id.bottom_button_bar)
            .getPrimaryButtonView()
            .setDisable(!selected)
    }

    private fun submitSelection() {
        if (selectedDealerCode.isNullOrBlank()) {
            L.showShort("请选择预约服务站")
            return
        }
        // The extras are added to the activity's own launch intent, so the caller also gets back
        // the extras it sent in.
        intent.putExtra("code", selectedDealerCode)
        intent.putExtra("name", selectedDealerName)
        setResult(RESULT_DEALER, intent)
        finish()
    }

    private fun dp(value: Float): Int {
        // The result is truncated toward zero, for example 56 dp at density 2.75 gives 154.0,
        // which becomes 154 px.
        return (value * resources.displayMetrics.density).toInt()
    }

    private fun showDealerEmptyState() {
        // The empty-state view and the list are never both visible: each helper shows one and sets
        // the other to gone.
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).show()
        findViewById<RecyclerView>(R.id.recycler_view).gone()
    }

    private fun hideDealerEmptyState() {
        findViewById<CommonEmptyStateView>(R.id.commonEmptyStateView).gone()
        findViewById<RecyclerView>(R.id.recycler_view).show()
    }
}
