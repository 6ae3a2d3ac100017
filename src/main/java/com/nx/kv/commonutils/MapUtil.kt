/*
 * Launches an external map app, Amap or Baidu Map, with a route to a target coordinate, or reports
 * that the app is missing. Every public launcher first calls isAvilible with a fixed package name.
 * For Amap it builds a VIEW intent from an amapuri route URI and pins it to the Amap package with
 * setPackage. For Baidu it parses an intent: URI whose #Intent fragment names the scheme and
 * package. The Amap variants differ in the t value and in whether start coordinates are sent; the
 * Baidu variants differ in mode and in whether coord_type=gcj02 is added.
 */
package com.nx.kv.commonutils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import com.nx.kv.baselibrary.log.L
import java.net.URISyntaxException

/**
 * 调起第三方应用导航
 */
object MapUtil {
    /**
     * 跳转高德地图路线规划（t=2）
     */
    fun openGDMapCar(
        context: Context,
        currentLat: Double,
        currentLon: Double,
        targetLat: Double,
        targetLon: Double,
        name: String
    ) {
        if (isAvilible(context, "com.autonavi.minimap")) {
            // The name is encoded before it is inserted into the query, so a '&' or '#' in it stays
            // part of the dname value.
            val intent1 = Intent(
                "android.intent.action.VIEW",
                Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=$currentLat&slon=$currentLon&sname=我的位置&did=BGVIS2&dlat=$targetLat&dlon=$targetLon&dname=${Uri.encode(name)}&dev=0&t=2")
            )
            // setPackage limits resolution to the Amap package. The intent carries no
            // FLAG_ACTIVITY_NEW_TASK, so context must be an Activity; with any other context
            // startActivity throws.
            intent1.setPackage("com.autonavi.minimap")
            context.startActivity(intent1)
        } else {
            L.showShort("您尚未安装高德地图")
        }
    }

    /**
     * 调起百度地图，使用步行
     */
    fun openBaiduMapCar(
        context: Context,
        currentLat: Double,
        currentLon: Double,
        targetLat: Double,
        targetLon: Double,
        name: String
    ) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            try {
                // Intent.getIntent parses the intent: URI, and the part after #Intent sets scheme
                // bdapp and the Baidu package. Uri.encode stops a '#' in name from being read as
                // the start of that fragment. No coord_type is sent here, unlike openBaiduMap.
                val intent = Intent.getIntent(
                    "intent://map/direction?destination=latlng:" +
                            targetLat + "," + targetLon + "|name:" + Uri.encode(name) +
                            "&mode=walking&&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                )
                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                L.e(e.message)
            }
        } else {
            L.showShort("您尚未安装百度地图")
        }
    }

    /**
     * 跳转高德地图路线规划（t=0）
     */
    fun openGDMap(
        context: Context,
        currentLat: Double,
        currentLon: Double,
        targetLat: Double,
        targetLon: Double,
        name: String
    ) {
        if (isAvilible(context, "com.autonavi.minimap")) {
            // Same request as openGDMapCar except t=0 instead of t=2.
            val intent1 = Intent(
                "android.intent.action.VIEW",
                Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=$currentLat&slon=$currentLon&sname=我的位置&did=BGVIS2&dlat=$targetLat&dlon=$targetLon&dname=${Uri.encode(name)}&dev=0&t=0")
            )
            intent1.setPackage("com.autonavi.minimap")
            context.startActivity(intent1)
        } else {
            L.showShort("您尚未安装高德地图")
        }
    }

    /**
     * 调起百度地图，驾车
     */
    fun openBaiduMap(
        context: Context,
        currentLat: Double,
        currentLon: Double,
        targetLat: Double,
        targetLon: Double,
        name: String
    ) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            // 坐标类型：gcj02
            try {
                // Differs from openBaiduMapCar in using mode=driving and in adding
                // coord_type=gcj02, which marks the target coordinates as gcj02 (see the note
                // above).
                val intent = Intent.getIntent(
                    "intent://map/direction?destination=latlng:" +
                            targetLat + "," + targetLon + "|name:" + Uri.encode(name) +
                            "&coord_type=gcj02&mode=driving&&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                )
                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                L.e(e.message)
            }
        } else {
            L.showShort("您尚未安装百度地图")
        }
    }

    /**
     * 调起高德地图，使用步行
     */
    fun openGaodeByWalking(context: Context, targetLat: Double, targetLon: Double, name: String) {
        if (isAvilible(context, "com.autonavi.minimap")) {
            // Only the destination and the start label are sent, with no start coordinates.
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("amapuri://route/plan/?sname=我的位置&dlat=$targetLat&dlon=$targetLon&dev=0&t=2")
            )
            intent.setPackage("com.autonavi.minimap")
            context.startActivity(intent)
        } else {
            L.showShort("您尚未安装高德地图")
        }
    }

    /**
     * 调起百度地图，使用步行
     */
    fun openBaiduByWalking(context: Context, targetLat: Double, targetLon: Double, name: String) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            // 坐标类型：gcj02
            try {
                // Same URI as openBaiduMap except that mode=walking is used.
                val intent = Intent.getIntent(
                    "intent://map/direction?destination=latlng:" +
                            targetLat + "," + targetLon +
                            "|name:" + Uri.encode(name) + "&coord_type=gcj02&mode=walking&&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                )

                context.startActivity(intent)
            } catch (e: URISyntaxException) {
                L.e(e.message)
            }
        } else {
            L.showShort("您尚未安装百度地图")
        }
    }

    /**
     * 根据包名检测某APP是否安装
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        // getInstalledPackages(0) returns the packages visible to the caller, with no extra
        // fields. Their names are copied into a list and searched one by one, so every call
        // rescans the whole set, and an empty result gives false.
        val pinfo: List<PackageInfo> = packageManager.getInstalledPackages(0)
        val pName = ArrayList<String>()
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn: String = pinfo.get(i).packageName
                pName.add(pn)
            }
        }
        return pName.contains(packageName)
    }
}
