/*
 * Produces device identifiers and keeps them in PrefUtils. getDeviceId returns the stored
 * DEVICE_ID when there is one. Otherwise it uses ANDROID_ID, or a random UUID when that is empty,
 * and stores the result so later calls repeat it. The no-argument form uses the application
 * context and appends APP_TYPE. getDeviceInfo rebuilds a semicolon-joined string on each call and
 * stores it under DEVICE_INFO.
 */
package com.nx.kv.commonutils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.android.icore.ALog
import com.nx.kv.baselibrary.BaseApplication
import java.util.UUID

object DeviceInfoUtil {

    private const val APP_TYPE = "TSP"

    fun getDeviceId (): String {
        val mContext = BaseApplication.getContext()
        return getDeviceId(mContext) + APP_TYPE
    }

    @SuppressLint("MissingPermission")
    fun getDeviceId(context: Context): String{
        //android deviceId
        var deviceId = PrefUtils.get("DEVICE_ID", "") as String
        // Once a value is stored, ANDROID_ID is not read again unless the preference is cleared.
        if(deviceId.isNotEmpty()){
            return deviceId
        }
        try {
            deviceId = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            ALog.e("get deviceId:$e")
        }

        // The UUID fallback is stored below, so it stays the same on later calls.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = UUID.randomUUID().toString()
        }
        PrefUtils.put("DEVICE_ID", deviceId)
        return deviceId
    }

    @SuppressLint("MissingPermission")
    fun getDeviceInfo(context: Context): String {
        var deviceInfo: String = PrefUtils.get("DEVICE_INFO", "") as String
        val sb = StringBuffer()
        try {
            val tm =
                context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // From API 26 the IMEI is read, and earlier versions use deviceId. Without phone-state
            // permission these calls throw SecurityException, which the catch handles.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!tm.imei.isNullOrEmpty()) {
                    sb.append(tm.imei)
                    sb.append(";")
                }
            } else {
                if (!tm.deviceId.isNullOrEmpty()) {
                    sb.append(tm.deviceId)
                    sb.append(";")
                }
            }
            if (!Settings.System.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                ).isNullOrEmpty()
            ) {
                sb.append(
                    Settings.System.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                )
                sb.append(";")
            }
            // The check and the append each call randomUUID, and a UUID string is never empty. So
            // a new UUID ends every successful result, and the value differs on each call, in the
            // form "imei;androidId;uuid;".
            if (UUID.randomUUID().toString().isNotEmpty()) {
                sb.append(UUID.randomUUID().toString())
                sb.append(";")
            }

            deviceInfo = sb.toString()
        } catch (e: java.lang.Exception) {
            ALog.e("get deviceInfo:$e")
        }

        // Stored under its own key, so the value kept by getDeviceId is left as it is.
        PrefUtils.put("DEVICE_INFO", deviceInfo)
        return deviceInfo
    }
}
