/*
 * Holds the string keys under which the app's stored preferences are saved, grouped by feature,
 * plus the lifetime of the cached remote command lists. The string values, not the field names,
 * are what is stored, so changing a value makes entries saved under the old one unreachable.
 */
package com.nx.kv.commonutils;

/**
 * 描述：SharedPreferences存储key
 */
public class PrefConstant {

    // -------------------------------- 登录 --------------------------------
    public static final String LoginInfo = "LoginInfo";
    public static final String UserInfo = "UserInfo";
    public static final String IS_UPDATE = "IS_UPDATE";
    public static final String KEY_PRIVACY_AGREED = "key_agree_privacy"; //隐私政策是否已经同意

    // -------------------------------- 首页 --------------------------------
    public static final String defaultCarInfo = "defaultCarInfo";
    /**
     * The stored key is EXPERIENCE, which differs from the field name.
     */
    public static final String EXPERIENCE_MODE = "EXPERIENCE";
    public static final String remoteListModel = "remoteListModel";
    public static final String remoteCmdListModel = "remoteCmdListModel";
    public static final String authoriedCmdListModel = "authoriedCmdListModel";
    /**
     * Partial keys rather than full ones: the trailing and leading underscores mark them for
     * joining with other text to build per-item keys and their timestamp companions.
     */
    public static final String REMOTE_CMD_LIST_MODEL_PREFIX = "remoteCmdListModel_";
    public static final String REMOTE_CMD_LIST_CACHE_TIMESTAMP_SUFFIX = "_timestamp";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the L suffix makes the final multiplication
     * long.
     */
    public static final long REMOTE_CMD_LIST_CACHE_TTL_MS = 24 * 60 * 60 * 1000L; //ms.
    public static final String carRealTimeInfo = "carRealTimeInfo";
    public static final String ENVIRONMENT = "ENVIRONMENT";

    //定位
    public static final String currentLatitude = "currentLatitude";
    public static final String currentLongitude = "currentLongitude";
    public static final String currentCity = "currentCity";
    public static final String currentProvince = "currentProvince";
    public static final String currentAddress = "currentAddress";

    //蓝牙
    public static final String carAddress = "carAddress";
    public static final String allCarsInfo = "allCarsInfo";
    public static final String BLE_INFO = "BLE_INFO";


    //token && deviceID
    public static final String TOKEN = "TOKEN";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String securityCode = "securityCode";

    // -------------------------------- 首次登录 --------------------------------
    public static final String FIRST_CERTIFICATE = "K_FIRST_CERTIFICATE";
    public static final String CHECKING_TASK_ID = "K_CHECKED_TASKID";

    // -------------------------------- home页权限申请 --------------------------------
    public static final String PERMISSION_COUNT = "K_PERMISSIONS";

    // -------------------------------- 更新app --------------------------------
    public static final String LATEST_AUTO_UPLOAD = "K_AUTO_UPLOAD";

    public static final String IS_OUT = "IS_OUT";
    public static final String isFirstIn = "isFirstIn";
}
