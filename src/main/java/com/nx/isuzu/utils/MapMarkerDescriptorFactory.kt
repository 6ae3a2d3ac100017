/*
 * Renders a drawable into a fixed-size map marker icon by laying out an off-screen view and
 * drawing it into a bitmap, which AMap wraps as a BitmapDescriptor. The dp sizes are converted to
 * pixels first, so the icon keeps its physical size across screen densities.
 */
package com.nx.isuzu.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.annotation.DrawableRes
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.nx.isuzu.R

object MapMarkerDescriptorFactory {
    fun createUserLocationMarkerDescriptor(context: Context): BitmapDescriptor {
        return createMarkerDescriptor(context, R.mipmap.service_map_user_location, 28, 34)
    }

    private fun createMarkerDescriptor(context: Context, @DrawableRes drawableRes: Int, widthDp: Int, heightDp: Int): BitmapDescriptor {
        val widthPx = dp(context, widthDp)
        val heightPx = dp(context, heightDp)
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(widthPx, heightPx)
        }
        ImageView(context).apply {
            setImageResource(drawableRes)
            scaleType = ImageView.ScaleType.FIT_XY
        }.also { image ->
            container.addView(image, FrameLayout.LayoutParams(widthPx, heightPx))
        }
        // A detached view has no size until it is measured and laid out, so without these two
        // steps nothing would be drawn into the bitmap.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY)
        )
        container.layout(0, 0, widthPx, heightPx)
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        container.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun dp(context: Context, value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, at density 2.75,
        // 34 dp gives 93.5 + 0.5 = 94 px.
        return (value * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
