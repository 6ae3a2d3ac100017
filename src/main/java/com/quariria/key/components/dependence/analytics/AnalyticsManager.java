/*
 * Keeps the analytics collect switches and the AnalyticsConfig, and drives analytics setup from a
 * strategy. init reads the cached strategy through StrategyCache and copies its URLs into a new
 * AnalyticsConfig when the strategy is valid. It then initializes AnalyticsOps and installs a
 * LogReporter. loadStrategy fetches a fresh strategy over the network, saves it, fills in default
 * URLs and initializes AnalyticsOps again, adding TA extension params. Both paths write the switch
 * fields through applyStrategy, and LogReporter reads them back through isBaseCollectEnabled.
 * analyticsConfig is created only in init, so init must run before the loadStrategy callback uses
 * it.
 */
package com.quariria.key.components.dependence.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsOps;
import com.quariria.TaType;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.components.dependence.strategy.StrategyCache;
import com.quariria.key.components.dependence.config.ConfigDefaults;
import com.quariria.key.components.dependence.analytics.strategy.StrategyGetter;
import com.quariria.key.components.implementation.http.response.bean.StrategyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoSession;

/**
 * 埋点的所有数据及行为管理中心
 */

public final class AnalyticsManager {

    // 策略中的埋点开关
    // 基础数据采集开关，这里默认是开
    private int baseCollectSwitch = ConfigDefaults.defaultCollectSwitch;
    // 车况信息采集开关，这里默认是开
    private int vehicleStatusCollectSwitch = ConfigDefaults.defaultCollectSwitch;
    // 车端日志开关
    private int vehicleLogSwitch = ConfigDefaults.defaultZeroValue;
    // 车端日志级别，默认是0
    private int vehicleLogLevel = 0;
    // 车况信息采集动作的时间间隔
    private int vehicleStatusCollectStep = 1;
    // 具体的配置
    AnalyticsConfig analyticsConfig;

    /**
     * Lazy holder: the JVM creates the single instance the first time getInstance touches this
     * class, and class initialization makes that creation happen once.
     */
    static final class InstanceHolder {
        static AnalyticsManager instance = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * 从本地缓存中读取策略，并用它初始化埋点配置
     */
    public void init(final Context context, final QuaririaInitConfiguration configuration, final String guid2) {
        // Each call replaces any earlier config. Its URLs stay null unless the cached strategy is
        // valid.
        analyticsConfig = new AnalyticsConfig(configuration.getUserId(), configuration.getMobile(), configuration.getAppId(), guid2);
        StrategyCache.getInstance().load(context).getStrategy(new StrategyCache.StrategyCallback() {
            @Override
            public void onStrategy(StrategyBean bean) {
                // When the bean is invalid, the URLs are left unset, but the switches are still
                // overwritten below.
                if (bean.isValid()) {
                    // 设置请求上传接口
                    analyticsConfig.setUploadUrl2(bean.getBaseCollectUrl());
                    analyticsConfig.setVehicleStatusUrl2(bean.getVehicleStatusCollectUrl());
                    analyticsConfig.setConfigUrl2(bean.getUploadStrategyUrl());
                }
                // 将埋点用的参数设置进去
                analyticsConfig.initAnalytics(context);
                // Runs whether or not the bean is valid, so an invalid cached bean still sets all
                // five switch fields from its getters.
                applyStrategy(bean);
                // Installed only after initAnalytics, so log events reach AnalyticsOps after it
                // has been initialized.
                LogUtils.setDharmaLog(new LogReporter());
            }
        });


    }

    /**
     * 进行网络请求获取策略
     * 策略获取后，直接使用策略中的信息，无论是否为空，都进行使用
     */
    public void loadStrategy(final Context context, String strategyUrl, final String guid2) {
        // The callback runs synchronously when strategyUrl is empty, and later on a response
        // otherwise.
        StrategyGetter strategyGetter = new StrategyGetter();
        strategyGetter.fetch(strategyUrl, new StrategyGetter.StrategyCallback() {
            @Override
            public void onResult(@NonNull StrategyBean bean) {
                // 保存到本地
                StrategyCache.getInstance().applyStrategy(bean).onSave(context);
                // 策略有效时使用策略中的开关和接口信息
                if (bean.isValid()) {
                    // Unlike init, switches change here only for a valid bean. An invalid bean
                    // leaves the previous switches in place, although it has already been saved to
                    // the cache above.
                    applyStrategy(bean);

                    // 直接设置策略返回的地址，如果为空，采用默认地址
                    analyticsConfig.setUploadUrl2(bean.getBaseCollectUrl());
                    analyticsConfig.setVehicleStatusUrl2(bean.getVehicleStatusCollectUrl());
                    analyticsConfig.setConfigUrl2(bean.getUploadStrategyUrl());
                }
                // 如果任意一个地址为空，就将所有地址设置为默认
                analyticsConfig.applyDefaults();

                // Replaces the guid given to init with this call's guid2 before AnalyticsOps is
                // initialized a second time, now with URLs filled in by applyDefaults.
                analyticsConfig.setGuid2(guid2);
                analyticsConfig.initAnalytics(context);

                // 设置SDK扩展属性：TA版本与TA厂商
                AnalyticsOps.Builder builder = new AnalyticsOps.Builder();
                CryptoSession.getInstance();
                AnalyticsOps.Builder addParams = builder
                        .addParams("ta_version", CryptoSession.getTaVersion());
                String taManufacturer;
                // Only the two Thales TA types report "Thales". Every other TaType reports
                // "quariria".
                switch (TaType.current) {
                    case ThalesTA_AES:
                    case ThalesTA_PKI:
                        taManufacturer = "Thales";
                        break;
                    default:
                        taManufacturer = "quariria";
                        break;
                }
                // Both extension params, ta_version and ta_manufacturer, are gathered in the
                // builder and handed to AnalyticsOps in a single call.
                AnalyticsOps.addAllSdkExtParam(addParams.addParams("ta_manufacturer", taManufacturer).getAll());
            }
        });
    }


    /**
     * Copies all five values with no range check. The enabled getters below interpret the switch
     * values.
     */
    void applyStrategy(@NonNull StrategyBean bean) {
        baseCollectSwitch = bean.getBaseCollectSwitch();
        vehicleStatusCollectSwitch = bean.getVehicleStatusCollectSwitch();
        vehicleStatusCollectStep = bean.getVehicleStatusCollectStep();
        vehicleLogSwitch = bean.getVehicleLogSwitch();
        vehicleLogLevel = bean.getVehicleLogLevel();
    }

    /**
     * A switch reads as on only when it equals ConfigDefaults.defaultCollectSwitch exactly; any
     * other value reads as off. The vehicle status and vehicle log getters below use the same
     * rule.
     */
    public boolean isBaseCollectEnabled() {
        return baseCollectSwitch == ConfigDefaults.defaultCollectSwitch;
    }

    public boolean isVehicleStatusCollectEnabled() {
        return vehicleStatusCollectSwitch == ConfigDefaults.defaultCollectSwitch;
    }

    public boolean isVehicleLogEnabled() {
        return vehicleLogSwitch == ConfigDefaults.defaultCollectSwitch;
    }

    public int getVehicleLogLevel() {
        return vehicleLogLevel;
    }

    public int getVehicleStatusCollectStep() {
        return vehicleStatusCollectStep;
    }

}
