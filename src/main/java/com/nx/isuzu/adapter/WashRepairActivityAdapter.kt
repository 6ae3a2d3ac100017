/*
 * Binds each maintenance problem with its name, its labour and total costs, and a nested list of
 * its materials.
 */
package com.nx.isuzu.adapter

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

import com.nx.isuzu.R
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.base.Listener
import com.nx.isuzu.model.MaintenanceProcessProblem
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class WashRepairActivityAdapter(layoutResId: Int, data: List<MaintenanceProcessProblem>?) :
        BaseQuickAdapter<MaintenanceProcessProblem, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: MaintenanceProcessProblem?) {
        helper?.setText(R.id.title,item?.name)
        // Both sums start at 0 on each bind, so a problem with no items or materials shows ¥0.0.
        var materialCost=0f
        var workHoursCost=0f
        item?.repairItemList?.forEach {
            // The !! throws if either list holds a null element.
            workHoursCost+=it!!.workHours*it.unitCost
        }
        item?.repairMaterialList?.forEach {
            materialCost+=it!!.totalPrice
        }
        // Items 2×80 and materials 30 and 10 show a total of ¥200.0 and a labour cost of ¥160.0.
        helper?.setText(R.id.total_cost,"¥${materialCost+workHoursCost}")
        helper?.setText(R.id.workHoursCost,"¥${workHoursCost}")


        // A new nested materials adapter is built on every bind, with no swipe layout, no
        // load-more and type 1. The !! throws if helper is null.
        initAdapter(helper?.getView<RecyclerView>(R.id.wash_repair_s_recycler_view)!!,WashRepairSActivityAdapter(R.layout.end_repair_item_layout,item?.repairMaterialList),null,false,1)
    }

    /**
     * Wraps BaseRecyclerView.initAdapter with a listener whose getData does nothing, and returns
     * the configured BaseRecyclerView.
     */
    fun <T> initAdapter(recyclerView: RecyclerView, recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>, mSwipeRefreshLayout: SwipeRefreshLayout?, isNeedMore:Boolean, type: Int): BaseRecyclerView<T>{
        return BaseRecyclerView<T>().apply {
            setListener(object : Listener{
                override fun getData() {

                }
            })
        }.initAdapter(recyclerView,recyclerAdapter,mSwipeRefreshLayout,isNeedMore,type,null)
    }
}
