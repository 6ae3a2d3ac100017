/*
 * Maps integer error codes to fixed descriptions filled once in a static block. getErrorCodeDes
 * returns the matching description, or an empty string for any code not listed, e.g. 1 has an
 * entry while 2 gives "". QuaririaException's int constructor takes its message from here.
 */
package com.quariria.key.config.constants;

import android.util.SparseArray;

/** The SDK's error codes and what they mean; an unknown code has no description (""). */
public final class QuaririaErrorCode {
    /**
     * SparseArray keys on int without boxing; it is filled only in the static initializer and not
     * modified afterwards.
     */
    private static final SparseArray<String> descriptions = new SparseArray<>();

    static {
        descriptions.put(1, "操作失败");
        descriptions.put(1000, "运行环境不安全或初始化失败");
        descriptions.put(1006, "安全元件已变更");
        descriptions.put(1010, "SDK未初始化");
        descriptions.put(1026, "车辆绑定失败");
        descriptions.put(1032, "与车辆配对失败");
        descriptions.put(2012, "钥匙未到生效时间");
        descriptions.put(3000, "参数有误");
        descriptions.put(3001, "操作进行中，请稍后再试");
        descriptions.put(3002, "操作超时");
        descriptions.put(3003, "无数据");
        descriptions.put(4000, "网络不可用");
        descriptions.put(4001, "蓝牙未开启");
        descriptions.put(4002, "未授予定位权限");
        descriptions.put(4003, "手机不支持低功耗蓝牙");
        descriptions.put(4006, "车辆未连接");
        descriptions.put(4009, "服务器拒绝该用户");
        descriptions.put(4010, "蓝牙扫描失败");
        descriptions.put(4015, "蓝牙MTU设置失败");
        descriptions.put(5007, "指令执行失败");
        descriptions.put(5008, "车辆拒绝执行指令");
        descriptions.put(6001, "系统版本不支持");
        descriptions.put(6002, "未搜索到车辆，请靠近车辆后重试");
        descriptions.put(9899, "安全元件安装失败");
        descriptions.put(9999, "无结果");
    }

    private QuaririaErrorCode() {
    }

    public static String getErrorCodeDes(int code) {
        // SparseArray.get returns null for an absent key, and that null is turned into the empty
        // string so callers never get null.
        String description = descriptions.get(code);
        return description == null ? "" : description;
    }
}
