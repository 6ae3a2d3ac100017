/*
 * Animates a collapsing car header: as the NestedScrollView scrolls, the car model area slides
 * right and up, shrinks and gains elevation between an expanded and a collapsed pose. setup fixes
 * pivots, default anchors and the scroll range, then forwards every scroll to updateMotion and the
 * caller's callback. applyStatusBarInset sizes the header and spacers from the top inset and
 * recomputes the vertical anchors, so it must run after setup, which would otherwise overwrite
 * them. updateMotion derives the pose only from these shared fields and the current scrollY.
 */
package com.nx.isuzu.fragment.main

import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.nx.isuzu.R
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper

class CarHeaderController(
    private val fragment: CarFragment,
    private val root: View
) {

    /**
     * Stays 0 until applyStatusBarInset runs; updateTopSpacer does nothing while it is 0.
     */
    private var headerBaseHeight = 0
    private var headerScrollRange = 0f
    private var carExpandedTop = 0f
    private var carCollapsedTop = 0f
    private var carCollapsedX = 0f

    fun setup(onScroll: (Int) -> Unit) {
        carExpandedTop = dp(124).toFloat()
        carCollapsedTop = dp(52).toFloat()
        carCollapsedX = dp(195).toFloat()
        headerScrollRange = dp(192).toFloat()

        // Top-left pivots make scaling keep the top-left corner fixed, so the translations place
        // that corner.
        root.findViewById<ImageView>(R.id.iv_big_car).pivotX = 0f
        root.findViewById<ImageView>(R.id.iv_big_car).pivotY = 0f
        root.findViewById<FrameLayout>(R.id.car_model_area).pivotX = 0f
        root.findViewById<FrameLayout>(R.id.car_model_area).pivotY = 0f
        updateMotion(0)

        root.findViewById<NestedScrollView>(R.id.car_scroll).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            updateMotion(scrollY)
            onScroll(scrollY)
        })
    }

    fun applyStatusBarInset() {
        val statusH = fragment.context?.let { QMUIStatusBarHelper.getStatusbarHeight(it) } ?: 0
        val notchH = fragment.activity?.let { QMUINotchHelper.getSafeInsetTop(it) } ?: 0
        // The dp(36) floor keeps header room when neither helper reports an inset.
        val statusInset = maxOf(statusH, notchH, dp(36))

        root.findViewById<View>(R.id.car_status_spacer).layoutParams =
            root.findViewById<View>(R.id.car_status_spacer).layoutParams.apply {
                height = statusInset
            }
        root.findViewById<LinearLayout>(R.id.pair_code_panel).layoutParams =
            (root.findViewById<LinearLayout>(R.id.pair_code_panel).layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = statusInset + dp(58)
            }

        headerBaseHeight = statusInset + dp(98)
        root.findViewById<View>(R.id.car_fixed_header_background).layoutParams =
            root.findViewById<View>(R.id.car_fixed_header_background).layoutParams.apply {
                height = headerBaseHeight
            }
        root.findViewById<ConstraintLayout>(R.id.car_fixed_header).layoutParams =
            root.findViewById<ConstraintLayout>(R.id.car_fixed_header).layoutParams.apply {
                height = headerBaseHeight
            }
        // Replaces the defaults from setup with anchors relative to the inset-sized header.
        carExpandedTop = headerBaseHeight - dp(10).toFloat()
        carCollapsedTop = statusInset + dp(16).toFloat()

        updateTopSpacer()
        // Reapplies the pose at the current scroll so the new anchors show without waiting for a
        // scroll event.
        updateMotion(root.findViewById<NestedScrollView>(R.id.car_scroll)?.scrollY ?: 0)
    }

    private fun updateTopSpacer() {
        if (headerBaseHeight == 0) return
        root.findViewById<View>(R.id.car_scroll_top_spacer).layoutParams =
            root.findViewById<View>(R.id.car_scroll_top_spacer).layoutParams.apply {
                height = headerBaseHeight + dp(190)
            }
    }

    private fun updateMotion(scrollY: Int) {
        // Skips motion until setup has set a positive range.
        if (headerScrollRange <= 0f) return
        // Ease-out: 1 - (1 - t)^2
        val progress = 1f - (scrollY / headerScrollRange).coerceIn(0f, 1f)
        // For scrollY 96dp over a 192dp range, progress is 0.5 and eased is 0.75, giving a scale
        // of 0.595.
        val eased = 1f - (progress * progress)
        val widthP = fragment.resources.displayMetrics.widthPixels
        val carAreaW = dp(390)
        // Centres a 390dp-wide area horizontally on the screen.
        val carInitialX = (widthP - carAreaW) / 2f

        root.findViewById<FrameLayout>(R.id.car_model_area).apply {
            translationX = lerp(carInitialX, carCollapsedX, eased)
            // Subtracting carExpandedTop leaves (carCollapsedTop - carExpandedTop) * eased, so
            // translationY is 0 when unscrolled.
            translationY = lerp(carExpandedTop, carCollapsedTop, eased) - carExpandedTop
            val s = lerp(1f, 0.46f, eased)
            scaleX = s
            scaleY = s
            elevation = dp(2) * eased
        }
        root.findViewById<ImageView>(R.id.iv_big_car).apply {
            alpha = lerp(1f, 0.96f, eased)
        }
    }

    private fun dp(value: Int): Int {
        // The added 0.5 rounds positive pixel values to the nearest integer.
        return (value * fragment.resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun lerp(start: Float, end: Float, progress: Float): Float {
        return start + (end - start) * progress
    }
}
