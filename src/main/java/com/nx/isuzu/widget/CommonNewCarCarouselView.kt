/*
 * Displays a horizontally paging, auto-advancing banner of images that come either from drawable
 * resource IDs or from source strings loaded remotely, and keeps its height at a fixed design
 * ratio. With two or more items the ViewPager is given an effectively endless page count and
 * starts near its middle, and every page position is reduced modulo the item count to pick an
 * image. Each page selection moves a small indicator thumb and re-arms a three-second timer, so
 * auto-scroll and manual swipes feed the same loop. A remote source is first resolved through
 * BucketHelper.transform and then loaded with Glide, while per-source caches and in-flight sets
 * make sure each source is requested once. A generation counter, bumped on every data change,
 * makes late callbacks from older data drop out without touching current state.
 */
package com.nx.isuzu.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.nx.isuzu.R
import com.nx.kv.thirdpartyutils.download.utils.BucketHelper
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The init block inflates view_common_new_car_carousel into this view, so that layout must provide
 * the pager, indicator track and indicator thumb IDs looked up there.
 */
class CommonNewCarCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val pagerAdapter = NewCarPagerAdapter()
    private val autoScrollHandler = Handler(Looper.getMainLooper())
    /**
     * Requests use the application context, so they are not stopped with a screen;
     * clearRemoteImageState clears outstanding targets by hand instead.
     */
    private val glideRequestManager = Glide.with(context.applicationContext)

    private lateinit var viewPager: ViewPager
    private lateinit var indicatorTrack: View
    private lateinit var indicatorThumb: View

    private var imageResIds: List<Int> = emptyList()
    private var imageUrls: List<String> = emptyList()

    private var itemClickListener: ((Int) -> Unit)? = null

    /**
     * An empty string stored here records a failed resolution, so later lookups for that source go
     * straight to failure.
     */
    private val resolvedUrlCache = linkedMapOf<String, String>()
    private val remoteDrawableCache = linkedMapOf<String, Drawable>()
    private val resolvingSources = linkedSetOf<String>()
    private val loadingImageSources = linkedSetOf<String>()
    private val failedImageSources = linkedSetOf<String>()
    /**
     * Live Glide targets are kept here so a data change can cancel every one of them.
     */
    private val activeImageTargets = linkedSetOf<SimpleTarget<Drawable>>()
    /**
     * ImageViews waiting for a source's drawable are held weakly, so pages the pager has dropped
     * can still be collected.
     */
    private val pendingImageViews = linkedMapOf<String, MutableList<WeakReference<ImageView>>>()
    /**
     * This maps each ImageView to the source it should show now, so a drawable arriving late is
     * never put into a view that has been rebound to another source.
     */
    private val boundImageSources = WeakHashMap<ImageView, String>()
    private var remoteDataGeneration = 0

    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            // Moving to the next page fires onPageSelected, which posts this runnable again, so
            // one post keeps the loop running.
            if (itemCount > 1 && isAttachedToWindow) {
                viewPager.currentItem = viewPager.currentItem + 1
            }
        }
    }

    /**
     * URLs take precedence whenever both lists are non-empty.
     */
    private val itemCount: Int
        get() = if (imageUrls.isNotEmpty()) {
            imageUrls.size
        } else {
            imageResIds.size
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_common_new_car_carousel, this, true)
        viewPager = findViewById(R.id.carousel_pager)
        indicatorTrack = findViewById(R.id.carousel_indicator_track)
        indicatorThumb = findViewById(R.id.carousel_indicator_thumb)

        viewPager.adapter = pagerAdapter
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        indicatorTrack.visibility = View.GONE
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
                restartAutoScroll()
            }
        })
    }

    fun setItems(items: List<Int>) {
        // List equality compares elements, so passing the same IDs again skips the rebuild and
        // only re-arms the timer.
        if (imageUrls.isEmpty() && imageResIds == items) {
            restartAutoScroll()
            return
        }
        clearRemoteImageState()
        imageResIds = items.toList()
        imageUrls = emptyList()
        updateItems()
    }

    fun setUrlItems(items: List<String>) {
        // Blank strings are dropped before the comparison, so a list that differs only in blanks
        // counts as unchanged.
        val normalizedItems = items.filter { it.isNotBlank() }
        if (imageResIds.isEmpty() && imageUrls == normalizedItems) {
            restartAutoScroll()
            return
        }
        clearRemoteImageState()
        imageUrls = normalizedItems
        imageResIds = emptyList()
        updateItems()
    }

    private fun updateItems() {
        // Because getItemPosition returns POSITION_NONE, this call rebuilds every existing page.
        pagerAdapter.notifyDataSetChanged()
        indicatorTrack.visibility = if (itemCount > 1) View.VISIBLE else View.GONE
        if (itemCount == 0) {
            stopAutoScroll()
            viewPager.setCurrentItem(0, false)
            return
        }
        val initialItem = if (itemCount > 1) {
            // The start is rounded down to a multiple of itemCount, so it maps to item 0; with 4
            // items, 1073741823 minus 3 gives 1073741820.
            val loopCenter = Int.MAX_VALUE / 2
            loopCenter - (loopCenter % itemCount)
        } else {
            0
        }
        viewPager.setCurrentItem(initialItem, false)
        updateIndicator(initialItem)
        restartAutoScroll()
    }

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoScroll()
    }

    override fun onDetachedFromWindow() {
        stopAutoScroll()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Keep the banner height in sync with the 354x120 design ratio.
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (measuredWidth > 0) {
            // For a width of 708 px the height becomes 708 * 120 / 354 = 240 px.
            val measuredHeight = (measuredWidth * DESIGN_HEIGHT / DESIGN_WIDTH).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private fun restartAutoScroll() {
        // Removing any pending post first keeps at most one tick queued.
        stopAutoScroll()
        if (itemCount > 1 && isAttachedToWindow) {
            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY_MS)
        }
    }

    private fun stopAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable)
    }

    private fun clearRemoteImageState() {
        // Bumping the generation makes every callback captured before this call return early.
        remoteDataGeneration += 1
        activeImageTargets.forEach { target ->
            glideRequestManager.clear(target)
        }
        activeImageTargets.clear()
        resolvedUrlCache.clear()
        remoteDrawableCache.clear()
        resolvingSources.clear()
        loadingImageSources.clear()
        failedImageSources.clear()
        pendingImageViews.clear()
        boundImageSources.clear()
    }

    private fun loadRemoteImage(source: String, imageView: ImageView) {
        boundImageSources[imageView] = source
        // A cached drawable is bound at once and skips resolution and loading.
        remoteDrawableCache[source]?.let { cachedDrawable ->
            bindDrawable(imageView, cachedDrawable)
            return
        }
        // Failed sources are not retried until the next clearRemoteImageState.
        if (source in failedImageSources) {
            return
        }

        // The view is queued before any request starts, so the callback that binds it also serves
        // views added while a request is running.
        pendingImageViews.getOrPut(source) { mutableListOf() }.add(WeakReference(imageView))

        val cachedResolvedUrl = resolvedUrlCache[source]
        if (cachedResolvedUrl != null) {
            val resolvedUrl = cachedResolvedUrl
            if (resolvedUrl.isNotEmpty()) {
                loadResolvedRemoteImage(source, resolvedUrl, remoteDataGeneration)
            } else {
                markRemoteImageFailed(source)
            }
            return
        }
        // If the source is already resolving, the view queued above is bound when that resolution
        // finishes.
        if (!resolvingSources.add(source)) {
            return
        }
        val requestGeneration = remoteDataGeneration

        // The generation captured before the call is compared when the result arrives, and a stale
        // result returns without touching the caches.
        BucketHelper.transform(source) { resolvedDataStr ->
            if (requestGeneration != remoteDataGeneration) {
                return@transform
            }
            resolvingSources.remove(source)
            val resolvedUrl = resolvedDataStr.orEmpty()
            resolvedUrlCache[source] = resolvedUrl
            if (resolvedUrl.isEmpty()) {
                markRemoteImageFailed(source)
                return@transform
            }
            loadResolvedRemoteImage(source, resolvedUrl, requestGeneration)
        }
    }

    private fun loadResolvedRemoteImage(source: String, resolvedUrl: String, requestGeneration: Int) {
        // Only one Glide load runs per source at a time.
        if (!loadingImageSources.add(source)) {
            return
        }
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // The target leaves the active set before the generation check, so stale targets
                // are also released.
                activeImageTargets.remove(this)
                if (requestGeneration != remoteDataGeneration) {
                    return
                }
                loadingImageSources.remove(source)
                remoteDrawableCache[source] = resource
                bindWaitingImageViews(source, resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                activeImageTargets.remove(this)
                if (requestGeneration != remoteDataGeneration) {
                    return
                }
                loadingImageSources.remove(source)
                markRemoteImageFailed(source)
            }
        }
        activeImageTargets += target
        glideRequestManager.load(resolvedUrl).into(target)
    }

    private fun bindWaitingImageViews(source: String, drawable: Drawable) {
        // Removing the list means each waiting view is bound once for this drawable.
        val waitingViews = pendingImageViews.remove(source).orEmpty()
        waitingViews.forEach { waitingRef ->
            val imageView = waitingRef.get() ?: return@forEach
            if (boundImageSources[imageView] == source) {
                bindDrawable(imageView, drawable)
            }
        }
    }

    private fun bindDrawable(imageView: ImageView, drawable: Drawable) {
        // A fresh instance from the constant state gives each ImageView its own drawable; if there
        // is no constant state, the shared one is used.
        val drawableToBind = drawable.constantState?.newDrawable(resources) ?: drawable
        imageView.setImageDrawable(drawableToBind)
    }

    private fun markRemoteImageFailed(source: String) {
        failedImageSources += source
        // Waiting views are dropped and keep whatever image they already show.
        pendingImageViews.remove(source)
    }

    private fun updateIndicator(position: Int) {
        if (itemCount <= 1) {
            indicatorThumb.translationX = 0f
            return
        }

        // With 3 items the step is 10 dp / 2 = 5 dp, so item 2 (for example position 1073741825)
        // slides the thumb 10 dp.
        val realPosition = position % itemCount
        val travelDistance = dp(INDICATOR_TRAVEL_DP) / (itemCount - 1)
        indicatorThumb.animate()
            .translationX(realPosition * travelDistance)
            .setDuration(180L)
            .start()
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    inner class NewCarPagerAdapter : PagerAdapter() {

        /**
         * A single item gets one page, so it cannot be swiped, and autoScrollRunnable and
         * restartAutoScroll do nothing for it.
         */
        override fun getCount(): Int = when (itemCount) {
            0 -> 0
            1 -> 1
            else -> Int.MAX_VALUE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = LayoutInflater.from(container.context)
                .inflate(R.layout.item_common_new_car_carousel, container, false)
            val imageView = itemView.findViewById<ImageView>(R.id.carousel_image)
            // The real index is taken modulo itemCount, so every virtual position maps onto the
            // shorter list.
            val realPosition = position % itemCount

            if (imageUrls.isNotEmpty()) {
                loadRemoteImage(imageUrls[realPosition], imageView)
            } else {
                imageView.setImageResource(imageResIds[realPosition])
            }

            itemView.setOnClickListener {
                // The listener receives the real item index, not the pager position.
                itemClickListener?.invoke(realPosition)
            }
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            if (view is ImageView) {
                boundImageSources.remove(view)
            }
            container.removeView(view)
        }

        /**
         * Every page is reported as changed, so notifyDataSetChanged destroys and re-creates all
         * pages with the new data.
         */
        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
    }

    companion object {
        private const val AUTO_SCROLL_DELAY_MS = 3000L
        private const val INDICATOR_TRAVEL_DP = 10f
        private const val DESIGN_WIDTH = 354f
        private const val DESIGN_HEIGHT = 120f
    }
}
