/*
 * Drives a small, non-interactive AMap preview that shows either the vehicle's reported position
 * or, when that is unknown, the phone's own location. The host fragment forwards lifecycle calls
 * to the map view and starts or stops the location client. Each fix is saved to PrefUtils and
 * moves the user marker, while bindVehicleLocation reads DataManager and places the car marker.
 * Coordinates of 0.0 mean "unknown", and that rule decides which of the two markers exists.
 * initMap must run first, because aMap and geocoderSearch stay null until it does.
 */
package com.nx.isuzu.fragment.main

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.nx.isuzu.R
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.MapMarkerDescriptorFactory
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.commonutils.PrefUtils

class CarLocationController(
    private val fragment: CarFragment,
    private val root: View,
    private val uiBinder: CarHomeUiBinder
) : AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private var aMap: AMap? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private var geocoderSearch: GeocodeSearch? = null

    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    private var vehicleLatitude = 0.0
    private var vehicleLongitude = 0.0
    /**
     * Becomes true once the camera has been centred on the vehicle or on the user; while it is
     * true, later fixes do not re-centre the map.
     */
    private var hasLocated = false

    private var vehicleMarker: Marker? = null
    private var currentLocationMarker: Marker? = null
    /**
     * Cached so the user-marker bitmap is built once and then reused for every position update.
     */
    private var currentLocationMarkerDescriptor: BitmapDescriptor? = null

    fun initMap(savedInstanceState: Bundle?) {
        // Privacy consent is declared before the map view is created and before any location or
        // geocode client is built.
        MapsInitializer.updatePrivacyShow(fragment.context, true, true)
        MapsInitializer.updatePrivacyAgree(fragment.context, true)

        // The map view is looked up again in every lifecycle method rather than kept in a field,
        // so each forwarded call reaches whatever view root holds at that moment.
        root.findViewById<TextureMapView>(R.id.car_map)?.onCreate(savedInstanceState)
        root.findViewById<FrameLayout>(R.id.map_preview)?.clipToOutline = true

        aMap = root.findViewById<TextureMapView>(R.id.car_map)?.map
        aMap?.apply {
            uiSettings?.isZoomControlsEnabled = false
            uiSettings?.isMyLocationButtonEnabled = false
            // With all gestures off, the map serves only as a static preview that the code
            // positions.
            uiSettings?.isAllGesturesEnabled = false
            isMyLocationEnabled = false
        }

        geocoderSearch = GeocodeSearch(fragment.activity)
        geocoderSearch?.setOnGeocodeSearchListener(this)

        // Places the car marker straight away from whatever DataManager already holds.
        bindVehicleLocation()
    }

    fun onResume() {
        root.findViewById<TextureMapView>(R.id.car_map)?.onResume()
    }

    fun onPause() {
        root.findViewById<TextureMapView>(R.id.car_map)?.onPause()
    }

    fun onSaveInstanceState(outState: Bundle) {
        root.findViewById<TextureMapView>(R.id.car_map)?.onSaveInstanceState(outState)
    }

    fun onDestroyView() {
        root.findViewById<TextureMapView>(R.id.car_map)?.onDestroy()
    }

    fun onDestroy() {
        locationClient?.onDestroy()
        locationClient = null
    }

    fun startLocation() {
        try {
            // The client and its options are built once and reused across start and stop calls;
            // onDestroy nulls the client, so a later start builds a fresh one.
            if (locationClient == null) {
                locationClient = AMapLocationClient(fragment.activity)
                locationOption = AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    // Requests a fix every 10,000 ms, i.e. every 10 seconds.
                    interval = 10_000
                }
                locationClient?.setLocationListener(this)
                locationClient?.setLocationOption(locationOption)
            }
            locationClient?.startLocation()
        } catch (e: Exception) {
            L.i("car start location error: ${e.message}")
        }
    }

    fun stopLocation() {
        locationClient?.stopLocation()
    }

    fun bindVehicleLocation() {
        val carRealTimeBean = DataManager.carRealTimeBean
        // A missing or unparsable string becomes 0.0; for example, gcLatitude "abc" gives 0.0 and
        // takes the fallback branch below.
        val latitude = carRealTimeBean?.gcLatitude?.toDoubleOrNull() ?: 0.0
        val longitude = carRealTimeBean?.gclongitude?.toDoubleOrNull() ?: 0.0
        vehicleLatitude = latitude
        vehicleLongitude = longitude

        // The position counts as unknown if either coordinate is exactly 0.0, e.g. (31.2, 0.0).
        if (latitude == 0.0 || longitude == 0.0) {
            vehicleMarker?.remove()
            vehicleMarker = null
            showCurrentLocationFallback()
            return
        }

        // Only one of the two markers is meant to show, so a known vehicle position removes the
        // user marker.
        currentLocationMarker?.remove()
        currentLocationMarker = null

        val latLng = LatLng(latitude, longitude)
        if (vehicleMarker == null) {
            vehicleMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_icon))
                    .anchor(0.5f, 0.5f)
            )
        } else {
            vehicleMarker?.position = latLng
        }

        // The vehicle view uses zoom 15, one step closer than the zoom 14 used for the user's own
        // location.
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        hasLocated = true

        val storedAddress = carRealTimeBean?.address
        // A non-empty stored address skips the reverse-geocode request.
        if (!storedAddress.isNullOrEmpty()) {
            return
        }

        requestVehicleAddress(latitude, longitude)
    }

    fun openVehicleNavigation() {
        // Navigation needs a known vehicle position as its destination.
        if (vehicleLatitude == 0.0 || vehicleLongitude == 0.0) {
            L.showShort("暂无车辆位置")
            return
        }

        fragment.activity?.let {
            MapAlertChooser.displayWindowCar(
                it,
                PrefUtils.get("currentLatitude", 0.0) as Double,
                PrefUtils.get("currentLongitude", 0.0) as Double,
                vehicleLatitude,
                vehicleLongitude,
                uiBinder.vehicleAddressText()
            )
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null && location.errorCode == 0) {
            currentLatitude = location.latitude
            currentLongitude = location.longitude
            // Saved so openVehicleNavigation can use the last fix as its origin.
            PrefUtils.put("currentLatitude", currentLatitude)
            PrefUtils.put("currentLongitude", currentLongitude)
            if (!location.city.isNullOrEmpty()) {
                PrefUtils.put("currentCity", location.city)
            }
            if (!location.province.isNullOrEmpty()) {
                PrefUtils.put("currentProvince", location.province)
            }

            updateCurrentLocationMarker()

            // The first good fix centres the camera only if the vehicle is unknown and nothing has
            // been centred yet; later fixes just move the marker.
            if (!hasLocated && vehicleLatitude == 0.0 && vehicleLongitude == 0.0) {
                hasLocated = true
                aMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(LatLng(currentLatitude, currentLongitude), 14f)
                )
            }
        } else {
            L.i("car location failed: ${location?.errorCode}")
        }
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, errorCode: Int) {
        // Any errorCode other than 1000 drops the result.
        if (errorCode != 1000) {
            return
        }

        val addressText = result?.regeocodeAddress?.formatAddress?.trim().orEmpty()
        // The "car" tag limits this to queries sent by requestVehicleAddress.
        if (addressText.isEmpty() || result?.regeocodeQuery?.poiType != "car") {
            return
        }

        // The vehicle position may have been cleared while the request was in flight; the late
        // address is then discarded.
        if (vehicleLatitude == 0.0 || vehicleLongitude == 0.0) {
            return
        }
        uiBinder.updateVehicleAddress(addressText)
        PrefUtils.put("carAddress", addressText)
    }

    override fun onGeocodeSearched(result: GeocodeResult?, errorCode: Int) = Unit

    private fun requestVehicleAddress(latitude: Double, longitude: Double) {
        // 20f is the search radius in metres, and "autonavi" names the coordinate system of the
        // point.
        val query = RegeocodeQuery(LatLonPoint(latitude, longitude), 20f, "autonavi")
        // Tags the query so the result can be recognised as the vehicle's address
        query.poiType = "car"
        geocoderSearch?.getFromLocationAsyn(query)
    }

    private fun showCurrentLocationFallback() {
        // With no phone fix either, hasLocated is reset so the next fix in onLocationChanged
        // centres the camera.
        if (currentLatitude == 0.0 || currentLongitude == 0.0) {
            hasLocated = false
            uiBinder.updateVehicleAddress("暂无车辆位置")
            return
        }

        updateCurrentLocationMarker()
        aMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(currentLatitude, currentLongitude), 14f)
        )
        hasLocated = true
        // The address line shows the no-position text even while the user's own location is on the
        // map.
        uiBinder.updateVehicleAddress("暂无车辆位置")
    }

    private fun updateCurrentLocationMarker() {
        // The user marker exists only when the phone fix is known and both vehicle coordinates are
        // 0.0; in every other case it is removed.
        if (
            currentLatitude == 0.0 ||
            currentLongitude == 0.0 ||
            vehicleLatitude != 0.0 ||
            vehicleLongitude != 0.0
        ) {
            currentLocationMarker?.remove()
            currentLocationMarker = null
            return
        }

        val latLng = LatLng(currentLatitude, currentLongitude)
        val markerDescriptor = currentLocationMarkerDescriptor
            ?: MapMarkerDescriptorFactory.createUserLocationMarkerDescriptor(root.context).also {
                currentLocationMarkerDescriptor = it
            }

        if (currentLocationMarker == null) {
            currentLocationMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1f)
                    .icon(markerDescriptor)
            )
        } else {
            currentLocationMarker?.position = latLng
        }
    }
}
