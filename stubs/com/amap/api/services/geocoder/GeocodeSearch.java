// Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK (it asks AMap's servers,
// which cannot be reached here). Reverse geocoding answers from the local place data (see StubPoiData): the
// address is the nearest place's province, city, district and street; outside the data's coverage it is
// empty. The places within the query's radius are listed nearest first. getFromLocationAsyn posts the result
// (code 1000) to the main looper, as the SDK calls back on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPoiData;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** Coordinates in AMap's own system (GCJ-02). */
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        OnGeocodeSearchListener target = listener;
        LatLonPoint point = query.getPoint();
        StubPoiData.Place nearest = StubPoiData.nearest(point.getLatitude(), point.getLongitude());
        List<PoiItem> pois = new ArrayList<>();
        for (StubPoiData.Place place : StubPoiData.within(point.getLatitude(), point.getLongitude(), query.getRadius())) {
            pois.add(place.toPoiItem());
        }
        RegeocodeResult result = new RegeocodeResult(query,
                new RegeocodeAddress(nearest == null ? "" : nearest.formatAddress(), pois));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
