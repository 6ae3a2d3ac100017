/*
 * Shows light-related readings as one key/value row per top-level key of a JSON string passed to
 * setData. The string is stored in value; onResumeLazy parses it, using an empty object when none
 * has arrived, and creates the adapter bound to recycler_view. After that, setData pushes rebuilt
 * rows straight into that adapter. The lazily created CarsManageViewModel fetches real-time data
 * for the default car's VIN, and the observer stores it in DataManager and hides the progress
 * indicator.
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
import com.nx.kv.baselibrary.log.L
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import kotlinx.android.synthetic.main.control_list_layout.*
import org.json.JSONException
import org.json.JSONObject

class ControlLightFragment : BaseLazyFragment() {
    var bRv: BaseRecyclerView<Map<String, String>>? = null
    var baseAdapter: ControlFragmentAdapter? = null
    var value: String? = null

    /**
     * Rows are single-entry maps in keys() order, so {"x":"on"} gives [{x=on}]; unlike the door
     * list, no handbrake row is added. Before the adapter exists, the string is only saved.
     */
    @Throws(JSONException::class)
    fun setData(data: String?) {
        value = data
        if (baseAdapter != null) {
            val jsonList = ArrayList<Map<String, String>>()
            val jsonObject = JSONObject(data)
            val iterator = jsonObject.keys()
            var key: String? = null
            var value: String?
            while (iterator.hasNext()) {
                key = iterator.next()
                val testMap = LinkedHashMap<String, String>()
                value = jsonObject.getString(key!!)
                testMap[key] = value
                jsonList.add(testMap)
            }
            baseAdapter?.setNewData(jsonList)
        }
    }

    private val carsManageViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            setView(this@ControlLightFragment)
        }
    }

    /**
     * Results go only to DataManager.carRealTimeBean; the rows shown here are not rebuilt from
     * them.
     */
    override fun dataObserver() {
        carsManageViewModel.carRealTimeModel.observe(this, Observer<CarRealTimeModel> { carRealTimeModel ->
            DataManager.carRealTimeBean = carRealTimeModel?.data
            L.i("LightData")
            bRv?.hideProgress()
        })
    }

    override fun getNetData() {
        // No request is made until onResumeLazy has built the adapter.
        if (baseAdapter != null) {
            val carInfoBean = DataManager.defaultCarInfoBean
            carsManageViewModel.getCarRealTimeData(carInfoBean?.vin)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            L.i("lightHidden")
        } else {
            L.i("lightNoHidden")
        }
    }

    override fun onResumeLazy() {
        super.onResumeLazy()
        L.i("Oncreate")
        val jsonList = ArrayList<Map<String, String>>()
        // With no stored string, the empty object gives an empty list, so the adapter is still
        // created and later setData calls have a target.
        val jsonObject = value?.let { JSONObject(it) } ?: JSONObject()
        val iterator = jsonObject.keys()
        var key: String? = null
        var value: String?
        while (iterator.hasNext()) {
            key = iterator.next()
            val testMap = LinkedHashMap<String, String>()
            value = jsonObject.getString(key!!)
            testMap[key] = value
            jsonList.add(testMap)
        }
        val baseAdapter = ControlFragmentAdapter(R.layout.control_list_item_layout, jsonList)
        this.baseAdapter = baseAdapter
        bRv = initAdapter(recycler_view, baseAdapter, null, false, 1)
        baseAdapter.setOnItemClickListener { _, _, _ ->

        }
        bRv?.hideProgress()
    }

    override fun onResume() {
        super.onResume()
        L.i("lightResume")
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
