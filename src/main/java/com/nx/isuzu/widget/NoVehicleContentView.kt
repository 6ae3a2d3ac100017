/*
 * Inflates the no-vehicle layout into this white frame and sets the top padding of its inner
 * container. The padding comes from the view's styled attribute when one is given, and otherwise
 * from a 62dp default. The left, right and bottom padding from the layout are kept.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.nx.isuzu.R

class NoVehicleContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_no_vehicle_content, this, true)
        setBackgroundColor(Color.WHITE)

        // Default top padding of 62dp in pixels
        val paddingTop = (62 * resources.displayMetrics.density + 0.5f).toInt()

        val a = context.obtainStyledAttributes(attrs, R.styleable.NoVehicleContentView, defStyleAttr, 0)
        // Index 0 is the first attribute of the `NoVehicleContentView` styleable. When that
        // attribute is absent, the 62dp fallback is used, and the added 0.5 rounds the pixel
        // value: at density 2.625, 162.75 + 0.5 becomes 163 px.
        val topPadding = a.getDimensionPixelSize(0, paddingTop)
        a.recycle()

        val content = findViewById<LinearLayout>(R.id.no_vehicle_content_container)
        // Only the top padding changes; the other three values are copied from the container's
        // current padding.
        content.setPadding(content.paddingLeft, topPadding, content.paddingRight, content.paddingBottom)
    }

}
