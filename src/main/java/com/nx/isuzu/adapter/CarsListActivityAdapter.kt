/*
 * Binds car entries into rows that show a name and a default-selection checkbox. The name is the
 * licence plate when present, otherwise the VIN, cut to its last 8 characters when it is longer
 * than 8.
 */
package com.nx.isuzu.adapter

import com.nx.isuzu.R
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class CarsListActivityAdapter( layoutResId: Int,  data: List<CarModelPageData>?)
    : BaseQuickAdapter<CarModelPageData, BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder?, item: CarModelPageData?) {
        if (item?.licensePlate.isNullOrEmpty()){
            // For example, a 17-character VIN gives substring(9, 17), its last 8 characters, while
            // a VIN of 8 or fewer characters, or null, goes to the else branch unchanged.
            if ((item?.vin?.length ?: 0 )>8){
                val last8 = item?.vin!!.substring(item!!.vin!!.length - 8, item!!.vin!!.length)

                helper?.setText(R.id.tv_name,last8)
            }else{
                helper?.setText(R.id.tv_name,item?.vin)
            }

        }else{
            helper?.setText(R.id.tv_name,item?.licensePlate)
        }

        //默认车辆显示选中状态
        if (item?.isDefault.equals("true")){
            helper?.setImageResource(R.id.check_style,R.mipmap.checkbox_sel)
        }else{
            helper?.setImageResource(R.id.check_style,R.mipmap.checkbox_nsel)
        }



    }
}
