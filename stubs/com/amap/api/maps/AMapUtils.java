// Stand-in for com.amap.api.maps.AMapUtils of the AMap map SDK (native renderer, cannot run here): the
// straight-line (great-circle) distance between two points, in metres, on a sphere of radius 6371 km.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    private static final double EARTH_RADIUS_METERS = 6_371_000.0;

    private AMapUtils() {
    }

    public static float calculateLineDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(end.longitude - start.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return (float) (2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }
}
