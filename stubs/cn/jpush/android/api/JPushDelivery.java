// Part of the JPush stand-in (not a JPush API): the push server's side. What is sent to this device's
// registration id is broadcast, as JPush does, to the app's receivers (those declared in the manifest
// with an intent filter for the action): a custom message with ACTION_MESSAGE_RECEIVED (EXTRA_TITLE,
// EXTRA_MESSAGE, EXTRA_EXTRA = the extras JSON), a notification is posted and announced with
// ACTION_NOTIFICATION_RECEIVED (EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT, EXTRA_EXTRA, EXTRA_NOTIFICATION_ID); tapping
// the notification broadcasts the same extras with ACTION_NOTIFICATION_OPENED.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public final class JPushDelivery {

    private static final String CHANNEL_ID = "jpush";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private JPushDelivery() {
    }

    /** Returns false, delivering nothing, when [registrationId] is not this device's. */
    public static boolean sendMessage(String registrationId, String title, String message, String extrasJson) {
        Context context = registeredContext(registrationId);
        if (context == null) return false;
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, String.valueOf(NEXT_ID.getAndIncrement()))
                .putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
        return true;
    }

    /** Returns false, delivering nothing, when [registrationId] is not this device's. */
    public static boolean sendNotification(String registrationId, String title, String alert, String extrasJson) {
        Context context = registeredContext(registrationId);
        if (context == null) return false;
        int id = NEXT_ID.getAndIncrement();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, String.valueOf(id))
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extrasJson);
        Intent opened = new Intent(intent).setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(alert).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
        JPushInterface.POSTED_NOTIFICATIONS.add(id);
        context.sendBroadcast(intent);
        return true;
    }

    private static Context registeredContext(String registrationId) {
        Context context = JPushInterface.appContext();
        if (context == null || registrationId == null || registrationId.isEmpty()) return null;
        return registrationId.equals(JPushInterface.getRegistrationID(context)) ? context : null;
    }
}
