/*
 * Lists issued digital keys, one row each, showing the granted functions decoded from kpre, the
 * validity window and the recipient's masked mobile number. Cancel clicks are forwarded as row
 * positions to the listener set through setOnItemCancelClickListener; with none set, clicks do
 * nothing.
 */
package com.nx.isuzu.adapter

import android.view.View
import android.widget.TextView

import com.quariria.key.business.bean.QuaririaSecureKey
import com.nx.isuzu.R
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class AuthorizedManagerActivityAdapter(layoutId: Int, data: List<QuaririaSecureKey>?) :
    BaseQuickAdapter<QuaririaSecureKey, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder?, item: QuaririaSecureKey?) {
        val cancelAuth = helper?.getView<View>(R.id.cancel_auth)
        cancelAuth?.setTag(helper?.adapterPosition)
        // The hasOnClickListeners guard keeps rebinds from stacking listeners on a recycled view.
        // Because the listener asks the holder for its position at click time, a reused view still
        // reports its current row.
        cancelAuth!!.run {
            if (!this.hasOnClickListeners()) {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (onItemCancelClickListener != null) {
                            onItemCancelClickListener?.cancelAuth(helper!!.adapterPosition)
                        }
                    }

                })
            }
        }

        // The leading digits of kpre encode the granted functions as a bit mask
        val perms = item?.kpre.toString()
        // A 13-digit kpre keeps its first digit and any other length keeps its first two, while
        // zero shows nothing. For example, 1500000000000 has 13 digits and gives 1, 解闭锁, and
        // 15000000000000 has 14 digits and gives 15. Codes with no case, such as 11, show nothing.
        val p = if (item != null && item.kpre == 0L) "" else when (if (perms.length == 13) perms.substring(0, 1).toInt() else perms.substring(0, 2).toInt()) {
            1 -> {
                "解闭锁"
            }
            2 -> {
                "开启后备箱"
            }
            3 -> {
                "解闭锁/开启后备箱"
            }
            4 -> {
                "闪灯寻车"
            }
            5 -> {
                "解闭锁/闪灯寻车"
            }
            6 -> {
                "开启后备箱/闪灯寻车"
            }
            7 -> {
                "解闭锁/开启后备箱/闪灯寻车"
            }
            8 -> {
                "升降窗"
            }
            9 -> {
                "升降窗/解闭锁"
            }
            10 -> {
                "升降窗/开启后备箱"
            }
            12 -> {
                "升降窗/开启后备箱/解闭锁"
            }
            13 -> {
                "升降窗/闪灯寻车"
            }
            14 -> {
                "升降窗/闪灯寻车/解闭锁"
            }
            15 -> {
                "升降窗/闪灯寻车/开启后备箱"
            }
            16 -> {
                "升降窗/闪灯寻车/开启后备箱/解闭锁"
            }else->{
                ""
            }
        }
        helper?.getView<TextView>(R.id.func)?.setText(p)
        helper?.getView<TextView>(R.id.time)?.setText(
            DateUtil.timeStampToDate(
                item?.startTimestamp?.toString(),
                "yyyy-MM-dd HH:mm"
            ) + " - " + DateUtil.timeStampToDate(
                item?.endTimestamp?.toString(),
                "yyyy-MM-dd HH:mm"
            )
        )
        // Characters 3 through 6 become ****, so the number needs at least 7 characters, or
        // replaceRange throws.
        helper?.getView<TextView>(R.id.autorized)?.setText("被授权人" + item?.receiverMobile?.replaceRange(3, 7, "****"))

    }

    interface OnItemCancelClickListener {
        fun cancelAuth(position: Int)
    }

    private var onItemCancelClickListener: OnItemCancelClickListener? = null
    fun setOnItemCancelClickListener(onItemCancelClickListener: OnItemCancelClickListener) {
        this.onItemCancelClickListener = onItemCancelClickListener
    }
}
