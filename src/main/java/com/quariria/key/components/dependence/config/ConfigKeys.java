/*
 * Preference key names under which StrategyCache stores and reads each strategy setting, with
 * every value kept as a string.
 */
package com.quariria.key.components.dependence.config;

/**
 * Description: ConfigKeys </p>
 */
@SuppressWarnings("PMD.LongVariable")
public final class ConfigKeys {


    public static String keyBaseCollectUrl = "key_base_collect_url";
    public static String keyVehicleStatusCollectUrl = "key_vehicle_status_collect_url";
    /**
     * Holds the upload strategy endpoint, which StrategyCache keeps in its uploadStrategyUrl
     * field.
     */
    public static String keyConfigurationUrl = "key_configuration_url";
    public static String keyBaseCollectSwitch = "key_base_collect_switch";
    public static String keyVehicleStatusCollectSwitch = "key_vehicle_status_collect_switch";
    /**
     * Stored as a decimal string and parsed back to an int on load.
     */
    public static String keyVehicleStatusCollectStep = "key_vehicle_status_collect_step";
    public static String keyVehicleLogSwitch = "key_vehicle_log_switch";
    public static String keyVehicleLogLevel = "key_vehicle_log_level";
}
