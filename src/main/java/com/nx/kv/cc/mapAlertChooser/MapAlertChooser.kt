/*
 * Offers the user a choice of map app for getting to a target point, with each choice showing as
 * one entry in an action sheet labelled for Gaode or Baidu maps. Every method builds a two-entry
 * list whose lambdas forward the caller's coordinates and name to a matching pair of MapUtil
 * launchers, then shows a new dialog. The three methods differ only in which launchers they call:
 * a general route, a car route, or walking, which takes no start point. The object keeps no state,
 * so each call is independent.
 */
package com.nx.kv.cc.mapAlertChooser

import android.content.Context
import com.nx.kv.cc.widget.CommonActionSheetDialog
import com.nx.kv.commonutils.MapUtil

object MapAlertChooser {

    /**
     * 地图选择窗口默认从当前位置出发，显示高德地图和百度地图的列表供选择
     *
     * @param activity         上下文
     * @param currentLatitude  起点坐标
     * @param currentLongitude 起点坐标
     * @param targetLatitude   途径点或者终点坐标
     * @param targetLongitude  途径点或者终点坐标
     * @param targetName       途径点名称（就是用户输入的途径点位置或是用户输入的终点位置）
     */
    fun displayWindow(
        activity: Context,
        currentLatitude: Double,
        currentLongitude: Double,
        targetLatitude: Double,
        targetLongitude: Double,
        targetName: String
    ) {
        // Each lambda only captures the arguments, so MapUtil is not called while the list is
        // built; it runs only when the dialog invokes that item's lambda.
        val actions = listOf(
            CommonActionSheetDialog.ActionItem("高德地图") {
                MapUtil.openGDMap(
                    activity,
                    currentLatitude,
                    currentLongitude,
                    targetLatitude,
                    targetLongitude,
                    targetName
                )
            },
            CommonActionSheetDialog.ActionItem("百度地图") {
                MapUtil.openBaiduMap(
                    activity,
                    currentLatitude,
                    currentLongitude,
                    targetLatitude,
                    targetLongitude,
                    targetName
                )
            }
        )

        // A fresh dialog is built for every call from the same Context passed in, so repeated
        // calls produce separate dialogs.
        CommonActionSheetDialog(activity, actions).show()
    }

    /**
     * 地图选择窗口默认从当前位置出发用车，显示高德地图和百度地图的列表供选择
     *
     * @param activity         上下文
     * @param currentLatitude  起点坐标
     * @param currentLongitude 起点坐标
     * @param targetLatitude   途径点或者终点坐标
     * @param targetLongitude  途径点或者终点坐标
     * @param targetName       途径点名称（就是用户输入的途径点位置或是用户输入的终点位置）
     */
    fun displayWindowCar(
        activity: Context,
        currentLatitude: Double,
        currentLongitude: Double,
        targetLatitude: Double,
        targetLongitude: Double,
        targetName: String
    ) {
        // Same structure as displayWindow, but both entries use the car-specific MapUtil
        // launchers.
        val actions = listOf(
            CommonActionSheetDialog.ActionItem("高德地图") {
                MapUtil.openGDMapCar(
                    activity,
                    currentLatitude,
                    currentLongitude,
                    targetLatitude,
                    targetLongitude,
                    targetName
                )
            },
            CommonActionSheetDialog.ActionItem("百度地图") {
                MapUtil.openBaiduMapCar(
                    activity,
                    currentLatitude,
                    currentLongitude,
                    targetLatitude,
                    targetLongitude,
                    targetName
                )
            }
        )
        CommonActionSheetDialog(activity, actions).show()
    }

    /**
     * 地图选择窗口默认从当前位置出发步行，显示高德地图和百度地图的列表供选择
     *
     * @param activity 上下文
     * @param targetLatitude 途径点或者终点坐标
     * @param targetLongitude 途径点或者终点坐标
     * @param targetName 途径点名称（就是用户输入的途径点位置或是用户输入的终点位置）
     */
    fun displayWindowForNaviWalking(
        activity: Context,
        targetLatitude: Double,
        targetLongitude: Double,
        targetName: String
    ) {
        // Only the target is forwarded here, because this variant receives no start coordinates.
        val actions = listOf(
            CommonActionSheetDialog.ActionItem("高德地图") {
                MapUtil.openGaodeByWalking(activity, targetLatitude, targetLongitude, targetName)
            },
            CommonActionSheetDialog.ActionItem("百度地图") {
                MapUtil.openBaiduByWalking(activity, targetLatitude, targetLongitude, targetName)
            }
        )
        CommonActionSheetDialog(activity, actions).show()
    }
}
