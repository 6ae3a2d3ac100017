package com.quariria.key.business.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.quariria.key.cache.ContextCache;

/**
 * What the phone knows of a vehicle's key without the network: whether it is activated, and for how many days
 * (the SDK's offline usage time) from when the key server last confirmed it the key may be used offline.
 */
public final class OfflineUsageCache {
    private static final String PREFS = "quariria_offline_usage";
    private static final long DAY = 24L * 3600 * 1000;

    private final String vin;
    private int usageTime = -1;
    private Boolean activated;

    private OfflineUsageCache(String vin) {
        this.vin = vin == null ? "" : vin;
    }

    public static OfflineUsageCache forVin(String vin) {
        return new OfflineUsageCache(vin);
    }

    /** Days the key may be used offline from now. */
    public OfflineUsageCache setUsageTime(int days) {
        this.usageTime = days;
        return this;
    }

    public static OfflineUsageCache of(String vin) {
        return forVin(vin);
    }

    public OfflineUsageCache setUsageTimes(int days) {
        return setUsageTime(days);
    }

    /** Days of offline use left, 0 once the offline usage time has run out. */
    public int getUsageTimes() {
        SharedPreferences p = prefs();
        long left = p == null ? 0 : p.getLong(vin + ".until", 0L) - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    public OfflineUsageCache setActivated(boolean activated) {
        this.activated = activated;
        return this;
    }

    public void save() {
        SharedPreferences p = prefs();
        if (p == null) {
            return;
        }
        SharedPreferences.Editor editor = p.edit();
        if (usageTime >= 0) {
            editor.putLong(vin + ".until", System.currentTimeMillis() + usageTime * DAY);
        }
        if (activated != null) {
            editor.putBoolean(vin + ".activated", activated);
        }
        editor.apply();
    }

    public boolean isActivated() {
        SharedPreferences p = prefs();
        return p != null && p.getBoolean(vin + ".activated", false);
    }

    /** Whether the offline usage time has not run out yet. */
    public boolean isUsable() {
        SharedPreferences p = prefs();
        return p != null && System.currentTimeMillis() < p.getLong(vin + ".until", 0L);
    }

    private static SharedPreferences prefs() {
        Context context = ContextCache.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
