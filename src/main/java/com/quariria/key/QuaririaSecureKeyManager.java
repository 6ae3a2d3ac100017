/*
 * Acts as a static facade: setters write BLE and activation settings into QuaririaSdkConfig, and
 * key queries and activation go straight to their handlers. Share, revoke and disable each post a
 * named request through RequestCenter. Each of these first passes ready, which needs the init flag
 * in ContextCache and a nonempty value. answer then maps the HTTP listener onto a
 * QuaririaCallback. initSecureKey stores the context before anything else runs. logout resets the
 * init flag, so ready rejects those server calls from then on.
 */
package com.quariria.key;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyQueryManager;
import com.quariria.key.business.activation.VehicleActivator;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.command.VehicleCommandSender;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.ble.BlePeripheralProperty;
import com.quariria.key.config.log.QuaririaLogListener;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleConnectListener;

import java.util.HashMap;
import java.util.List;

/**
 * The key SDK's entry point: each call hands on to the SDK class that does that work (VehicleActivator for
 * activation and its state, KeyQueryManager for the key lists, BusinessRegistry's VehicleConnector for the
 * connection, VehicleCommandSender for commands, RequestCenter for share, revoke, disable and logout).
 * Init runs through InitBusiness (runtime check, input checks, TA install, the key server's token).
 */
public final class QuaririaSecureKeyManager {
    private QuaririaSecureKeyManager() {
    }

    public static void initSecureKey(Context context, QuaririaInitConfiguration configuration, QuaririaCallback callback) {
        // ContextCache also holds the init flag that ready and logout check.
        ContextCache.getInstance().setContext(context);
        InitBusiness.getInstance().init2(context, configuration, callback);
    }

    /** 0 = initialised. */
    public static int getInitializationStatus() {
        return InitBusiness.getInitStatus();
    }

    /**
     * property must not be null; each of its five BLE fields is copied into the config.
     */
    public static void setBlePeripheralProperty(BlePeripheralProperty property) {
        QuaririaSdkConfig.setBleNamePrefix(property.getBleNamePrefix());
        QuaririaSdkConfig.setBleNameType(property.getBleNameType());
        QuaririaSdkConfig.setBleAdvertisingType(property.getBleAdvertisingType());
        QuaririaSdkConfig.setBleLocationType(property.getLocationType());
        QuaririaSdkConfig.setBleMtuSize(property.getBleMtuSize());
    }

    /** Nothing in the SDK's code here reads the profile filter switch, so it is not kept. */
    public static void enableProfileSetting(boolean enable) {
    }

    public static int setGattVersion(int version) {
        return QuaririaSdkConfig.setGattVersion(version);
    }

    public static void setVehicleActivationType(int type) {
        QuaririaSdkConfig.setActivationType(type);
    }

    public static void setRtcCalibrationType(int type) {
        QuaririaSdkConfig.setRtcCalibrateType(type);
    }

    public static void enableLog(boolean enable) {
        LogUtils.setEnable(enable);
    }

    public static void setLogListener(QuaririaLogListener listener) {
        LogUtils.setListener(listener);
    }

    private static VehicleActivator activator;

    /**
     * Creates one shared VehicleActivator lazily under the class lock, so enableSecureKey and
     * getSecureKeyEnabledState work on the same instance.
     */
    private static synchronized VehicleActivator activator() {
        if (activator == null) {
            activator = new VehicleActivator();
        }
        return activator;
    }

    public static void enableSecureKey(QuaririaVehicleProperty property, QuaririaCallback callback) {
        activator().activate(property, callback);
    }

