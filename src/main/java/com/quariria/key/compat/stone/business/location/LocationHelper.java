/*
 * Obtains one device location and passes its coordinates to AnalyticsOps as longitude and latitude
 * strings. requestLocation first requires both fine and coarse location permission. It then tries
 * the last known fix from the best enabled provider, then from any enabled provider, and only if
 * none exists registers for GPS and network updates. The listener unregisters itself on its first
 * live fix and hands that fix to handleLocation, the one place where coordinates are stored.
 */
package com.quariria.key.compat.stone.business.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.quariria.ares.AnalyticsOps;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * A single eager instance is shared through getInstance; the LocationManager is fetched on the
 * first request that passes the permission check and is reused once non-null.
 */
public class LocationHelper {
    public static final class LocationCallback {
    }

    private static LocationHelper instance = new LocationHelper();
    private Handler handler = new Handler();
    private LocationCallback callback;
    private LocationManager locationManager;
    private LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d(LocationHelper.class, "onStatusChanged:" + provider);
        }

        public void onProviderEnabled(String provider) {
            LogUtils.d(LocationHelper.class, "onProviderEnabled\uff1a" + provider);
        }

        public void onProviderDisabled(String provider) {
        }

        // Unregistering first stops both the GPS and network registrations after whichever
        // provider delivers first.
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            handleLocation(location);
        }
    };

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    public final void requestLocation(@NonNull Context context, LocationCallback locationCallback) {
        boolean hasPermission = false;
        // A null argument is replaced by a new empty LocationCallback, so callback is non-null
        // after this point.
        if (locationCallback != null) {
            callback = locationCallback;
        } else {
            callback = new LocationCallback();
        }
        // Both fine and coarse permission must be granted; if either is missing, the method
        // returns before touching LocationManager.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }
        if (!hasPermission) {
            LocationCallback currentCallback = callback;
            new QuaririaException("\u6ca1\u6709\u5b9a\u4f4d\u6743\u9650");
            return;
        }
        if (locationManager == null) {
            // "location" is the value of Context.LOCATION_SERVICE.
            locationManager = (LocationManager) context.getSystemService("location");
        }
        if (locationManager == null) {
            LocationCallback currentCallback = callback;
            new QuaririaException("\u4e0d\u652f\u6301\u5b9a\u4f4d");
            return;
        }
        Criteria criteria = new Criteria();
        // Accuracy 1 and power 1 are Criteria.ACCURACY_FINE and Criteria.POWER_LOW, and passing
        // true limits the choice to enabled providers.
        criteria.setAccuracy(1);
        criteria.setBearingRequired(true);
        criteria.setPowerRequirement(1);
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location lastKnownLocation =
                !TextUtils.isEmpty(bestProvider) ? locationManager.getLastKnownLocation(
                        bestProvider) : null;
        if (lastKnownLocation != null) {
            handleLocation(lastKnownLocation);
            return;
        }
        // Fallback: the first enabled provider with a cached fix wins, in the order getProviders
        // returns them.
        for (String provider : locationManager.getProviders(true)) {
            lastKnownLocation = locationManager.getLastKnownLocation(provider);
            if (lastKnownLocation != null) {
                break;
            }
        }
        if (lastKnownLocation != null) {
            handleLocation(lastKnownLocation);
            return;
        }
        LogUtils.d(LocationHelper.class, "start location...");
        // Each available provider is asked for updates with a minimum interval of 60000 ms and a
        // minimum distance of 1 metre, delivered on the calling thread's Looper; if neither
        // provider exists, nothing is requested.
        if (locationManager.getAllProviders().contains("gps")) {
            locationManager.requestLocationUpdates("gps", 60000, 1.0f, locationListener,
                    Looper.myLooper());
        }
        if (locationManager.getAllProviders().contains("network")) {
            locationManager.requestLocationUpdates("network", 60000, 1.0f, locationListener,
                    Looper.myLooper());
        }
    }

    private void handleLocation(Location location) {
        LogUtils.i(LocationHelper.class,
                "\u83b7\u53d6\u5b9a\u4f4d\u4fe1\u606f" + (location == null ?
                        "\u5b9a\u4f4d\u6570\u636e\u4e3a\u7a7a" : location.toString()));
        // A null location is logged and stops here without touching AnalyticsOps.
        if (location == null) {
            LocationCallback currentCallback = callback;
            new QuaririaException("\u5b9a\u4f4d\u4fe1\u606f\u4e3a\u7a7a");
            return;
        }
        LocationCallback currentCallback = callback;
        new QuaririaException();
        // Coordinates are stored through String.valueOf of the doubles, so a longitude of 116.4
        // becomes "116.4".
        AnalyticsOps.setLng(String.valueOf(location.getLongitude()));
        AnalyticsOps.setLat(String.valueOf(location.getLatitude()));
    }
}
