// Stand-in for com.amap.api.services.core.SuggestionCity of the AMap search SDK (servers not reachable here):
// another city where a search that found nothing in its own city has matches, with their number.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;
    private final int suggestionNum;

    public SuggestionCity(String cityName, int suggestionNum) {
        this.cityName = cityName;
        this.suggestionNum = suggestionNum;
    }

    public String getCityName() {
        return cityName;
    }

    public int getSuggestionNum() {
        return suggestionNum;
    }
}