    /** Server side: the key is disabled for the vin; then the secure element drops it (the BLE pairing cleanup comes with the connector). */
    public static void disableSecureKey(final String vin, final QuaririaCallback callback) {
        // ready checks the vin; when the check fails, the callback gets the error and no request
        // is sent.
        if (ready(callback, vin)) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("vin", vin);
            RequestCenter.request("disable", body, answer(new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    // The local key for the vin is deleted only after the server confirms; on an
                    // error it stays.
                    CryptoSession.getInstance().deleteKey(vin);
                    callback.onSuccess();
                }

                @Override
                public void onError(QuaririaException exception) {
                    callback.onError(exception);
                }
            }));
        }
    }

    public static void getSecureKeyEnabledState(String vin, QuaririaKeyEnabledStateCallback callback) {
        activator().checkActState(vin, callback);
    }

    public static void connectVehicleAutomatic(QuaririaVehicleProperty property) {
        // A null property looks up the registry with an empty vin, and the connector it returns is
        // still handed null.
        BusinessRegistry.getInstance().get(property == null ? "" : property.getVin()).connectVehicle(property);
    }

    /** 0 = connected, 1 = not. */
    public static int getVehicleConnectionStatus(String vin) {
        return BusinessRegistry.getInstance().get(vin).isConnected() ? 0 : 1;
    }

    public static void setVehicleConnectListener(VehicleConnectListener listener) {
        ConnectGlobalDelegate.getInstance().setListener(listener);
    }

    public static void setVehicleCommandListener(VehicleCommandListener listener) {
        VehicleCommandSender.getInstance().setListener(listener);
    }

    public static void sendVehicleCommand(QuaririaVehicleCommand command) {
        // The second argument is null here; setVehicleCommandListener is the only command listener
        // this facade offers.
        VehicleCommandSender.getInstance().sendCommand(command, null);
    }

    public static void getOwnedSecureKeys(List<String> vins, int keyStyleFlag, int keyStatusFlag, int pageNo, QuaririaKeysCallback callback) {
        KeyQueryManager.queryOwnedKeys(vins, keyStyleFlag, keyStatusFlag, pageNo, callback);
    }

    public static void getSharedSecureKeys(List<String> vins, int keyStyleFlag, int keyStatusFlag, int pageNo, QuaririaKeysCallback callback) {
        KeyQueryManager.querySharedKeys(vins, keyStyleFlag, keyStatusFlag, pageNo, callback);
    }

    public static void shareSecureKey(QuaririaSharedSecureKey key, QuaririaCallback callback) {
        // The key's vin is the value checked, so a null key fails ready with 3000 before
        // key.getVin() below is reached.
        if (ready(callback, key == null ? null : key.getVin())) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("vin", key.getVin());
            // kpre is sent as its string form, while the timestamps go as they are.
            body.put("kpre", String.valueOf(key.getKpre()));
            body.put("startTimestamp", key.getStartTimestamp());
            body.put("endTimestamp", key.getEndTimestamp());
            body.put("receiverMobile", key.getReceiverMobile());
            RequestCenter.request("share", body, answer(callback));
        }
    }

    public static void revokeSharedSecureKey(String keyId, String vin, QuaririaCallback callback) {
        // Only keyId is checked; vin goes into the body even when it is null or empty.
        if (ready(callback, keyId)) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("keyId", keyId);
            body.put("vin", vin);
            RequestCenter.request("revoke", body, answer(callback));
        }
    }

    /** Ends the vehicles' connections and the key server's session, and forgets the account, its authorization and the init state. */
    public static void logout() {
        // Connections are released first, whether or not init ever finished.
        BusinessRegistry.getInstance().releaseConnections();
        if (ContextCache.getInstance().isInitialized()) {
            // The server logout is sent only while initialised. Its outcome is only logged, and
            // the local state below is cleared without waiting for it.
            RequestCenter.request("logout", new HashMap<String, Object>(), new DisposeDataListener() {
                @Override
                public void onSuccess(Object response) {
                }

                @Override
                public void onFailure(OkHttpException exception) {
                    LogUtils.i(QuaririaSecureKeyManager.class, "logout: " + exception.getErrorCode());
                }
            });
        }
        AccountCacheManager.getInstance().clear(InitBusiness.getContext());
        // Cleared last, so ready rejects share, revoke and disable from here on with 1010.
        ContextCache.getInstance().setInitialized(false);
    }

    /** 1010 before init, 3000 for a missing key or vin. */
    private static boolean ready(QuaririaCallback callback, String value) {
        // Init is checked before the value. So shareSecureKey(null, cb) before init reports 1010,
        // and after init it reports 3000.
        if (!ContextCache.getInstance().isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return false;
        }
        // TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(value)) {
            callback.onError(new QuaririaException(3000));
            return false;
        }
        return true;
    }

    /**
     * The server's response object is dropped on success. On failure, the HTTP layer's error code
     * and message are kept.
     */
    private static DisposeDataListener answer(final QuaririaCallback callback) {
        return new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(OkHttpException exception) {
                callback.onError(new QuaririaException(exception.getErrorCode(), exception.getErrorMessage()));
            }
        };
    }
}
