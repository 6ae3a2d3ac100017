/*
 * Holds the identity values and three collection URLs for AnalyticsOps, then initializes that SDK
 * from them. A caller constructs it with user id, mobile, app id and guid, then may set URLs or a
 * new guid through the setters and may call applyDefaults, and finally calls initAnalytics. Each
 * call to initAnalytics reads the fields as they stand at that moment, so setters must run before
 * it to affect that initialization.
 */
package com.quariria.key.components.dependence.analytics;

import android.content.Context;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.encrypt.EncryptCallBack;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.config.ConfigDefaults;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.util.TextUtils;

public final class AnalyticsConfig {
    private String uploadUrl;
    private String configUrl;
    private String vehicleStatusUrl;
    private String userId;      //用户id
    private String mobile;      //手机号
    private String appId;       //appId
    private String guid;

    public AnalyticsConfig(String userId, String mobile, String appId, String guid) {
        this.userId = userId;
        this.mobile = mobile;
        this.appId = appId;
        this.guid = guid;
    }

    public void setGuid2(String guid) {
        this.guid = guid;
    }

    public void setUploadUrl2(String url2) {
        this.uploadUrl = url2;
    }

    public void setConfigUrl2(String url2) {
        this.configUrl = url2;
    }

    public void setVehicleStatusUrl2(String url2) {
        this.vehicleStatusUrl = url2;
    }

    /**
     * All-or-nothing: the current URLs are kept only when all three are non-empty. If any one is
     * empty, all three are replaced by ConfigDefaults values. For example, with upload and config
     * URLs set but the vehicle status URL empty, all three become defaults.
     */
    public void applyDefaults() {
        if (TextUtils.isNotEmpty(uploadUrl) && TextUtils.isNotEmpty(configUrl) && TextUtils.isNotEmpty(vehicleStatusUrl)) {
            return;
        }
        uploadUrl = ConfigDefaults.defaultBaseCollectUrl;
        vehicleStatusUrl = ConfigDefaults.defaultVehicleStatusCollectUrl;
        configUrl = ConfigDefaults.defaultUploadStrategyUrl;
    }

    /**
     * Builds an AresConfiguration from the current fields and initializes AnalyticsOps with it,
     * then sets telephone and user id. The encrypt callback passes every content string to the
     * CryptoHelper singleton. URLs that were never set reach the builder as null.
     */
    public void initAnalytics(Context context) {
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() before init()...");

        // 初始化AnalyticsOps
        AnalyticsOps.init(context, new AresConfiguration.Builder()
                .setGuid(guid) // 唯一标识
                .setAppId(appId) // app标识
                .setConfigUrl(configUrl) // 配置信息地址
                .setUploadUrl(uploadUrl) // 用户数据上传地址
                .setLogEnable(false)  // 关闭日志
                .setVehicleStatusUrl(vehicleStatusUrl)  // 车端状态信息
                .setEncryptCallBack(new EncryptCallBack() {
                    @Override
                    public String onEncrypt(String content) {
                        return CryptoHelper.getInstance().encrypt(content);
                    }
                })
                .build()
        );
        // 设置用户属性
        AnalyticsOps.setTelephone(mobile);
        AnalyticsOps.setUserId(userId);
        // 设置vck的版本
        AnalyticsOps.setVckVersion("3.0.0");

        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() end...，vckVersion:" + "3.0.0");
    }

}
