/*
 * Initializes the Quariria secure key SDK once for any number of concurrent callers, then applies
 * BLE and keep-alive notification settings. initSDK either finishes at once when the SDK reports
 * it is already initialized, or queues the caller and starts initSecureKey. Callers arriving while
 * that call is pending only join the queue. The SDK callback then configures the SDK and
 * notification, and notifySuccess or notifyFailure drains the queue so each waiting caller hears
 * the shared outcome. INIT_LOCK guards the queue and the in-flight flag; user data comes from
 * TestUser, so TestUser.init should run first.
 */
package com.nx.isuzu.ble;

import android.content.Context;

import com.blankj.rxbus.RxBus;
import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.config.ble.BlePeripheralProperty;
import com.quariria.key.exception.QuaririaException;
import com.quariria.vck.alive.AliveKeeper;
import com.nx.isuzu.utils.BluetoothFeatureHelper;
import com.nx.isuzu.utils.QuaririaErrorDisposeKt;
import com.nx.kv.baselibrary.log.L;
import com.nx.kv.commonutils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class AppInitManager {

    /**
     * Every queued caller gets onSuccess or onFail when the shared initialization resolves; a
     * caller arriving after it is already done gets onSuccess directly.
     */
    public interface Callback {
        void onSuccess();
        void onFail(String msg);
    }

    private static final Object INIT_LOCK = new Object();
    /**
     * Callers waiting on the pending initSecureKey; guarded by INIT_LOCK and emptied only by
     * drainCallbacks.
     */
    private static final List<Callback> PENDING_CALLBACKS = new ArrayList<>();

    /**
     * True from the moment a caller starts initSecureKey until drainCallbacks runs; while it is
     * set, new callers are queued instead of starting a second init.
     */
    private static boolean initInFlight;

    public static void initSDK(Context appContext, Callback callback) {
        // A null callback returns before logging or touching the queue, so no init is started for
        // it.
        if (callback == null) {
            return;
        }
        BluetoothFeatureHelper.logDebug(
                "AppInitManager.initSDK",
                "start, contextNull=" + (appContext == null)
                        + ", phone=" + TestUser.getPhone()
                        + ", userId=" + TestUser.getUserId()
        );
        boolean alreadyInitialized = false;
        synchronized (INIT_LOCK) {
            if (initInFlight) {
                PENDING_CALLBACKS.add(callback);
                BluetoothFeatureHelper.logDebug("AppInitManager.initSDK", "join existing init");
                return;
            }
            // A status of 0 is taken as already initialized. The check and the flag update share
            // the lock, so two callers cannot both start init. Example: A and B call together, A
            // sets initInFlight, B joins the queue, and one success later both get onSuccess.
            alreadyInitialized = QuaririaSecureKeyManager.getInitializationStatus() == 0;
            if (!alreadyInitialized) {
                PENDING_CALLBACKS.add(callback);
                initInFlight = true;
            }
        }

        // This path runs outside the lock and answers only this caller; it still reapplies the
        // notification settings.
        if (alreadyInitialized) {
            BluetoothFeatureHelper.logDebug("AppInitManager.initSDK", "skip init, sdk already initialized");
            configNotification(appContext);
            callback.onSuccess();
            return;
        }
        // Keep-alive is enabled only on the fresh-init path, before initSecureKey.
        AliveKeeper.setSupportKeepAlive(appContext, true);
        // 配置初始化参数
        QuaririaSecureKeyManager.initSecureKey(
                appContext,
                new QuaririaInitConfiguration.Builder()
                        // 测试环境appId
                        .setAppId("YOUR_APP_ID")
                        .setAppToken(TestUser.getUserSig())
                        // 开发者ID
                        .setCompanyId("1")
                        // 本次业务会话ID
                        .setSession("0000")
                        // AppServer调用钥匙SDK服务端所使用的的域名
                        .setBaseUrl(getQuaririaBaseUrl())
                        // 开发者自行配置的服务器地址
                        .setPath("/sdk/apis/v3/business/operation")
                        // 手机号码，如果存在多开发者ID的情况，该参数必须配置
                        .setMobile(TestUser.getPhone())
                        // 开发者在AppServer端的userId
                        .setUserId(TestUser.getUserId())
                        .build(),
                // 初始化回调
                new QuaririaCallback() {
                    @Override
                    public void onSuccess() {
                        // 初始化成功，可以进入配置SDK
                        BluetoothFeatureHelper.logDebug("AppInitManager.initSDK", "initSecureKey success");
                        // Settings are applied before any waiter is told of success, so waiters
                        // see a configured SDK.
                        if (configSDK()) {
                            // 配置AppAlive SDK
                            configNotification(appContext);
                            notifySuccess();
                        } else {
                            // 配置SDK失败
                            BluetoothFeatureHelper.logDebug("AppInitManager.initSDK", "configSDK failed after init");
                            L.showShort("配置SDK失败，请检查相关代码");
                            notifyFailure("配置SDK失败，请检查相关代码");
                        }
                    }

                    @Override
                    public void onError(QuaririaException e) {
                        // 初始化失败
                        BluetoothFeatureHelper.logDebug(
                                "AppInitManager.initSDK",
                                "initSecureKey failed, " + BluetoothFeatureHelper.buildQuaririaErrorDebugInfo(e)
                        );
				    	// The raw error code goes on the RxBus PrintErrorLog topic; waiters
				    	// instead get the message built by QuaririaEDispose.
				    	RxBus.getDefault().post("PrintErrorLog", String.valueOf((e.errorCode)));
                        notifyFailure(QuaririaErrorDisposeKt.QuaririaEDispose(e));
                    }
                }
        );
    }

    private static void notifySuccess() {
        for (Callback callback : drainCallbacks()) {
            callback.onSuccess();
        }
    }

    private static void notifyFailure(String msg) {
        for (Callback callback : drainCallbacks()) {
            callback.onFail(msg);
        }
    }

    /**
     * Clears the flag, then copies and empties the queue, all in one locked step. Callbacks
     * therefore run outside the lock, and a caller that reenters initSDK from a callback starts a
     * fresh status check instead of joining a finished init.
     */
    private static List<Callback> drainCallbacks() {
        synchronized (INIT_LOCK) {
            initInFlight = false;
            List<Callback> callbacks = new ArrayList<>(PENDING_CALLBACKS);
            PENDING_CALLBACKS.clear();
            return callbacks;
        }
    }

    private static String getQuaririaBaseUrl() {
        // The isuzu.backend setting (e.g. the stand-in) is read at each init, as RetrofitManager does: it may change.
        if (System.getProperty("isuzu.backend") != null) return System.getProperty("isuzu.backend");
        // Without the system property, the ENVIRONMENT preference picks the host, defaulting to 2:
        // a value of 1 gives host, while 2 or any other value gives releaseHost.
        switch (PrefUtils.get("ENVIRONMENT", 2).intValue()) {
            case 1:
                return TestEnv.host;
            case 2:
                return TestEnv.releaseHost;
            default:
                return TestEnv.releaseHost;
        }
    }

    /**
     * 配置SDK
     */
    private static boolean configSDK() {
        // 配置Profile过滤属性
        QuaririaSecureKeyManager.setBlePeripheralProperty(new BlePeripheralProperty.Builder()
                // 配置BLE蓝牙设备名称前缀
                .setBleNamePrefix("CARKEY")
                // 配置蓝牙设备名称匹配方式
                .setBleNameType(2)
                // 配置是否过滤广播类型的蓝牙设备 1-标准
                .setBleAdvertisingType(1)
                // 配置Android端扫描GPS定位方式 5-自享GPS
                .setLocationType(5)
                // 配置过滤最小的MTU(最大传输单元)
                .setBleMtuSize(203)
                .build()
        );
        // 配置Profile过滤属性是否生效
        QuaririaSecureKeyManager.enableProfileSetting(false);
        // 配置Gatt协议版本
        QuaririaSecureKeyManager.setGattVersion(1);
        // 配置入车连接方式
        QuaririaSecureKeyManager.setVehicleActivationType(2);
        // 配置RTC校准方式
        QuaririaSecureKeyManager.setRtcCalibrationType(3);
        return true;
    }

    /**
     * Runs after every successful initSDK, on both the fresh and the already-initialized path.
     */
    private static void configNotification(Context appContext) {
        // 配置通知栏标题
        AliveKeeper.configAliveNotificationTitle(appContext, "数字钥匙");
        // 配置通知栏通知ID
        AliveKeeper.configAliveNotificationId(appContext, 2022);
    }

}
