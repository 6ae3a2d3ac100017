/*
 * Shows one toggle button per remote command and keeps a running permission mask in perms. Tapping
 * a button whose item has hasPer set flips its select flag, adds or subtracts that command's bit,
 * posts the new mask as a string on the RxBus tag permmisions and rebinds the row so its colors
 * follow the flag. setDefualtPer should be given the mask matching the items' initial select flags
 * before any tap, because the mask is only ever changed by adding or subtracting.
 */
package com.nx.isuzu.adapter

import android.view.View

import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonutils.DensityUtil
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.remote.model.CmdListData

class AuthFuncationAdapter(layout: Int, data: List<CmdListData>?) :
    BaseQuickAdapter<CmdListData, BaseViewHolder>(layout, data) {

    /**
     * Starts as 1+2+4+8, every command bit set.
     */
    var perms = 15
    override fun convert(helper: BaseViewHolder?, item: CmdListData?) {

        var lockBtLe = helper?.getView<QMUIRoundButton>(R.id.lock_ble)
        val cmdId = item?.cmdId
        lockBtLe?.text = when (cmdId) {
            "1" -> {
                "解闭锁"
            }

            "5" -> {
                "升降窗"
            }

            else -> {
                item?.cmdName
            }
        }
        if (item?.select == true) {
//      check
            lockBtLe?.setQmBgColor(lockBtLe.context, lockBtLe, R.color.colorAccent)
            lockBtLe?.setTextColor(0XFFFFFFFF.toInt())

        } else {
//      unCheck
            lockBtLe?.setQmBgColor(lockBtLe.context, lockBtLe, R.color.transparent)
            lockBtLe?.setQmBorderColor(
                lockBtLe.context,
                lockBtLe,
                R.color.btn_border,
                DensityUtil.dp2px(lockBtLe.context, 1f).toInt()
            )
            lockBtLe?.setTextColor(0XFFBDC3D2.toInt())
        }
        lockBtLe?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (item?.hasPer == true) {
                    val b = item?.select != true
                    // Bits are: command 1 is 1, command 3 is 2, command 4 is 4 and command 5 is 8,
                    // while unknown ids add nothing. For example, perms 15 minus command 5 gives
                    // 7.
                    val v = when (item?.cmdId) {
                        "1" -> {
                            1
                        }
                        "3" -> {
                            2
                        }
                        "4" -> {
                            4
                        }
                        "5" -> {
                            8
                        }
                        else -> 0
                    }
                    perms = if (b) perms + v else perms - v
                    RxBus.getDefault().post(perms.toString(), "permmisions")
                    item.select = b
                    // Row 0 is refreshed only when the holder itself is null.
                    this@AuthFuncationAdapter.notifyItemChanged(helper?.getAdapterPosition()?:0)
                }
            }
        })
    }

    fun setDefualtPer(per:Int){
        perms = per
    }
}
