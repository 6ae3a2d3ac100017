// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (servers not reachable
// here): receives the positions an AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
