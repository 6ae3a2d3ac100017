/*
 * Shows door-related readings as one key/value row per top-level key of a JSON string passed to
 * setData, followed by a handbrake row read from ISuZuUtils. The raw string is kept in value, so
 * onResumeLazy can build the first list when it creates the adapter and binds it to recycler_view.
 * After that, setData writes rebuilt rows straight into that adapter. The lazily created
 * CarsManageViewModel fetches real-time data for the default car's VIN, and the observer stores
 * the result in DataManager and hides the progress indicator without changing the rows.
 */
package com.nx.isuzu.fragment.otherFragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.nx.isuzu.R
import com.nx.isuzu.adapter.ControlFragmentAdapter
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.kv.baselibrary.log.L
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import kotlinx.android.synthetic.main.control_list_layout.*
import org.json.JSONException
import org.json.JSONObject

class ControlDoorFragment : BaseLazyFragment() {


    /**
     * Last JSON string given to setData; onResumeLazy reads it, so data that arrives before the
     * adapter exists is still shown.
     */
    var value: String? = null
    var bRv: BaseRecyclerView<Map<String, String>>? = null

    var baseAdapter: ControlFragmentAdapter? = null

    /**
     * Each top-level key becomes its own single-entry map, in the order keys() yields them, so
     * {"a":"1","b":"2"} gives [{a=1},{b=2}] and then the handbrake row if there is one. A null
     * string gives only the handbrake row, and malformed JSON throws before the adapter is
     * touched.
     */
    @Throws(JSONException::class)
    fun setData(data: String?) {
        this.value = data
        // Null until onResumeLazy runs; before then this call only records the string.
        if (baseAdapter != null) {
            val jsonList = ArrayList<Map<String, String>>()
            if (null != data) {
                L.i("Oncreate1")
                val jsonObject = JSONObject(data)
                val iterator = jsonObject.keys()
                var key: String? = null
                var value: String?
                while (iterator.hasNext()) {
                    key = iterator.next()
                    val testMap = LinkedHashMap<String, String>()
                    value = jsonObject.getString(key!!)
                    testMap.put(key, value)
                    jsonList.add(testMap)
                }
            }

            // handbrake state
            if (ISuZuUtils.getValue("2004008").isNotEmpty()) {
                val mapItem = mutableMapOf<String, String>()
                mapItem.put("手刹状态", ISuZuUtils.getValue("2004008"));
                jsonList.add(mapItem)
            }

            baseAdapter?.setNewData(jsonList)
        }

    }

    /**
     * Built on first access without synchronisation; setView hands this fragment to the view
     * model.
     */
    private val carsManageViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            setView(this@ControlDoorFragment)
        }
    }

    override fun dataObserver() {
        carsManageViewModel.carRealTimeModel.observe(this, Observer<CarRealTimeModel> { carRealTimeModel ->
            DataManager.carRealTimeBean = carRealTimeModel?.data
            L.i("DoorData")
            bRv?.hideProgress()
        })
    }

    /**
     * Skipped until onResumeLazy has built the adapter; a missing default car passes a null VIN
     * on.
     */
    override fun getNetData() {
        if (baseAdapter != null) {
            val carInfoBean = DataManager.defaultCarInfoBean
            carsManageViewModel.getCarRealTimeData(carInfoBean?.vin)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            L.i("doorHidden")
        } else {
            L.i("doorNoHidden")
        }
    }

    override fun onResumeLazy() {
        super.onResumeLazy()
        val jsonList = ArrayList<Map<String, String>>()
        if (null != value) {
            L.i("Oncreate1")
            // This reads the field; the local value declared below shadows it only from that
            // declaration on.
            val jsonObject = JSONObject(value)
            val iterator = jsonObject.keys()
            var key: String? = null
            var value: String?
            while (iterator.hasNext()) {
                key = iterator.next()
                val testMap = LinkedHashMap<String, String>()
                value = jsonObject.getString(key!!)
                testMap.put(key, value)
                jsonList.add(testMap)
            }
        }
        L.i("Oncreate2")

        // handbrake state
        if (ISuZuUtils.getValue("2004008").isNotEmpty()) {
            val mapItem = mutableMapOf<String, String>()
            mapItem.put("手刹状态", ISuZuUtils.getValue("2004008"));
            jsonList.add(mapItem)
        }

        L.i("Oncreate")
        // Each run makes a new adapter and replaces the previous one, and later setData calls
        // write into it.
        val baseAdapter = ControlFragmentAdapter(R.layout.control_list_item_layout, jsonList)
        this.baseAdapter = baseAdapter
        bRv = initAdapter(recycler_view, baseAdapter, null, false, 1)
        baseAdapter.setOnItemClickListener { _, _, _ ->

        }
        bRv?.hideProgress()
    }

    override fun onResume() {
        super.onResume()
        L.i("doorResume")
    }

    override fun bindEvent() {
    }

    override fun getLayoutId(): Int {
        return R.layout.control_list_layout
    }

    override fun initRecyclerView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
