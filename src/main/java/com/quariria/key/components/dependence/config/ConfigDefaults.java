/*
 * Fallback values for the collection strategy: on/off switches where 1 is on, the collection
 * endpoints, the vehicle log level and switch, and the vehicle status step. StrategyCache reads
 * these when nothing has been stored yet.
 */
package com.quariria.key.components.dependence.config;

/**
 * Description: ConfigDefaults </p>
 */
@SuppressWarnings("PMD.LongVariable")
public final class ConfigDefaults {


    /**
     * 基础日志收集和车辆状态是否收集默认值
     */
    public static int defaultBaseCollectSwitch = 1;
    public static int defaultVehicleStatusCollectSwitch = 1;
    /**
     * StrategyCache uses this generic default for both switch fields before any load. The two
     * fields above are the fallbacks used when loading from preferences.
     */
    public static int defaultCollectSwitch = 1;

    /**
     * 基础日志收集和上传策略配置的默认接口
     */
    public static String defaultBaseCollectUrl = "http://uat-dk.analytics.example:8777/analysis/apis/v3/collect";
    public static String defaultUploadStrategyUrl = "http://uat-dk.analytics.example:8777/analysis/apis/v3/uploadStrategy";

    /**
     * 车钥匙日志默认级别
     */
    public static int defaultVehicleLogLevel = 3;

    /**
     * 车钥匙日志开关默认值
     */
    public static int defaultVehicleLogSwitch = 0;

    /**
     * 车钥匙状态日志收集地址
     */
    public static String defaultVehicleStatusCollectUrl = "http://uat-dk.analytics.example:8777/analysis/apis/v3/collect";

    /**
     * 车钥匙状态日志收集步长：默认值10
     */
    public static int defaultVehicleStatusCollectStep = 10;

    public static int defaultZeroValue = 0;

}
