// Stand-in for JPush (cn.jiguang.sdk:jpush, not served): the members the app calls. After init() and
// once JCollectionAuth allows collection, the device is registered: it gets a random registration id,
// kept in the app's SharedPreferences ("stub_jpush") across starts. JPushDelivery delivers what is
// sent to that id to the app's receivers; clearAllNotifications() removes the notifications it posted.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public final class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String PREFS = "stub_jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static volatile Context appContext;
    private static volatile boolean debug;
    static final Set<Integer> POSTED_NOTIFICATIONS = new CopyOnWriteArraySet<>();

    private JPushInterface() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (debug) Log.d("JPush", "init, registration id '" + getRegistrationID(context) + "'");
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    /** "" until init() ran and collection is allowed. */
    public static String getRegistrationID(Context context) {
        if (appContext == null || !JCollectionAuth.isAuth()) return "";
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (JPushInterface.class) {
            String id = prefs.getString(KEY_REGISTRATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
                prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
            }
            return id;
        }
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : POSTED_NOTIFICATIONS) {
            if (manager != null) manager.cancel(id);
            POSTED_NOTIFICATIONS.remove(id);
        }
    }

    static Context appContext() {
        return appContext;
    }
}
