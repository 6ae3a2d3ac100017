// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the AMap search SDK (servers not reachable
// here): the address of a point (that of the nearest place in the local data: province, city, district,
// street) and the places within the query's radius, nearest first.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final List<PoiItem> pois;

    RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
        this.formatAddress = formatAddress;
        this.pois = pois;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
