// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.bean;

import java.util.Locale;

/** A release the server offers, with how often it may be prompted. */
public class UpgradeStrategy {

    private final String versionName;
    private final long versionCode;
    private final int buildNo;
    private final String apkUrl;
    /** The server's texts; none in the stand-in, so the app shows its own. */
    private String title;
    private String newFeature;
    private ClientInfo clientInfo;
    /** 1: prompt at launch, 2: no launch prompt. */
    private int remindType = 1;
    /** How many times it may be prompted; 0: no limit. */
    private int popTimes;
    /** Least time between two prompts, in ms. */
    private long popInterval;

    public UpgradeStrategy(String versionName, long versionCode, int buildNo, String apkUrl) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.buildNo = buildNo;
        this.apkUrl = apkUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getNewFeature() {
        return newFeature;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public int getRemindType() {
        return remindType;
    }

    public int getPopTimes() {
        return popTimes;
    }

    public long getPopInterval() {
        return popInterval;
    }

    /**
     * Whether this release is later than the installed one: by version code when this strategy has
     * one, else by version name (numeric parts, left to right), then by build number.
     */
    public boolean isLaterThan(long currentVersionCode, int currentBuildNo, String currentVersionName) {
        if (versionCode > 0 && versionCode != currentVersionCode) return versionCode > currentVersionCode;
        int byName = compareVersionNames(versionName, currentVersionName);
        if (byName != 0) return byName > 0;
        return buildNo > currentBuildNo;
    }

    static int compareVersionNames(String a, String b) {
        String[] left = (a == null ? "" : a).split("[^0-9]+");
        String[] right = (b == null ? "" : b).split("[^0-9]+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long r = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (l != r) return l > r ? 1 : -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "UpgradeStrategy{%s (%d) build %d, remindType %d}",
                versionName, versionCode, buildNo, remindType);
    }
}
