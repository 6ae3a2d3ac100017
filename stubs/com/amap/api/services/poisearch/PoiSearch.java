// Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK (it searches on AMap's servers,
// which cannot be reached here). It searches the places of the local data file (see StubPoiData):
// - by keyword (name or address, or a type word such as 加油站/充电站/停车场/经销商) and category;
// - with a SearchBound: the places within its radius of its centre, whatever the city, nearest first;
// - else in the query's city ("" = everywhere), nearest to the query's location first when it has one;
//   when the city has none, the result names the other cities that have matches;
// - one page (pageNum from 1, pageSize) of the matches, with the page count.
// searchPOIAsyn posts the result to the main looper, as the SDK calls back on the main thread; a query
// without keyword and category gets CODE_AMAP_CLIENT_INVALID_PARAMETER and no result.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPoiData;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        OnPoiSearchListener target = listener;
        PoiResult result = search();
        int code = result == null ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onPoiSearched(result, code);
        });
    }

    private PoiResult search() {
        if (query == null || isBlank(query.getQueryString()) && isBlank(query.getCategory())) return null;
        LatLonPoint center = bound != null ? bound.getCenter() : query.getLocation();
        List<StubPoiData.Place> matches = new ArrayList<>();
        Map<String, Integer> otherCities = new LinkedHashMap<>();
        for (StubPoiData.Place place : StubPoiData.all()) {
            if (!place.matchesKeyword(query.getQueryString()) || !place.matchesCategory(query.getCategory())) continue;
            if (bound != null) {
                if (place.distanceTo(center.getLatitude(), center.getLongitude()) <= bound.getRange()) matches.add(place);
            } else if (place.inCity(query.getCity())) {
                matches.add(place);
            } else {
                otherCities.merge(place.city, 1, Integer::sum);
            }
        }
        if (center != null) StubPoiData.sortByDistance(matches, center.getLatitude(), center.getLongitude());
        int pageSize = Math.max(1, query.getPageSize());
        int from = (Math.max(1, query.getPageNum()) - 1) * pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < Math.min(matches.size(), from + pageSize); i++) page.add(matches.get(i).toPoiItem());
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (matches.isEmpty()) {
            for (Map.Entry<String, Integer> city : otherCities.entrySet()) {
                suggestions.add(new SuggestionCity(city.getKey(), city.getValue()));
            }
        }
        return new PoiResult(query, page, (matches.size() + pageSize - 1) / pageSize, suggestions);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private LatLonPoint location;

        /** keyword, category ("" for any), city ("" for everywhere). */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /** The point results are sorted by distance from. */
        public LatLonPoint getLocation() {
            return location;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        /** A circle of radius range metres around center. */
        public SearchBound(LatLonPoint center, int range) {
            this.center = center;
            this.range = range;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }
}
