// Stand-in for com.amap.api.maps.CameraUpdate of the AMap map SDK (native renderer, cannot run here): a camera
// change made by CameraUpdateFactory and applied by AMap.moveCamera/animateCamera. A null target or a NaN zoom
// keeps the current one; bounds (with paddings in pixels) are fitted into the map view.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int paddingLeft;
    final int paddingRight;
    final int paddingTop;
    final int paddingBottom;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
    }
}
