// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.bean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A strategy's texts per language ("zh-CN", "zh", "en" ...). */
public class ClientInfo {

    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, String> descriptions = new HashMap<>();

    public ClientInfo(Map<String, String> titles, Map<String, String> descriptions) {
        if (titles != null) this.titles.putAll(titles);
        if (descriptions != null) this.descriptions.putAll(descriptions);
    }

    public String getTitleByLocale(Locale locale) {
        return lookup(titles, locale);
    }

    public String getDescriptionByLocale(Locale locale) {
        return lookup(descriptions, locale);
    }

    private static String lookup(Map<String, String> texts, Locale locale) {
        String text = texts.get(locale.toLanguageTag());
        return text != null ? text : texts.get(locale.getLanguage());
    }
}
