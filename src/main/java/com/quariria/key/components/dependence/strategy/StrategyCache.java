/*
 * Keeps one in-memory copy of the log collection strategy: three endpoints, two collection
 * switches, a status collection step, and the vehicle log switch and level. Fields start from
 * ConfigDefaults and are filled from preferences by init, reload or load. applyStrategy replaces
 * them all at once when a bean passes isValid, and onSave writes them back under the same
 * ConfigKeys. getStrategy hands a snapshot of the current values to a callback. applyStrategy
 * changes only memory, so onSave must run before any later load, or that load restores the stored
 * values.
 */
package com.quariria.key.components.dependence.strategy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.cache.BaseCache;
import com.quariria.key.components.dependence.config.ConfigDefaults;
import com.quariria.key.components.dependence.config.ConfigKeys;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.tools.SPHelper;

/**
 * Description: StrategyCache </p>
 */
@SuppressWarnings("PMD.LongVariable")
public final class StrategyCache extends BaseCache {

    /**
     * Description: StrategyCallback </p>
     */
    public interface StrategyCallback {
        /**
         * onStrategy
         *
         * @param strategyBean
         */
        void onStrategy(StrategyBean strategyBean);
    }

    /**
     * 基础日志上传接口
     */
    private String baseCollectUrl = "";

    /**
     * 车钥匙状态日志上传接口
     */
    private String vehicleStatusCollectUrl = "";

    /**
     * 获取上传策略配置接口
     */
    private String uploadStrategyUrl = "";

    /**
     * 基础日志上传开关
     */
    private int baseCollectSwitch = ConfigDefaults.defaultCollectSwitch;

    /**
     * 车钥匙状态日志上传开关
     */
    private int vehicleStatusCollectSwitch = ConfigDefaults.defaultCollectSwitch;

    /**
     * 车钥匙状态日志上传步长，默认10
     */
    private int vehicleStatusCollectStep = ConfigDefaults.defaultVehicleStatusCollectStep;

    /**
     * 车钥匙日志级别
     */
    private int vehicleLogLevel = ConfigDefaults.defaultVehicleLogLevel;

    /**
     * 车钥匙日志开关
     */
    private int vehicleLogSwitch = ConfigDefaults.defaultVehicleLogSwitch;

    /**
     * getInstance
     *
     * @return StrategyCache
     */
    public static StrategyCache getInstance(){
        // The holder class, and with it the instance, is initialized on the first call. The JVM
        // runs that initialization once, so every caller shares this one object.
        return SingletonHolder.instance;
    }

    @Override
    protected BaseCache reload(@NonNull Context context) {
        // reload, init and load all run the same read and return this same instance, so any of
        // them discards values applied but not yet saved.
        return loadFromPrefs(context);
    }

    @Override
    public BaseCache init(@NonNull Context context) {
        return loadFromPrefs(context);
    }

    public StrategyCache load(@NonNull Context context) {
        return loadFromPrefs(context);
    }

    /**
     * Reads all eight settings from preferences, one per ConfigKeys key. With nothing stored, URLs
     * become empty strings (not the ConfigDefaults URLs), switches 1, step 10, log switch 0 and
     * level 3. Numbers come back as strings and go through Integer.parseInt. A stored value that
     * is not an integer throws NumberFormatException, leaving the fields read before it updated
     * and the rest unchanged.
     */
    private StrategyCache loadFromPrefs(@NonNull Context context) {

        this.baseCollectUrl = SPHelper.getIns(context)
                .getValue(ConfigKeys.keyBaseCollectUrl, "");
        this.vehicleStatusCollectUrl = SPHelper.getIns(context)
                .getValue(ConfigKeys.keyVehicleStatusCollectUrl, "");
        this.uploadStrategyUrl = SPHelper.getIns(context)
                .getValue(ConfigKeys.keyConfigurationUrl, "");
        // The default is passed as a string, e.g. 1 becomes "1" and parses back to 1, so absent
        // and stored values take the same path.
        this.baseCollectSwitch = Integer.parseInt(SPHelper.getIns(context)
                .getValue(ConfigKeys.keyBaseCollectSwitch,
                        String.valueOf(ConfigDefaults.defaultBaseCollectSwitch)));
        this.vehicleStatusCollectSwitch = Integer.parseInt(SPHelper
                .getIns(context).getValue(ConfigKeys.keyVehicleStatusCollectSwitch,
                        String.valueOf(ConfigDefaults.defaultVehicleStatusCollectSwitch)));
        this.vehicleStatusCollectStep = Integer.parseInt(SPHelper.getIns(context)
                .getValue(ConfigKeys.keyVehicleStatusCollectStep,
                        String.valueOf(ConfigDefaults.defaultVehicleStatusCollectStep)));
        this.vehicleLogSwitch = Integer.parseInt(SPHelper.getIns(context)
                .getValue(ConfigKeys.keyVehicleLogSwitch,
                        String.valueOf(ConfigDefaults.defaultVehicleLogSwitch)));
        this.vehicleLogLevel = Integer.parseInt(SPHelper.getIns(context)
                .getValue(ConfigKeys.keyVehicleLogLevel,
                        String.valueOf(ConfigDefaults.defaultVehicleLogLevel)));
        return this;
    }

