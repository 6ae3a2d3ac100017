// Stand-in for com.amap.api.maps.model.CameraPosition of the AMap map SDK (native renderer, cannot run here):
// where the map camera looks (target) and how close (zoom level, 3 to 20), as AMap.getCameraPosition gives it.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition(" + target + ", zoom " + zoom + ")";
    }
}
