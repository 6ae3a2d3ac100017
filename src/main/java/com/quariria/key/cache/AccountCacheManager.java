/*
 * Holds the account and authorization in one process-wide object that is mirrored to a private
 * preferences file. The setters change memory only. load, or getAccount, which calls it, fills the
 * fields from the file once. onSave writes every field back to the file, and clear wipes both
 * memory and the file. Each string field starts as an empty string and authorizationTime starts at
 * 0, so an account that was never loaded reads as empty values rather than null.
 */
package com.quariria.key.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in account and the key server's authorization, kept in the SDK's preferences. */
public final class AccountCacheManager {
    private static final String PREFS = "quariria_key_account";
    private static final AccountCacheManager instance = new AccountCacheManager();

    private String userId = "";
    private String companyId = "";
    private String baseUrl = "";
    private String mobile = "";
    private String appToken = "";
    private String appId = "";
    private String deviceId = "";
    private String session = "";
    private String authorization = "";
    private long authorizationTime;
    /**
     * Set by the first load that has a context, and by clear. Once it is true, load no longer
     * touches the preferences file.
     */
    private boolean loaded;

    public static AccountCacheManager getInstance() {
        return instance;
    }

    /** Reads the saved account once; later calls keep the values in memory. */
    public synchronized AccountCacheManager load(Context context) {
        // A call with a null context reads nothing and leaves loaded false, so a later call with a
        // context still reads the file.
        if (!loaded && context != null) {
            SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Each in-memory value is used as the default for its key, so only keys present in the
            // file override memory. For example, if setUserId("a") ran before the first load, a
            // file holding userId "b" yields "b", while a file without that key keeps "a".
            userId = p.getString("userId", userId);
            companyId = p.getString("companyId", companyId);
            baseUrl = p.getString("baseUrl", baseUrl);
            mobile = p.getString("mobile", mobile);
            appToken = p.getString("appToken", appToken);
            appId = p.getString("appId", appId);
            deviceId = p.getString("deviceId", deviceId);
            session = p.getString("session", session);
            authorization = p.getString("authorization", authorization);
            authorizationTime = p.getLong("authorizationTime", authorizationTime);
            loaded = true;
        }
        return this;
    }

    /** The account saved for this app. */
    public AccountCacheManager getAccount(Context context) {
        return load(context);
    }

    public synchronized void onSave(Context context) {
        // Writes every field, empty ones included. apply changes the in-memory preferences at once
        // and writes to disk in the background. The context must be non-null, since the call is
        // made on it directly.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("companyId", companyId).putString("baseUrl", baseUrl)
                .putString("mobile", mobile).putString("appToken", appToken).putString("appId", appId)
                .putString("deviceId", deviceId).putString("session", session)
                .putString("authorization", authorization).putLong("authorizationTime", authorizationTime)
                .apply();
    }

    /** Forgets the account and its authorization (logout). */
    public synchronized void clear(Context context) {
        // The chained assignment sets all nine strings to the same empty string in one statement.
        userId = companyId = baseUrl = mobile = appToken = appId = deviceId = session = authorization = "";
        authorizationTime = 0L;
        // Marking the account as loaded keeps a later load from reading the file back. The cleared
        // values in memory are what stand.
        loaded = true;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public String getUserId() { return userId; }
    public AccountCacheManager setUserId(String v) { userId = v; return this; }
    public String getCompanyId() { return companyId; }
    public AccountCacheManager setCompanyId(String v) { companyId = v; return this; }
    public String getBaseUrl() { return baseUrl; }
    public AccountCacheManager setBaseUrl(String v) { baseUrl = v; return this; }
    public String getMobile() { return mobile; }
    /**
     * Returns the same field as getMobile.
     */
    public String getPhone() { return mobile; }
    public AccountCacheManager setMobile(String v) { mobile = v; return this; }
    public String getAppToken() { return appToken; }
    public AccountCacheManager setAppToken(String v) { appToken = v; return this; }
    public String getAppId() { return appId; }
    public AccountCacheManager setAppId(String v) { appId = v; return this; }
    public String getDeviceId() { return deviceId; }
    public AccountCacheManager setDeviceId(String v) { deviceId = v; return this; }
    public String getSession() { return session; }
    public AccountCacheManager setSession(String v) { session = v; return this; }
    public String getAuthorization() { return authorization; }
    public AccountCacheManager setAuthorization(String v) { authorization = v; return this; }
    public long getAuthorizationTime() { return authorizationTime; }
    public AccountCacheManager setAuthorizationTime(long v) { authorizationTime = v; return this; }

    /** The token the key server issued at init; requests carry it. */
    public String getAuthToken() {
        return authorization;
    }
}
