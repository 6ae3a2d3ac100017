/*
 * Click listener that forwards any click to the item's optional onClickListener, and does nothing
 * when that listener is null.
 */
package com.nx.isuzu.activity

import android.view.View
import com.nx.isuzu.model.AirSeatModeItem

/**
 * description: 模式点击事件
 */
private class ModeItemClickListener(private val item: AirSeatModeItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        item.onClickListener?.invoke()
    }

}