    /**
     * Writes every field under the key loadFromPrefs reads it from, with numbers converted by
     * String.valueOf, so a save followed by a load yields the same values.
     */
    @Override
    public void onSave(@NonNull Context context) {
        SPHelper.getIns(context).setValue(ConfigKeys.keyBaseCollectUrl, this.baseCollectUrl);
        SPHelper.getIns(context)
                .setValue(ConfigKeys.keyVehicleStatusCollectUrl, this.vehicleStatusCollectUrl);
        SPHelper.getIns(context).setValue(ConfigKeys.keyConfigurationUrl, this.uploadStrategyUrl);
        SPHelper.getIns(context)
                .setValue(ConfigKeys.keyBaseCollectSwitch, String.valueOf(this.baseCollectSwitch));
        SPHelper.getIns(context).setValue(ConfigKeys.keyVehicleStatusCollectSwitch,
                String.valueOf(this.vehicleStatusCollectSwitch));
        SPHelper.getIns(context).setValue(ConfigKeys.keyVehicleStatusCollectStep,
                String.valueOf(this.vehicleStatusCollectStep));
        SPHelper.getIns(context).setValue(ConfigKeys.keyVehicleLogSwitch,
                String.valueOf(this.vehicleLogSwitch));
        SPHelper.getIns(context).setValue(ConfigKeys.keyVehicleLogLevel,
                String.valueOf(this.vehicleLogLevel));
    }

    /**
     * getStrategy
     *
     * @param callback
     */
    public void getStrategy(@NonNull StrategyCallback callback) {
        // A new bean is filled on each call, so the callback gets a snapshot that later changes to
        // this cache do not touch. The callback runs synchronously on the caller's thread before
        // this method returns.
        StrategyBean strategyBean = new StrategyBean();
        strategyBean.setBaseCollectUrl(this.baseCollectUrl);
        strategyBean.setVehicleStatusCollectUrl(this.vehicleStatusCollectUrl);
        strategyBean.setUploadStrategyUrl(this.uploadStrategyUrl);
        strategyBean.setBaseCollectSwitch(this.baseCollectSwitch);
        strategyBean.setVehicleStatusCollectSwitch(this.vehicleStatusCollectSwitch);
        strategyBean.setVehicleStatusCollectStep(this.vehicleStatusCollectStep);
        strategyBean.setVehicleLogSwitch(this.vehicleLogSwitch);
        strategyBean.setVehicleLogLevel(this.vehicleLogLevel);
        callback.onStrategy(strategyBean);
    }

    /**
     * applyStrategy
     *
     * @param strategyBean
     */
    public StrategyCache applyStrategy(@NonNull StrategyBean strategyBean) {
        // An invalid bean is ignored entirely, so fields are never half replaced. A valid one
        // overwrites all eight with whatever values it carries.
        if (strategyBean.isValid()) {
            this.baseCollectUrl = strategyBean.getBaseCollectUrl();
            this.vehicleStatusCollectUrl = strategyBean.getVehicleStatusCollectUrl();
            this.uploadStrategyUrl = strategyBean.getUploadStrategyUrl();
            this.baseCollectSwitch = strategyBean.getBaseCollectSwitch();
            this.vehicleStatusCollectSwitch = strategyBean.getVehicleStatusCollectSwitch();
            this.vehicleStatusCollectStep = strategyBean.getVehicleStatusCollectStep();
            this.vehicleLogSwitch = strategyBean.getVehicleLogSwitch();
            this.vehicleLogLevel = strategyBean.getVehicleLogLevel();
        }
        // Returns this so a call such as applyStrategy(bean).onSave(context) can persist the
        // result.
        return this;
    }

    static final class SingletonHolder {
        private static StrategyCache instance = new StrategyCache();
    }

}
