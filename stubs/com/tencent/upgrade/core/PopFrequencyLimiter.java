// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
// Counts the prompts of each release (SharedPreferences "stub_upgrade_pop") against the strategy's
// limits: at most popTimes prompts (0: no limit), popInterval ms apart.
package com.tencent.upgrade.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.upgrade.bean.UpgradeStrategy;

public final class PopFrequencyLimiter {

    private static final PopFrequencyLimiter INSTANCE = new PopFrequencyLimiter();

    /** The release last checked, which onNotifyPopDialog() counts. */
    private String currentKey;

    private PopFrequencyLimiter() {
    }

    public static PopFrequencyLimiter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean checkNeedPopDialog(UpgradeStrategy strategy) {
        if (strategy == null) return false;
        currentKey = strategy.getVersionName();
        SharedPreferences prefs = prefs();
        if (prefs == null) return true;
        int times = prefs.getInt(currentKey + ".times", 0);
        long last = prefs.getLong(currentKey + ".last", 0);
        if (strategy.getPopTimes() > 0 && times >= strategy.getPopTimes()) return false;
        return last == 0 || System.currentTimeMillis() - last >= strategy.getPopInterval();
    }

    public synchronized void onNotifyPopDialog() {
        SharedPreferences prefs = prefs();
        if (prefs == null || currentKey == null) return;
        prefs.edit()
                .putInt(currentKey + ".times", prefs.getInt(currentKey + ".times", 0) + 1)
                .putLong(currentKey + ".last", System.currentTimeMillis())
                .apply();
    }

    private static SharedPreferences prefs() {
        Context context = UpgradeManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("stub_upgrade_pop", Context.MODE_PRIVATE);
    }
}
