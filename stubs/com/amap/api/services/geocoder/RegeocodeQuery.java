// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of the AMap search SDK (servers not reachable
// here): a reverse geocode of a point, with the radius (metres) in which places are listed (coordinates are
// always AMap's). The poiType travels with the query and comes back on the result.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private String poiType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }
}
