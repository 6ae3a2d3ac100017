/*
 * Shows one vehicle journey. The trip's figures come from the "data" intent extra and fill text
 * views. The trip's trajectory is requested through the view model and drawn on a map with
 * gestures disabled, as a polyline with start and end markers. The last trajectory received is
 * kept in a field, so the play button can animate a car marker along the same points. The map view
 * gets its lifecycle calls forwarded from this activity, and each render or playback removes the
 * previous car marker and overlay before adding new ones.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.isuzu.widget.SquareRoundRelativeLayout
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.DensityUtil
import com.nx.kv.muserinfo.model.CarJourneyPageData
import com.nx.kv.muserinfo.model.TrajectoryDataModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import kotlin.LazyThreadSafetyMode

class JourneyDetailActivity : BaseActivity() {

    companion object {
        private const val CAR_MARKER_ROTATION_OFFSET = 0f
        private const val START_MARKER_ANCHOR_X = 0.5f
        private const val START_MARKER_ANCHOR_Y = 0.80f
        private const val END_MARKER_ANCHOR_X = 0.5f
        private const val END_MARKER_ANCHOR_Y = 0.71f
    }

    /**
     * Lazy without locking, since it is only read from main-thread callbacks; setView runs once,
     * on first access.
     */
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).also {
            it.setView(this)
        }
    }

    private var aMap: AMap? = null
    /**
     * Stays null when the extra is missing; every reader null-checks it, so the labels then show
     * "--".
     */
    private var carJourneyPageData: CarJourneyPageData? = null
    private var mPolyline: Polyline? = null
    private var marker: Marker? = null
    /**
     * Animation overlay for the car marker; destroyed and replaced on each playback or render.
     */
    private var smoothMarker: MovingPointOverlay? = null
    /**
     * Last trajectory delivered by the observer; startMove re-reads its points from here rather
     * than from the view model.
     */
    private var trajectoryDataModel: TrajectoryDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Privacy consent is given to the map SDK first, ahead of super.onCreate and any map view
        // work.
        MapsInitializer.updatePrivacyShow(this, true, true)
        MapsInitializer.updatePrivacyAgree(this, true)

        carJourneyPageData = intent.getParcelableExtra("data")
        super.onCreate(savedInstanceState)
        // Applied again in onResume, so the colour and light mode come back when the activity
        // returns to the foreground.
        applyLightStatusBar()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The map view must receive onCreate before initMap reads mapView.map.
        mapView.onCreate(savedInstanceState)
        initView()
        initMap()
        // Clipping to each view's outline keeps the map's drawing inside the card's shape.
        journeyMapCard.clipToOutline = true
        mapView.clipToOutline = true
        setStatisticsId("030403P")
    }

    override fun bindEvent() {
        headerView.setOnBackActionClickListener { finish() }
        car_start.click {
            startMove()
        }
    }

    override fun dataObserver() {
        // Hides the dialog opened in getNetData, then stores the model before rendering so later
        // playback uses the same data.
        carsManageViewModel.trajectoryDataModel.observe(this, Observer {
            hideDialog()
            trajectoryDataModel = it
            renderTrajectory(it)
        })
    }

    override fun getNetData() {
        // Falls back to the default car's vin. If the vin or either time is null or blank, no
        // request is made and no dialog is shown. The map is cleared and the play button hidden.
        val vin = carJourneyPageData?.vin ?: DataManager.defaultCarInfoBean?.vin
        val startTime = carJourneyPageData?.startTime
        val endTime = carJourneyPageData?.endTime
        if (vin.isNullOrBlank() || startTime.isNullOrBlank() || endTime.isNullOrBlank()) {
            trajectoryDataModel = null
            renderTrajectory(null)
            return
        }

        showDialog()
        carsManageViewModel.getTrajectoryData(vin, startTime, endTime)
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // The listener is detached before destroy, so no further distance callbacks post to a
        // finishing activity.
        smoothMarker?.setMoveListener(null)
        smoothMarker?.destroy()
    }

    private fun initView() {
        mileage.text = formatMetric(carJourneyPageData?.mileage, "km")
        avgSpeed.text = formatMetric(carJourneyPageData?.avgSpeed, "km/h")
        maxSpeed.text = formatMetric(carJourneyPageData?.maxSpeed, "km/h")
        avgFuel.text = formatMetric(carJourneyPageData?.avgFuel, "L/100km")
        rapidSpeedUpCount.text = formatCount(carJourneyPageData?.rapidSpeedUpCount)
        brakeAbruptlyCount.text = formatCount(carJourneyPageData?.brakeAbruptlyCount)
        speedingCount.text = formatCount(carJourneyPageData?.speedingCount)
        tiredlyDriving.text = formatBooleanCount(carJourneyPageData?.tiredlyDriving)
        parkingThrottleCount.text = formatCount(carJourneyPageData?.parkingThrottleCount)
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.trip_page_bg)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun initMap() {
        if (aMap == null) {
            aMap = mapView.map
        }

        // All gestures are off, so the camera framing set in moveCameraToPoints is what the user
        // sees.
        aMap?.uiSettings?.apply {
            isMyLocationButtonEnabled = false
            isZoomControlsEnabled = false
            isScrollGesturesEnabled = false
            isZoomGesturesEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
        }
    }

    private fun renderTrajectory(trajectoryDataModel: TrajectoryDataModel?) {
        // aMap.clear removes the old polyline and markers; the fields are nulled so later code
        // does not touch removed objects.
        val points = readLatLngs(trajectoryDataModel)
        aMap?.clear()
        marker?.remove()
        smoothMarker?.destroy()
        marker = null
        smoothMarker = null

        // With no usable points the map is left blank and playback is hidden.
        if (points.isEmpty()) {
            car_start.visibility = View.GONE
            return
        }

        // The colour literal is a Long because it exceeds Int range; toInt keeps the same ARGB
        // bits (opaque blue).
        mPolyline = aMap?.addPolyline(
            PolylineOptions()
                .addAll(points)
                .color(0xFF005EFF.toInt())
                .width(DensityUtil.dp2px(this, 5f).toFloat())
        )

        // The anchor puts the point at the icon's horizontal centre, 80% of the way down; the end
        // marker below uses 71%.
        aMap?.addMarker(
            MarkerOptions()
                .position(points.first())
                .icon(
                    createScaledMarker(
                        R.mipmap.trip_map_start,
                        52f,
                        52f,
                        0f
                    )
                )
                .anchor(0.5f, 0.80f)
        )
        aMap?.addMarker(
            MarkerOptions()
                .position(points.last())
                .icon(
                    createScaledMarker(
                        R.mipmap.trip_map_end,
                        52f,
                        52f,
                        0f
                    )
                )
                .anchor(0.5f, 0.71f)
        )

        // One point draws both markers on the same spot, hides playback, and zooms the camera to
        // 16.
        car_start.visibility = if (points.size > 1) View.VISIBLE else View.GONE
        moveCameraToPoints(points, 96)
    }

    private fun startMove() {
        // Needs at least two points to animate; otherwise a short toast is shown and nothing
        // changes.
        val points = readLatLngs(trajectoryDataModel)
        if (points.size < 2) {
            L.showShort("当前没有车辆轨迹")
            return
        }

        // Only the previous car marker goes; the polyline and start/end markers stay, because
        // aMap.clear is not called here.
        marker?.remove()
        smoothMarker?.destroy()
        marker = aMap?.addMarker(
            MarkerOptions()
                .position(points.first())
                .icon(
                    createScaledMarker(
                        R.mipmap.car_icon,
                        26f,
                        50f,
                        0f
                    )
                )
                .anchor(0.5f, 0.5f)
                .setFlat(true)
        )

        smoothMarker = MovingPointOverlay(aMap, marker)
        smoothMarker?.setPoints(points)
        // The 10 is the total time of the whole path, whatever its length.
        smoothMarker?.setTotalDuration(10)
        // The callback receives the remaining distance and is wrapped in runOnUiThread before
        // touching the view. A remaining 0.7 becomes 0 after toInt, so the button reappears just
        // before the exact end.
        smoothMarker?.setMoveListener {
            runOnUiThread {
                if (it.toInt() == 0) { // 距离为 0 时重新显示播放按钮
                    car_start.visibility = View.VISIBLE
                }
            }
        }

        // The button is hidden while playing and shown again by the move listener near the end.
        car_start.visibility = View.GONE
        moveCameraToPoints(points, 72)
        smoothMarker?.startSmoothMove()
    }

    /**
     * A single point gives bounds with no span, so it gets a fixed zoom of 16 instead. Two or more
     * points animate to their bounds with the given pixel padding.
     */
    private fun moveCameraToPoints(points: List<LatLng>, padding: Int) {
        if (points.isEmpty()) return
        if (points.size == 1) {
            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(points.first(), 16f))
            return
        }

        val bounds = LatLngBounds.Builder()
        points.forEach { bounds.include(it) }
        aMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding))
    }

    /**
     * Coordinates arrive as strings; unparsable or null values become 0.0. A point is dropped only
     * when both are zero, so lat "31.2" with lng "abc" is kept as (31.2, 0.0).
     */
    private fun readLatLngs(trajectoryDataModel: TrajectoryDataModel?): List<LatLng> {
        val points = mutableListOf<LatLng>()
        val list = trajectoryDataModel?.data
        for (i in 0 until (list?.size ?: 0)) {
            val lat = trajectoryDataModel?.data?.get(i)?.gcLatitude?.toDoubleOrNull() ?: 0.0
            val lng = trajectoryDataModel?.data?.get(i)?.gclongitude?.toDoubleOrNull() ?: 0.0
            if (lat != 0.0 || lng != 0.0) {
                points.add(LatLng(lat, lng))
            }
        }
        return points
    }

    /**
     * " 12.5 " with "km" gives "12.5 km"; null or blank gives "--".
     */
    private fun formatMetric(value: String?, unit: String): String {
        if (value.isNullOrBlank()) return "--"
        return "${value.trim()} $unit"
    }

    private fun formatCount(value: String?): String {
        if (value.isNullOrBlank()) return "--"
        return "${value.trim()} 次"
    }

    /**
     * The flag is shown as a count: true gives "1 次", false "0 次", and a missing value "--".
     */
    private fun formatBooleanCount(value: Boolean?): String {
        return when (value) {
            true -> "1 次"
            false -> "0 次"
            null -> "--"
        }
    }

    private fun createScaledMarker(
        @DrawableRes drawableRes: Int,
        widthDp: Float,
        heightDp: Float,
        rotateDegree: Float
    ): BitmapDescriptor {
        // Sizes are in dp, so at density 3 a 52dp marker is 156px square. Width and height are set
        // independently: the car icon is 26 by 50, and a source with a different aspect is
        // stretched.
        val width = DensityUtil.dp2px(this, widthDp).toInt()
        val height = DensityUtil.dp2px(this, heightDp).toInt()
        val source = BitmapFactory.decodeResource(resources, drawableRes)
        val rotated = if (rotateDegree == 0f) {
            source
        } else {
            val matrix = Matrix()
            matrix.postRotate(rotateDegree)
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
        // createBitmap and createScaledBitmap may return the input itself. Recycling only when a
        // new bitmap was produced keeps the one passed on from being freed.
        if (rotated !== source) {
            source.recycle()
        }
        val scaled = Bitmap.createScaledBitmap(rotated, width, height, true)
        if (scaled !== rotated) {
            rotated.recycle()
        }
        return BitmapDescriptorFactory.fromBitmap(scaled)
    }

    /**
     * Each access calls findViewById again; nothing is cached in a field.
     */
    private val mapView: TextureMapView
        get() = findViewById(R.id.mapView)

    private val mileage: TextView
        get() = findViewById(R.id.mileage)

    private val avgSpeed: TextView
        get() = findViewById(R.id.avgSpeed)

    private val maxSpeed: TextView
        get() = findViewById(R.id.maxSpeed)

    private val avgFuel: TextView
        get() = findViewById(R.id.avgFuel)

    private val rapidSpeedUpCount: TextView
        get() = findViewById(R.id.rapidSpeedUpCount)

    private val brakeAbruptlyCount: TextView
        get() = findViewById(R.id.brakeAbruptlyCount)

    private val speedingCount: TextView
        get() = findViewById(R.id.speedingCount)

    private val tiredlyDriving: TextView
        get() = findViewById(R.id.tiredlyDriving)

    private val parkingThrottleCount: TextView
        get() = findViewById(R.id.parkingThrottleCount)

    private val car_start: ImageView
        get() = findViewById(R.id.car_start)

    override fun getLayoutId() = R.layout.activity_journey_detail_layout

    private val headerView: CommonLightHeaderView
        get() = findViewById(R.id.headerView)

    private val journeyMapCard: SquareRoundRelativeLayout
        get() = findViewById(R.id.journeyMapCard)
}
