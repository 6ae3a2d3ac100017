package com.nx.kv.projectstructureutils.base.net;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The app's settings for the HTTP clients XApi builds; registered with XApi.registerProvider.
 */
public interface NetProvider {
    Interceptor[] configInterceptors();

    void configHttps(OkHttpClient.Builder builder);

    CookieJar configCookie();

    RequestHandler configHandler();

    /** 0 or less keeps the default. */
    long configConnectTimeoutMills();

    /** 0 or less keeps the default. */
    long configReadTimeoutMills();

    boolean configLogEnable();

    /** true when the error is fully handled and the subscriber's onFail is not called. */
    boolean handleError(NetError error);

    boolean dispatchProgressEnable();
}
