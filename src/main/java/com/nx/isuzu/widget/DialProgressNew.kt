package com.nx.isuzu.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The full-circle variant of the energy dial, starting at the top.
 */
class DialProgressNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DialProgress(context, attrs) {
    override val startAngle = -90f
    override val sweepAngle = 360f
}
