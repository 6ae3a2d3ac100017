/*
 * Lists a JSON object's entries as rows like the lock fragment does, but filters the rows and
 * rounds the values. Keys containing "状态" are dropped. Values that are "", "无数据" or "无效值" are
 * shown as "--". Every other value is parsed as a Double and rounded to a whole number, so "32.6"
 * becomes "33". setData and onResumeLazy use the same rules: onResumeLazy builds the list from the
 * stored string, and setData replaces the rows once the adapter exists.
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
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import kotlinx.android.synthetic.main.control_list_layout.*
import org.json.JSONObject

class ControlTireFragment : BaseLazyFragment() {
    var baseAdapter: ControlFragmentAdapter? = null
    var value: String? = null
    var bRv: BaseRecyclerView<Map<String, String>>? = null
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also { it.setView(this) }
    }


    override fun getLayoutId() = R.layout.control_list_layout

    /**
     * Rebuilds the rows only after onResumeLazy has created the adapter; before that, the string
     * is only stored.
     */
    fun setData(value: String?) {
        this.value = value
        if (baseAdapter != null) {
            val list = ArrayList<Map<String, String>>()
            val `object` = JSONObject(value)
            val keys = `object`.keys()
            while (keys.hasNext()) {
                val next = keys.next()
                // Keys containing "状态" produce no row at all.
                if (!next.contains("状态")) {
                    val map = LinkedHashMap<String, String>()
                    // Only these three exact values count as missing; any other text goes on to
                    // numeric parsing.
                    if (`object`.getString(next) != ("") && `object`.getString(next) != ("无数据") && `object`.getString(
                            next
                        ) != ("无效值")
                    ) {
                        val string = `object`.getString(next)
                        // Math.round on a Double gives a Long, rounding halves upward: "2.5" gives
                        // "3", "-2.5" gives "-2".
                        map[next] = Math.round(string.toDouble()).toString()
                    } else {
                        map[next] = NO_DATA
                    }

                    list.add(map)
                }
            }
            baseAdapter?.setNewData(list)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindEvent() {

    }

    override fun dataObserver() {
        // Stores the emitted data in DataManager and hides progress, without changing the listed
        // rows.
        carsManageViewModel.carRealTimeModel.observe(this, Observer {
            DataManager.carRealTimeBean = it?.data
            L.i("TireData")
            bRv?.hideProgress()
        })
    }

    override fun getNetData() {
        // Requests data only after the adapter exists.
        if (baseAdapter != null) {
            carsManageViewModel.getCarRealTimeData(DataManager.defaultCarInfoBean?.vin)
        }
    }

    override fun initRecyclerView() {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            L.i("tireHidden")
        } else {
            //显示时所作的操作
            L.i("tireNoHidden")
        }
    }

    override fun onResumeLazy() {
        super.onResumeLazy()
        L.i("Oncreate")
        val list = ArrayList<MutableMap<String, String>>()
        // With no stored value, an empty object yields an empty list.
        val `object` = JSONObject(value ?: "{}")
        val keys = `object`.keys()
        while (keys.hasNext()) {
            val next = keys.next()
            if (!next.contains("状态")) {
                val map = LinkedHashMap<String, String>()
                if (`object`.getString(next) != ("") && `object`.getString(next) != ("无数据") && `object`.getString(
                        next
                    ) != ("无效值")
                ) {
                    val string: String? = `object`.getString(next)
                    // Produces the same rounded text as setData, for example "7.4" gives "7".
                    map[next] = string?.let { Math.round(it.toDouble()).toString() }.toString()
                } else {
                    map[next] = NO_DATA
                }

                list.add(map)
            }
        }
        // A fresh adapter is created on each lazy resume and replaces any earlier one.
        baseAdapter = ControlFragmentAdapter(R.layout.control_list_item_layout, list)
        bRv = initAdapter(recycler_view, baseAdapter!!, null, false, 1)
        baseAdapter?.setOnItemClickListener { adapter, view, position ->

        }
        bRv?.hideProgress()
    }

    override fun onResume() {
        super.onResume()
        L.i("TireResume")
    }
    /**
     * Set when the fragment is constructed, so it is ready before any lifecycle method reads it.
     */
    private val NO_DATA: String = "--"
}
