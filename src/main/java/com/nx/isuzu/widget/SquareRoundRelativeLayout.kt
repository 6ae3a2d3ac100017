/*
 * A rounded relative layout kept square by measuring its height from the width.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.util.AttributeSet

import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundRelativeLayout

class SquareRoundRelativeLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : QMUIRoundRelativeLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec for both dimensions ties the height to the width constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
