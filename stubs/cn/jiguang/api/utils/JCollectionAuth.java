// Stand-in for JCore (cn.jiguang.sdk:jcore, not served): the members the app calls. Until the app
// allows collection, the push stand-in (cn.jpush.android.api.JPushInterface) does not register.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private static volatile boolean auth;

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean allowed) {
        auth = allowed;
    }

    /** Read by the push stand-in. */
    public static boolean isAuth() {
        return auth;
    }
}
