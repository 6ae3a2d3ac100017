package com.nx.isuzu.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.nx.isuzu.activity.AppointDetailActivity
import com.nx.isuzu.activity.AppointHistoryActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.InfoCenterActivity
import com.nx.isuzu.activity.MaintenanceBookActivity
import com.nx.isuzu.activity.VehicleCheckActivity
import com.nx.isuzu.activity.VehicleOtaActivity
import com.nx.kv.baselibrary.log.L
import org.json.JSONObject

/**
 * Receives what the push service delivers: a message or notification becomes a PushModel that is
 * posted on RxBus, under "push" when it names a business action and under "jpush" when it carries
 * a vehicle event. A tapped notification opens the page its action or event names, with pushFlag
 * "1" so that page returns to the main screen; anything else opens the app from its launcher.
 */
class JPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
        when (intent.action) {
            JPushInterface.ACTION_MESSAGE_RECEIVED -> post(
                buildModel(intent.getStringExtra(JPushInterface.EXTRA_TITLE), intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), extras)
            )
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> post(
                buildModel(intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE), intent.getStringExtra(JPushInterface.EXTRA_ALERT), extras)
            )
            JPushInterface.ACTION_NOTIFICATION_OPENED -> open(
                context,
                buildModel(intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE), intent.getStringExtra(JPushInterface.EXTRA_ALERT), extras),
                extras
            )
        }
    }

    private fun buildModel(title: String?, content: String?, extras: String?): PushModel {
        // Extras that are missing or not JSON leave only the title and text.
        val model = try {
            Gson().fromJson(extras, PushModel::class.java)
        } catch (e: Exception) {
            L.i("push extras unreadable:$extras")
            null
        } ?: PushModel()
        return model.copy(title = title ?: model.title, content = content ?: model.content)
    }

    private fun post(model: PushModel) {
        if (!model.action.isNullOrEmpty()) {
            RxBus.getDefault().post(model, "push")
        }
        if (!model.eventMessageType.isNullOrEmpty()) {
            RxBus.getDefault().post(model, "jpush")
        }
    }

    private fun open(context: Context, model: PushModel, extras: String?) {
        val target = when (model.eventMessageType) {
            "5" -> VehicleOtaActivity::class.java
            "6" -> VehicleCheckActivity::class.java
            else -> when (model.action) {
                "vehicleManage" -> CarManagerActivity::class.java
                "maintenanceHistory" -> AppointHistoryActivity::class.java
                "maintenanceDetail" -> AppointDetailActivity::class.java
                "maintenanceMaunal" -> MaintenanceBookActivity::class.java
                "messageCenter" -> InfoCenterActivity::class.java
                else -> null
            }
        }
        val page = if (target == null) {
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        } else {
            Intent(context, target).putExtra("pushFlag", "1").apply {
                when (target) {
                    AppointDetailActivity::class.java ->
                        putExtra("maintainId", extras?.let { JSONObject(it).optString("maintainId") })
                    InfoCenterActivity::class.java ->
                        model.messageType?.toIntOrNull()?.let { putExtra(InfoCenterActivity.EXTRA_MESSAGE_TYPE, it) }
                }
            }
        }
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(page)
    }
}
