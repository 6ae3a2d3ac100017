/*
 * Lets the user type a keyword and runs an asynchronous, paged POI search in the city stored under
 * "currentCity", ten items per page, showing the hits in a list. Tapping a hit returns its title
 * and coordinates to the caller and closes the screen. Each text change goes through prepareSearch
 * into doSearchQuery for page 1, while getNetData asks for the adapter's next page. onPoiSearched
 * fills the list only when the response's query equals the one held in query. The search button
 * opens the map screen with the current keyword and the listed items.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.nx.isuzu.R
import com.nx.isuzu.adapter.FenceListActivityAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.thirdpartyutils.db.DbDao

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_fence_search.*
import org.jetbrains.anko.startActivity

/**
 * 围栏选址搜索界面
 */
class FenceSearchActivity : BaseRecyclerActivity(), TextWatcher, PoiSearch.OnPoiSearchListener {
    /**
     * Latest query sent; because every request replaces it, responses for earlier keystrokes no
     * longer match and are dropped in onPoiSearched.
     */
    private var query: PoiSearch.Query? = null
    private var bRvAdapterResult: BaseRecyclerView<PoiItem>? = null
    private var poiSearch: PoiSearch? = null
    private var mDbDao: DbDao? = null
    private var currentSearch = ""
    private var poiResult: PoiResult? = null
    private var editCity: EditText? = null//输入城市
    /**
     * Current keyword, set on each text change, reused by getNetData for paging and passed to the
     * map screen.
     */
    var newText = ""
    private var pageFlag = true

    override fun getLayoutId(): Int {
        return R.layout.activity_fence_search
    }

    override fun initData(savedInstanceState: Bundle?) {
        mDbDao = DbDao(this)
    }

    override fun initRecyclerView() {
        val mAdapterResult = FenceListActivityAdapter(R.layout.poi_list_view_item, null)
        bRvAdapterResult = initAdapter(
            result_recycler_view,
            mAdapterResult,
            swipeLayout, true, 1
        )
        // The latitude and longitude doubles are boxed as Serializable, so an item without a point
        // puts null extras instead of failing.
        bRvAdapterResult?.adapter?.setOnItemClickListener { adapter, view, position ->
            val poiItem = bRvAdapterResult?.adapter?.getItem(position) as PoiItem?

            val resultIntent = Intent()
            resultIntent.putExtra("title", poiItem?.title)
            resultIntent.putExtra("latitude", poiItem?.latLonPoint?.latitude as Serializable?)
            resultIntent.putExtra("longitude", poiItem?.latLonPoint?.longitude as Serializable?)
            // Result code 10 is used rather than RESULT_OK.
            setResult(10, resultIntent)
            finish()
        }
        //搜索关键字
        search_content.setEText(intent.getStringExtra("centerName"))
        // Loads the adapter's mNextRequestPage for whatever newText holds at this point.
        getNetData()
    }

    override fun bindEvent() {
        search_content.addTextChangedListener(this)
        back.click {
            finish()
        }
        search.click {
            //返回搜索结果信息
            val poiItems = bRvAdapterResult?.adapter?.data
            startActivity<PoiSearchMapActivity>("newText" to newText, "data" to poiItems)
        }
        clear.click {
            search_content.setText("")
        }
    }

    override fun dataObserver() {

    }

    override fun getNetData() {
        // The !! throws if bRvAdapterResult was never created, so initRecyclerView must have run
        // before any load.
        doSearchQuery(newText, bRvAdapterResult?.mNextRequestPage!!)
        bRvAdapterResult?.hideProgress()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Every keystroke restarts the search at page 1, so typing "abc" sends three requests.
        newText = s.toString()
        prepareSearch(newText)
    }

    /**
     * 准备检索
     */
    private fun prepareSearch(keyWord: String) {
        // Empty text hides the clear button and empties the list without sending a search.
        if (keyWord.length == 0) {
            clear.gone()
            bRvAdapterResult?.setData(ArrayList<PoiItem>())
        } else {
            //搜索时默认显示刷新
            swipeLayout.isRefreshing = true
            // Shows the spinner and marks the adapter as refreshing before page 1 is requested.
            bRvAdapterResult?.refresh = true
            clear.show()
            doSearchQuery(keyWord, 1)
        }

    }

    private fun doSearchQuery(keyWord: String, currentPage: Int) {
        query = PoiSearch.Query(keyWord, "", PrefUtils.get("currentCity", ""))// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query?.pageSize = 10// 设置每页最多返回多少条poiitem
        query?.pageNum = currentPage// 设置查询页码
        // A fresh PoiSearch is built for each request and its result arrives later on this
        // listener.
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        bRvAdapterResult?.hideProgress()
        // 1000 is the search success code; any other code only hides the progress.
        if (rCode == 1000) {
            if (result != null && result.query != null) {// 搜索poi的结果
                L.i(result.toString())
                if (result.query == query) {// 是否是同一条

                    poiResult = result
                    val poiItems = poiResult?.pois// 取得搜索到的poiitem数据
                    val suggestionCities = poiResult!!.searchSuggestionCitys// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (poiItems != null && poiItems.size > 0) {
                        L.i(JsonUtils.toJson(poiItems))
                        bRvAdapterResult?.setData(poiItems)
                    } else {
                        bRvAdapterResult?.setData(ArrayList<PoiItem>())
                        // If no items came back but suggestion cities exist, the list is cleared
                        // with no message and the suggestions are not shown.
                        if (suggestionCities == null || suggestionCities.size <= 0) {
                            L.showShort("对不起，没有搜索到相关数据！")
                        }
                    }
                }
            } else {
                // Shown when the result or its query is null.
                L.showShort("对不起，没有搜索到相关数据！")
            }
        }

    }

    override fun onPoiItemSearched(item: PoiItem, rCode: Int) {

    }

}
