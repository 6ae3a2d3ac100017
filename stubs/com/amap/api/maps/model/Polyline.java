// Stand-in for com.amap.api.maps.model.Polyline of the AMap map SDK (native renderer, cannot run here): a
// line that AMap.addPolyline put on the map, kept as state (its points).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
