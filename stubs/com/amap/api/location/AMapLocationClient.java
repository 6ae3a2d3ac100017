// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK (it locates through AMap's
// servers and the phone's radios, which cannot be had here). It reports the position set by the Java system
// property
//   stub.location=<latitude>,<longitude>     (degrees, GCJ-02 as AMap reports; default 29.5630,106.5516,
//                                             Shangqingsi in Chongqing's Yuzhong district)
// read at each report. The province and city come from the nearest place of the POI data file of the search
// stand-in (within its coverage, else empty). startLocation posts the first report to the main looper, as the
// real client calls back on the main thread; unless the option asks for one location only, a report follows
// every interval until stopLocation or onDestroy. A value that is not "lat,lon" gives errorCode 13 (failure).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPoiData;

public class AMapLocationClient {
    public static final String LOCATION_PROPERTY = "stub.location";
    public static final String DEFAULT_LOCATION = "29.5630,106.5516";
    private static final int ERROR_CODE_FAILURE = 13;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable report = this::report;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (!started) return;
        if (option.isOnceLocation() || option.isOnceLocationLatest()) {
            started = false;
        } else {
            handler.postDelayed(report, Math.max(1000, option.getInterval()));
        }
        if (listener != null) listener.onLocationChanged(locate());
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
        String[] parts = value.split(",");
        try {
            if (parts.length != 2) throw new NumberFormatException(value);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            location.setErrorCode(ERROR_CODE_FAILURE);
            location.setErrorInfo(LOCATION_PROPERTY + " is not \"latitude,longitude\": " + value);
            return location;
        }
        StubPoiData.Place place = StubPoiData.nearest(location.getLatitude(), location.getLongitude());
        if (place != null) {
            location.setProvince(place.province);
            location.setCity(place.city);
        }
        return location;
    }
}
