// Stand-in for com.amap.api.services.poisearch.PoiResult of the AMap search SDK (servers not reachable here):
// one page of a POI search, the query it answers (the same instance), the number of pages, and the other
// cities with matches when the query's own city has none.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;
    private final int pageCount;
    private final List<SuggestionCity> suggestionCities;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount, List<SuggestionCity> suggestionCities) {
        this.query = query;
        this.pois = pois;
        this.pageCount = pageCount;
        this.suggestionCities = suggestionCities;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<SuggestionCity> getSearchSuggestionCitys() {
        return suggestionCities;
    }
}
