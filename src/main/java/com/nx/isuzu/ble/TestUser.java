/*
 * Holds the current user's phone, userId, VIN, BLE MAC and token in static fields that init sets
 * and the getters read. AppInitManager passes the phone, userId and token to the key SDK. Every
 * getter returns null until init runs.
 */
package com.nx.isuzu.ble;

import com.blankj.rxbus.RxBus;
import com.nx.kv.baselibrary.log.L;

/**
 *  ================================================
 *  描述：模拟用户数据
 *  ================================================
 */
public class TestUser {

    private static String phoneNum;
    private static String userId;
    private static String vin;
    private static String bleMac;
    private static String userSig;

    public static void init(String phone_, String userId_, String vin_,String bleMac_) {
        RxBus.getDefault().post("PrintLog", "初始化数据" + "phoneNum" +phone_ +
                "userId" + userId_ +
                "vin" + vin_ +
                "bleMac" + bleMac_);
        L.i("phoneNum" +phone_ +
                "userId" + userId_ +
                "vin" + vin_ +
                "bleMac" + bleMac_);
        phoneNum = phone_;
        userId = userId_;
        vin = vin_;
        bleMac = bleMac_;
        // The token ignores the arguments and is set to a fixed value on each init, replacing any
        // earlier one.
        userSig = "0000";
    }

    public static String getVinNo() {
        return vin;
    }

    public static String getPhone() {
        return phoneNum;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getBleMac() {
        return bleMac;
    }

    public static String getUserSig() {
        return userSig;
    }
}
