// Stand-in for com.amap.api.maps.model.Circle of the AMap map SDK (native renderer, cannot run here): a
// circle that AMap.addCircle put on the map, kept as state (centre, radius in metres).
package com.amap.api.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;

    /** Made by AMap.addCircle. */
    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
