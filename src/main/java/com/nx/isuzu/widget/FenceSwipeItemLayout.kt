/*
 * Swaps the background of the fence content container, which is found after inflation, based on
 * the layout's horizontal scroll offset. Any positive offset counts as swiped and shows the swiped
 * card drawable. A return to zero restores the normal card. The background is set again only when
 * this swiped state flips.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.nx.isuzu.R

class FenceSwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var contentContainer: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        contentContainer = findViewById(R.id.fence_content_container)
    }

    private var isSwiped = false

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // A left offset above zero means the row has been scrolled sideways; an offset of 0 means
        // it is at rest.
        val swiped = l > 0

        // Comparing with the stored state means scroll events inside one state leave the
        // background alone.
        if (swiped != isSwiped) {
            isSwiped = swiped
            contentContainer?.setBackgroundResource(if (isSwiped) R.drawable.bg_fence_card_swiped else R.drawable.bg_fence_card)
        }

    }

}
