// Stand-in for com.amap.api.maps.Projection of the AMap map SDK (native renderer, cannot run here): where a
// point shows in the map view for the current camera (Web Mercator, 256-pixel tiles).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        return map.toScreenLocation(point);
    }
}
