/*
 * Renders remote vehicle commands as tappable tiles. convert maps each item's cmdCode to an icon,
 * a label and an integer command, dims items without permission, and on tap passes that integer to
 * the registered OnItemClickListener. Seat heating, seat ventilation and steering wheel heating
 * codes first open SelectRemoteCmdDialog and forward the command it returns. When such codes are
 * present, the adapter also subscribes to "REMOTE_CONTROL" events on RxBus, copies each event's
 * select and level onto the matching item and redraws the list.
 */
package com.nx.isuzu.adapter

import android.view.View

import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.widget.SelectRemoteCmdDialog
import com.nx.kv.commonextensions.click
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteControlEvent

import io.reactivex.Observable

/**
 * The incoming list is copied into a new mutable list for the base adapter, but the copy holds the
 * same CmdListData objects, so in-place changes made by the event callback show up on the next
 * bind.
 */
class AirConditionerAdapter(layoutId: Int, data: List<CmdListData>?) : BaseQuickAdapter<CmdListData, BaseViewHolder>(layoutId, data?.toMutableList()) {
    fun interface OnItemClickListener {
        fun onItemClick(cmd: Int)
    }

    /**
     * Receives the integer command for every permitted tap; the plain-command path skips the call
     * while this is still null.
     */
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    init{
        // Only listen for remote control state updates when level-adjustable commands are present
        data?.filter {
            listOf("00044", "00034", "00039", "00024", "00029").contains(it.cmdCode)
        }?.let {
            if (it.isNotEmpty()){
                // The subscription is made once, at construction, and only if at least one of the
                // five level-adjustable codes is in the initial list; items added later never
                // cause a subscription.
                RxBus.getDefault().subscribe(this, "REMOTE_CONTROL", object : RxBus.Callback<RemoteControlEvent>(){
                    override fun onEvent(t: RemoteControlEvent?) {
                        t?.let {
                            // Looks up the cmdCode in the constructor's list; only the first match
                            // is updated, so a duplicate code keeps its old select and level.
                            data?.filter {
                                it.cmdCode == t.cmdCode
                            }?.let{
                                if (it.isNotEmpty()){
                                    it[0].apply {
                                        this.select = t.select
                                        this.level = t.level
                                    }
                                    // A full redraw is needed because the item was changed in
                                    // place and its position is not tracked.
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: CmdListData?) {

        val layot = helper?.getView<View>(R.id.layout_air)

        val hasPer = item?.hasPer ?: false
        // Defaults to 6, so an unrecognised cmdCode sends the same command as "00017" and sets no
        // icon or label on the view.
        var cmd: Int = 6

        // Worked example: cmdCode "00024" with select true shows sear_heat_on and the driver seat
        // heating label, and sets cmd to 29; with select false only the icon changes, to
        // sear_heat.
        when(item?.cmdCode) {
            "00044" -> {
                cmd = 15
                if (item?.select == true) {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.steering_wheel_on)
                } else {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.steering_wheel)
                }
                helper?.setText(R.id.tv_air, "方向盘加热")
            }
            "00039" -> {
                cmd = 24
                if (item?.select == true) {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.seat_ventilation_on)
                } else {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.seat_ventilation)
                }
                helper?.setText(R.id.tv_air, "副驾座椅通风")
            }
            "00034" -> {
                cmd = 19
                if (item?.select == true) {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.seat_ventilation_on)
                } else {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.seat_ventilation)
                }
                helper?.setText(R.id.tv_air, "主驾座椅通风")
            }
            "00029" -> {
                cmd = 34
                if (item?.select == true) {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.sear_heat_on)
                } else {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.sear_heat)
                }
                helper?.setText(R.id.tv_air, "副驾座椅加热")
            }
            "00024" -> {
                cmd = 29
                if (item?.select == true) {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.sear_heat_on)
                } else {
                    helper?.setImageBitmap(R.id.img_air, R.mipmap.sear_heat)
                }
                helper?.setText(R.id.tv_air, "主驾座椅加热")
            }
            "00018" -> {
                cmd = 7
                helper?.setImageBitmap(R.id.img_air, R.mipmap.auto_on)
                helper?.setText(R.id.tv_air, "AUTO")
            }
            "00005" -> {
                cmd = 1
                helper?.setImageBitmap(R.id.img_air, R.mipmap.start_on)
                helper?.setText(R.id.tv_air, "远程启动")
            }
            "00015" -> {
                cmd = 2
                helper?.setImageBitmap(R.id.img_air, R.mipmap.start_off)
                helper?.setText(R.id.tv_air, "熄火")
            }
            "00006" -> {
                cmd = 10
                helper?.setImageBitmap(R.id.img_air, R.mipmap.refrigeration_on)
                helper?.setText(R.id.tv_air, "一键制冷")
            }
            "00016" -> {
                cmd = 9
                helper?.setImageBitmap(R.id.img_air, R.mipmap.heat_on)
                helper?.setText(R.id.tv_air, "一键制热")
            }
            "00017" -> {
                cmd = 6
                helper?.setImageBitmap(R.id.img_air, R.mipmap.ac_off)
                helper?.setText(R.id.tv_air, "空调关闭")
            }
            "00019" -> {
                cmd = 8
                helper?.setImageBitmap(R.id.img_air, R.mipmap.defrost_on)
                helper?.setText(R.id.tv_air, "一键除霜")
            }
            "00002", "11102" -> {
                cmd = 11
                helper?.setImageBitmap(R.id.img_air, R.mipmap.flashing_search)
                helper?.setText(R.id.tv_air, "闪灯寻车")
            }
            "00000", "11100" -> {
                cmd = 3
                helper?.setImageBitmap(R.id.img_air, R.mipmap.lock_on)
                helper?.setText(R.id.tv_air, "上锁")
            }
            "00001", "11101" -> {
                cmd = 4
                helper?.setImageBitmap(R.id.img_air, R.mipmap.lock_off)
                helper?.setText(R.id.tv_air, "解锁")
            }
            "11103" -> {
                cmd = 5
                helper?.setImageBitmap(R.id.img_air, R.mipmap.trunk_on)
                helper?.setText(R.id.tv_air, "开启后备箱")
            }
            "detail" -> {
                cmd = 12
                helper?.setImageBitmap(R.id.img_air, R.mipmap.car_detail_on)
                helper?.setText(R.id.tv_air, "详情")
            }
            "11104" -> {
                cmd = 13
                helper?.setImageBitmap(R.id.img_air, R.mipmap.up_window)
                helper?.setText(R.id.tv_air, "降窗")
            }
            "11105" -> {
                cmd = 14
                helper?.setImageBitmap(R.id.img_air, R.mipmap.down_window)
                helper?.setText(R.id.tv_air, "升窗")
            }
        }
        // Items without permission stay visible at 30% opacity, and the click handler below
        // ignores taps on them; hasPer falls back to false for a null item.
        helper?.getView<View>(R.id.layout_air)?.alpha = if (hasPer) {
            1f
        } else {
            0.3f
        }
        // Copies the final cmd into a read-only value so the click lambda sends the value chosen
        // by the when block.
        val const = cmd
        layot?.click {
            if (hasPer) {
                // Seat and steering wheel commands pick their level in a dialog first
                if (item?.cmdCode in listOf("00044", "00034", "00039", "00024", "00029")) {
                    SelectRemoteCmdDialog(mContext, item).setOnClickConfirmListener(object : SelectRemoteCmdDialog.OnClickConfirmListener{
                        // The command forwarded here is the one chosen in the dialog, not the
                        // value computed by the when block above.
                        override fun onClickConfirm(data: CmdListData?, cmd: Int) {
                            Observable.just("")
                            onItemClickListener!!.onItemClick(cmd)
                        }

                    }).show()
                } else {
                    // Plain commands are sent at once with the precomputed value, and nothing
                    // happens if no listener has been set.
                    if (onItemClickListener != null) {
                        Observable.just("")
                        onItemClickListener!!.onItemClick(const)
                    }
                }
            }
        }
    }

}
