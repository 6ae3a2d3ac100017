/*
 * Wraps Android runtime permission checks and requests for camera, gallery and storage, location,
 * contacts, calendar, Bluetooth and phone state, and reports each outcome through a callback. The
 * plain request methods pass the single Boolean that RxPermissions emits to a nullable callback.
 * The Unify methods first check whether access is already held. If it is not, they show an
 * explanation dialog through showExplainAt and call a request method, whose callback dismisses
 * that dialog before choosing okListener or cancelListener. currentExplainDialog is the shared
 * state and holds only the most recently shown dialog, while savePermissionState and
 * willGrantSomePermissions share a location-denial count kept under K_PERMISSIONS through
 * PrefUtils.
 */
package com.nx.isuzu.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

import com.nx.isuzu.R
import com.nx.kv.cc.permission.PermissionExplainDialog
import com.nx.kv.commonutils.PrefUtils
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionHelper {

    /**
     * These three are requested or checked only when requiresBleRuntimePermissions is true,
     * meaning both the device and the app's target SDK are at API 31 or above.
     */
    private const val BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN"
    private const val BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE"
    private const val BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT"

    /**
     * Request code handed to startActivityForResult when the all-files-access settings screen is
     * opened.
     */
    private const val STORAGE_REQUEST_CODE = 0x1001
    /**
     * Used only on API 33 and above: requestAlbum requests it together with video, and the gallery
     * checks test images alone.
     */
    private const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    private const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"

    /**
     * This object-level field outlives any single activity. showExplainAt sets it, and each Unify
     * request callback dismisses the dialog and resets the field to null.
     */
    @SuppressLint("StaticFieldLeak")
    private var currentExplainDialog: PermissionExplainDialog? = null

    /**
     * Returns true only when checkSelfPermission reports PERMISSION_GRANTED, so any other result
     * yields false.
     */
    fun isGranted(permission: String, context: Context): Boolean {
        val isGranted =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        return isGranted
    }

    /**
     * Returns true only when location is not fully granted and a positive count was saved earlier.
     * Example: savePermissionState stored 2 while both were denied, and now fine is granted but
     * coarse is not, so the result is true. If both are granted and the stored count is 1, the
     * count is overwritten with 0 and the result is false.
     */
    fun willGrantSomePermissions(context: Context): Boolean {
        // 定位权限未授予且之前记录过未授予的权限时返回 true
        val mask = 0
        val permissions = PrefUtils.get("K_PERMISSIONS", mask)

        val locationNotGranted = !isGranted(Manifest.permission.ACCESS_FINE_LOCATION, context)
                || !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION, context)

        // 定位权限已授予且有记录，则重置一下
        if (!locationNotGranted && permissions > 0) {
            // Writing 0 back makes later calls return false until savePermissionState records a
            // new count.
            PrefUtils.put("K_PERMISSIONS", mask)
        }

        return locationNotGranted && permissions > 0
    }

    /**
     * 记录当前未授予的定位权限数量
     */
    fun savePermissionState(context: Context) {
        // The count ranges from 0 to 2, one for each of coarse and fine location that is not
        // granted, so a 0 overwrites any earlier record.
        var count = 0
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).forEach {
            if (!isGranted(it, context)) {
                count++
            }
        }

        PrefUtils.put("K_PERMISSIONS", count)
    }

    /**
     * 申请相册权限(android 13及以上申请媒体权限，之前申请文件IO权限)
     */
    fun requestAlbum(activity: FragmentActivity, callback: ((Boolean) -> Unit)?) {
        // RxPermissions emits one Boolean that is true only if every requested permission is
        // granted. So on API 33 and above both images and video must be allowed, and below that
        // both storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions(activity)
                .request(
                    READ_MEDIA_IMAGES,
                    READ_MEDIA_VIDEO
                )
                .subscribe { callback?.invoke(it) }
        } else {
            RxPermissions(activity )
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe { callback?.invoke(it) }
        }
    }

    /**
     * 申请文件IO权限(android 11)
     */
    fun requestFilePermissionAndroid11(
        activity: FragmentActivity,
        callback: ((Boolean) -> Unit)?
    ) {
        // Below API 30 the legacy read/write storage pair is requested instead. On API 30 and
        // above the callback runs synchronously, before this method returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                val intent =
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                val uri: Uri = Uri.parse("package:" + activity.getPackageName())
                intent.setData(uri)
                // The settings screen is opened with STORAGE_REQUEST_CODE (0x1001); access is not
                // held yet, so the callback gets false now.
                activity.startActivityForResult(
                    intent,
                    STORAGE_REQUEST_CODE
                )
                callback?.invoke(false)
            } else {
                callback?.invoke(true)
            }
        } else {
            RxPermissions(activity)
                .request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe { callback?.invoke(it) }
        }
    }

    /**
     * 请求相机权限
     */
    fun requestCamera(activity: FragmentActivity, callback: ((Boolean) -> Unit)?) {
        RxPermissions(activity)
            .request(Manifest.permission.CAMERA)
            .subscribe { callback?.invoke(it) }
    }

    /**
     * 请求位置权限
     */
    fun requestLocation(activity: FragmentActivity, callback: ((Boolean) -> Unit)?) {
        RxPermissions(activity)
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe { callback?.invoke(it) }
    }

    /**
     * 请求联系人权限
     */
    fun requestContacts(activity: FragmentActivity, callback: ((Boolean) -> Unit)?) {
        RxPermissions(activity)
            .request(Manifest.permission.READ_CONTACTS)
            .subscribe { callback?.invoke(it) }
    }

    /**
     * 请求日历权限
     */
    fun requestCalendarPermission(
        activity: FragmentActivity,
        callback: ((Boolean) -> Unit)?
    ) {
        RxPermissions(activity)
            .request(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
            .subscribe { callback?.invoke(it) }
    }

    /**
     * 申请蓝牙扫描权限
     */
    fun requestBleScanPermission(activity: FragmentActivity, callback: ((Boolean) -> Unit)?) {
        // When runtime Bluetooth permissions are not required, the callback reports true at once
        // and no prompt appears.
        if (requiresBleRuntimePermissions(activity)) {
            RxPermissions(activity)
                .request(
                    BLUETOOTH_SCAN,
                    BLUETOOTH_ADVERTISE,
                    BLUETOOTH_CONNECT
                )
                .subscribe { callback?.invoke(it) }
        } else {
            callback?.invoke(true)
        }
    }

    private fun hasCameraPermission(activity: FragmentActivity): Boolean {
        return RxPermissions(activity).isGranted(Manifest.permission.CAMERA)
    }

    private fun hasBlePermission(activity: FragmentActivity): Boolean {
        if (!requiresBleRuntimePermissions(activity)) {
            return true
        }

        return isGranted(BLUETOOTH_SCAN, activity) &&
                isGranted(BLUETOOTH_ADVERTISE, activity) &&
                isGranted(BLUETOOTH_CONNECT, activity)
    }

    /**
     * Both conditions must hold. For example, a device on API 31 running an app that targets API
     * 30 gets false, so hasBlePermission treats scan, advertise and connect as held.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun requiresBleRuntimePermissions(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S
    }

    /**
     * Checks coarse location only, while requestLocation asks for both coarse and fine, so
     * requestLocationUnify calls okListener immediately when coarse alone is granted.
     */
    private fun hasLocationPermission(activity: FragmentActivity): Boolean {
        return RxPermissions(activity).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * On API 30–32 this checks all-files access rather than READ_EXTERNAL_STORAGE, so
     * requestGalleryUnify prompts unless that special access is held.
     */
    private fun hasGalleryPermission(activity: FragmentActivity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions(activity).isGranted(READ_MEDIA_IMAGES)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            RxPermissions(activity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Differs from hasGalleryPermission only on API 30–32, where it checks READ_EXTERNAL_STORAGE
     * instead of all-files access.
     */
    private fun hasGalleryPermissionV2(activity: FragmentActivity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions(activity).isGranted(READ_MEDIA_IMAGES)
        } else {
            RxPermissions(activity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun hasPhonePermission(activity: FragmentActivity): Boolean {
        return RxPermissions(activity).isGranted(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * 相机权限申请 - 统一版
     */
    fun requestCameraUnify(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancelListener: (() -> Unit)? = null,
        okListener: () -> Unit
    ) {
        // When access is already granted, okListener runs immediately and neither the dialog nor a
        // system prompt appears.
        if (hasCameraPermission(activity)) {
            okListener.invoke()
        } else {
            // The explanation dialog is shown before the system prompt so it is on screen while
            // the user decides. The callback below dismisses it whichever answer comes back.
            showExplainAt(activity, title, content)
            requestCamera(activity) {
                currentExplainDialog?.dismiss()
                currentExplainDialog = null

                if (it) {
                    okListener.invoke()
                } else {
                    // With no cancelListener passed, a denial ends without any callback.
                    cancelListener?.invoke()
                }
            }
        }
    }

    /**
     * 相册权限申请 - 统一版
     */
    fun requestGalleryUnify(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancelListener: (() -> Unit)? = null,
        okListener: () -> Unit
    ) {
        if (hasGalleryPermission(activity)) {
            okListener.invoke()
        } else {
            showExplainAt(activity, title, content)
            requestAlbum(activity) {
                currentExplainDialog?.dismiss()
                currentExplainDialog = null
                // Gallery access counts as granted only when the runtime request succeeds and the
                // file-access step also reports true. Below API 30 that second step requests the
                // same storage pair again, which was just granted.
                if (it) {
                    // On Android 11 and later without all-files access, this opens the system
                    // settings screen and calls back with false, so cancelListener runs.
                    requestFilePermissionAndroid11(activity) { success ->
                        if (success) {
                            okListener.invoke()
                        } else {
                            cancelListener?.invoke()
                        }
                    }

                } else {
                    cancelListener?.invoke()
                }
            }
        }
    }

    /**
     * 相册权限申请 - 统一版，直接过
     */
    fun requestGalleryUnifyV2(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancelListener: (() -> Unit)? = null,
        okListener: () -> Unit
    ) {
        if (hasGalleryPermissionV2(activity)) {
            okListener.invoke()
        } else {
            showExplainAt(activity, title, content)
            // Unlike requestGalleryUnify, a granted runtime request goes straight to okListener
            // without checking all-files access.
            requestAlbum(activity) {
                currentExplainDialog?.dismiss()
                currentExplainDialog = null
                if (it) {
                    okListener.invoke()
                } else {
                    cancelListener?.invoke()
                }
            }
        }
    }

    /**
     * 蓝牙扫描权限申请 - 统一版
     */
    fun requestBLEUnify(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancelListener: (() -> Unit)? = null,
        okListener: () -> Unit
    ) {
        if (hasBlePermission(activity)) {
            okListener.invoke()
        } else {
            showExplainAt(activity, title, content)
            requestBleScanPermission(activity) {
                currentExplainDialog?.dismiss()
                currentExplainDialog = null

                if (it) {
                    okListener.invoke()
                } else {
                    cancelListener?.invoke()
                }
            }
        }
    }

    /**
     * 位置权限申请 - 统一版
     */
    fun requestLocationUnify(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancelListener: (() -> Unit)? = null,
        okListener: () -> Unit
    ) {
        if (hasLocationPermission(activity)) {
            okListener.invoke()
        } else {
            showExplainAt(activity, title, content)
            requestLocation(activity) {
                currentExplainDialog?.dismiss()
                currentExplainDialog = null

                if (it) {
                    okListener.invoke()
                } else {
                    cancelListener?.invoke()
                }
            }
        }
    }

    /**
     * Follows the same check, explain and request flow as the public Unify methods, but is reached
     * only through applyPhonePermission and calls RxPermissions directly for READ_PHONE_STATE.
     */
    private fun requestPhoneUnify(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancelListener: (() -> Unit)? = null,
        okListener: () -> Unit
    ) {
        if (hasPhonePermission(activity)) {
            okListener.invoke()
        } else {
            showExplainAt(activity, title, content)
            RxPermissions(activity).request(Manifest.permission.READ_PHONE_STATE).subscribe {
                currentExplainDialog?.dismiss()
                currentExplainDialog = null
                if (it) {
                    okListener.invoke()
                } else {
                    cancelListener?.invoke()
                }
            }
        }
    }

    /**
     * 申请当前设备的电话权限
     */
    fun applyPhonePermission(
        activity: FragmentActivity,
        failedListener: () -> Unit,
        okListener: () -> Unit
    ) {
        // Title and reason come from string resources, so callers supply only the listeners, and
        // failedListener is passed on as the cancelListener.
        val applyTitle = activity.getString(R.string.permission_phone_apply_title)
        val applyReason = activity.getString(R.string.permission_phone_apply_reason)
        requestPhoneUnify(activity, applyTitle, applyReason, failedListener, okListener)
    }

    private fun showExplainAt(
        activity: FragmentActivity,
        title: String,
        content: String
    ) {
        // Only a dialog that is still showing is dismissed, and the field is replaced in every
        // case, so a later callback can dismiss only the newest dialog.
        if (currentExplainDialog?.dialog?.isShowing == true) {
            currentExplainDialog?.dismiss()
        }

        // The dialog is kept in a static field so the request callback can dismiss it later; the
        // callback then clears the field.
        currentExplainDialog = activity.let {
            // The field stores what showAt returns; the let only passes the activity through.
            PermissionExplainDialog.showAt(
                it,
                title,
                content
            )
        }
    }
}
