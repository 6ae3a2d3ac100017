/*
 * Drives vehicle key activation as a chain of asynchronous steps that pass the same activator from
 * one listener to the next. activate or activateByVin checks preconditions and config, sets the
 * activating flag and calls downloadKey, which branches on key policy and activate type. On the
 * sign-data path it connects over BLE and, once connected, posts the bind step to a main-looper
 * handler. writeBindActivateData, BindVehicleListener, requestActAuth, ActivateAuthListener,
 * VerifyVehicleListener and downloadRealKey then run in that order. The listeners report failure
 * through onActivateFailed into the internal callback, which clears activating and notifies the
 * caller held in callbackHolder. checkActState separately reports whether a VIN is activated.
 */
package com.quariria.key.business.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.ble.bean.send.BleBindActivateRequest;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.KeyCheckHelper;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.keycheck.ResultCallback;
import com.quariria.key.business.keycheck.SignDataRequest;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.cache.AccountCacheManager;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.cert.PkiCertDownloader;
import com.quariria.key.compat.stone.business.check.precondition.PreconditionChecker;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActAuthRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.connection.BleConnectionPool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.module.ModuleHandler;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.tools.NetTool;
import com.loader.ResourceLoader;

public final class VehicleActivator {


    /**
     * Set in doActivate and cleared only by the internal callback's onSuccess or onError. While it
     * is true, activate and activateByVin answer 3001 and start nothing.
     */
    private boolean activating = false;
    /**
     * Holds the caller's callback, replaced on each accepted activate or checkActState call. The
     * internal callback and EnabledStateListener read from it when a flow finishes.
     */
    final CallbackHolder callbackHolder = new CallbackHolder();
    /**
     * One downloader is shared by every step, so the key downloads and the bind read and write
     * callbacks all use the same instance.
     */
    final KeyDownloader keyDownloader = new KeyDownloader();
    /**
     * Assigned only late in doActivate, after the loaded class's method has run. Until then
     * getActivatingVin returns the previous activation's VIN, or "" if there was none.
     */
    QuaririaVehicleProperty vehicleProperty;
    /**
     * Internal completion point: it clears activating, forwards the result to the caller and logs
     * the outcome to analytics.
     */
    QuaririaCallback callback;
    /**
     * Passed to the vehicle connector, so its onSuccess runs once the BLE connection is up.
     */
    ActivationCallback connectCallback;

    public VehicleActivator() {
        connectCallback = new ActivationCallback() {
            @Override
            public void onSuccess() {
                // Policy 2 has already fetched PKI certs in downloadKey, so once connected it
                // releases the connection and succeeds without the bind exchange.
                if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
                    String vin = vehicleProperty.getVin();
                    VehicleConnector vehicleConnector = BusinessRegistry.getConnectorMap().get(vin);
                    vehicleConnector.releaseConnection(vehicleProperty.getVin());
                    callback.onSuccess();
                } else {
                    // For location type 3 the bind step waits 1500 ms. Otherwise the delay is 0,
                    // but the step still runs later on the main looper rather than inline.
                    long delayTime = 0;
                    if (3 == SDKConfigManager.getBleLocationType()) {
                        delayTime = 1500;
                    }
                    timeoutHandler.sendEmptyMessageDelayed(2050, delayTime);
                }
            }

            @Override
            public void onError(QuaririaException exception) {
                onActivateFailed(exception);
            }
        };
        callback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                // The flag is cleared before the caller is notified, so a caller may start a new
                // activation from inside its callback without getting 3001.
                activating = false;
                callbackHolder.getCallback().onSuccess(getActivatingVin(VehicleActivator.this));
                AnalyticsTracker.getInstance().trackEvent("001001001",
                        new AnalyticsValue().put("vehicle_id", getActivatingVin(VehicleActivator.this)).put("state", "1"));
            }

            @Override
            public void onError(QuaririaException exception) {
                activating = false;
                callbackHolder.getCallback().onError(getActivatingVin(VehicleActivator.this), exception);
                AnalyticsTracker.getInstance().trackEvent("001001001",
                        new AnalyticsValue().put("vehicle_id", getActivatingVin(VehicleActivator.this)).put("state", "0")
                                .put("error_code", String.valueOf(exception.getErrorCode())));
            }
        };
    }

    /**
     * Java runs field initializers before the constructor body, so this handler already exists
     * when connectCallback is built above.
     */
    private Handler timeoutHandler = new BindStepHandler(this, Looper.getMainLooper());

    public boolean isActivating() {
        return activating;
    }

    /**
     * Removing a pending 2050 stops the bind step. Once the step has run, this has no effect.
     */
    public void cancelTimeout() {
        if (timeoutHandler == null) {
            return;
        }
        if (timeoutHandler.hasMessages(2050)) {
            timeoutHandler.removeMessages(2050);
        }
    }

    /**
     * A null callback throws IllegalArgumentException. Precondition failures are reported through
     * the listener as not checked, so the caller's onError gets the exception.
     */
    public void checkActState(String vin, QuaririaKeyEnabledStateCallback enabledStateCallback) {
        if (enabledStateCallback == null) {
            throw new IllegalArgumentException("You must set enabledStateCallback");
        } else {
            callbackHolder.setCallback(enabledStateCallback);
            KeyDownloader downloader = keyDownloader;
            KeyDownloader.DownloadListener listener = new EnabledStateListener(this);
            // Only the VIN is checked here, unlike doActivate, which also requires Bluetooth,
            // location, network and vehicle support.
            QuaririaException preException =
                    new PreconditionChecker().withVin(vin).build().check(InitBusiness.getContext());
            if (preException != null) {
                listener.onEnabledState(false, false, preException);
                return;
            }
            // offline: report the locally known state
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                // With checked true the exception is not read. For example, offline and locally
                // activated gives onEnabledState(true, true), and the caller receives
                // onSuccess(0).
                listener.onEnabledState(true, SignDataRequest.isLocallyActivated(vin), new QuaririaException());
                return;
            }
            // Online, the server's answer reaches EnabledStateListener through
            // ActStateResponseListener.
            RequestCenter.requestActState(new StateCheckRequest(vin), new ActStateResponseListener(downloader, listener, vin));
        }
    }


    /**
     * Builds a property from the three IDs and runs the same flow as activate. The return code is
     * dropped, so outcomes reach quaririaCallback only.
     */
    public void activateByVin(String bleId, String vin, String ven, QuaririaCallback quaririaCallback) {
        QuaririaVehicleProperty property = new QuaririaVehicleProperty().setVin(vin).setBleId(bleId).setVen(ven);
        LogUtils.i(this, "enter key activate");
        // A busy activator rejects the call before setCallback, so the running activation's caller
        // stays in the holder and still gets its result.
        if (activating) {
            quaririaCallback.onError(new QuaririaException(3001));
            return;
        }
        callbackHolder.setCallback(quaririaCallback);
        doActivate(property);
    }

    public int activate(QuaririaVehicleProperty vehicleProperty, QuaririaCallback callback) {
        LogUtils.i(this, "enter key activate");
        if (activating) {
            callback.onError(new QuaririaException(3001));
            return 3001;
        }
        callbackHolder.setCallback(callback);
        return doActivate(vehicleProperty);
    }

    /**
     * Returns 0 when the flow started, 1 when it failed before starting (already reported to the
     * caller) and 3001 when busy. Checked exceptions from the reflective calls escape unwrapped
     * through sneakyThrow.
     */
    private int doActivate(@NonNull QuaririaVehicleProperty property) {
        try {
            // 初始化埋点打开状态
            AnalyticsTracker.getInstance().init();

            LogUtils.d("VehicleActivator", property.getDescription());
            // precondition check
            QuaririaException preException =
                    new PreconditionChecker().withVin(property.getVin()).build()
                            .requireBluetooth()
                            .requireLocation()
                            .requireNetwork()
                            .requireVehicleSupport()
                            .check(InitBusiness.getContext());

            // Preconditions failing leaves activating untouched. The error is logged to analytics
            // and converted by toVckException. A code of 102 reaches the caller as 4009, matching
            // onActivateFailed, and any other code passes unchanged.
            if (null != preException) {
                AnalyticsTracker.getInstance().trackResult(
                        "001001001",
                        property.getVin(),
                        "0",
                        String.valueOf(preException.getErrorCode()), preException.getErrorMsg());
                QuaririaException failure = preException.toVckException();
                callbackHolder.getCallback().onError(getActivatingVin(this),
                        failure.getErrorCode() == 102 ? new QuaririaException(4009) : failure);
                return 1;
            }
            if (property == null || TextUtils.isEmpty(property.getVin())) {
                callbackHolder.getCallback().onError("", new QuaririaException(3000, "车辆信息传输有误"));
                return 1;
            }

            // Guards the flag again right before it is set. The public entry points check it too.
            if (activating) {
                LogUtils.e("VehicleActivator", "激活正在进行中...");
                callbackHolder.getCallback().onError(property.getVin(), new QuaririaException(3001));
                return 3001;
            }

            // From here the flag stays set until the internal callback clears it.
            activating = true;

            // instantiate a dynamically resolved class and invoke its entry method with the context
            Object target;
            // Loads a class through ResourceLoader and creates it with its no-argument
            // constructor. If the reflective failure carries a cause, that cause is rethrown
            // instead of the wrapper.
            try {
                char key = (char) (32359 - (android.os.Process.myPid() >> 22));
                long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                long packedPosition1 = ExpandableListView.getPackedPositionForGroup(0);
                target = ((Class) ResourceLoader.loadClass(key,
                        (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 33,
                        (packedPosition1 < 0L ? -1 : packedPosition1 == 0L ? 0 : 1) + 1518))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable t) {
                if (t.getCause() != null) {
                    throw t.getCause();
                } else {
                    throw t;
                }
            }
            // If InitBusiness has no context yet, ContextCache is initialised and its context is
            // used instead.
            Context context = InitBusiness.getContext();
            if (context == null) {
                ContextCache.init();
                context = ContextCache.getContext();
            }
            // Calls the loaded class's method on the new instance with the context and a null
            // listener. A wrapped cause is rethrown the same way as above.
            try {
                Object[] parameter = new Object[2];
                parameter[0] = context;
                parameter[1] = null;
                ((Class) ResourceLoader.loadClass((char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 32359),
                        TextUtils.getOffsetAfter("", 0) + 33, 1517 - TextUtils.lastIndexOf("", '0', 0)))
                        .getMethod("O00000oO", Context.class, ModuleHandler.Listener.class).invoke(target, parameter);
            } catch (Throwable e) {
                if (e.getCause() != null) {
                    throw e.getCause();
                } else {
                    throw e;
                }
            }


            // Stored only after the module call succeeds, so everything from here on reports this
            // VIN.
            this.vehicleProperty = property;

            // Checked after activating is set, so a config error goes through onActivateFailed,
            // which clears the flag.
            int errorCode = checkActivateConfig();

            if (errorCode != 0) {
                onActivateFailed(new QuaririaException(errorCode));
                return 1;
            }

            // Network is checked again here even though the preconditions required it. Losing it
            // now fails with 4000.
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                onActivateFailed(new QuaririaException(4000));
                return 1;
            }
            LogUtils.d("激活获取车辆信息！");


            // Returning 0 only means the chain started, and the result reaches the caller through
            // the callbacks.
            downloadKey(property);
            return 0;
        } catch (Throwable t) {
            // Rethrows any Throwable, checked ones included, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Policy 2 fetches PKI certs and then connects. Otherwise, activate type 1 downloads the key
     * directly with empty data and finishes in KeyDownloadListener. Other types first fetch sign
     * data, then connect and run the bind exchange.
     */
    private void downloadKey(QuaririaVehicleProperty vehicleProperty) {

        // Once the certs are in place the connect happens, and connectCallback then finishes
        // without the bind exchange.
        if (vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            PkiCertDownloader pk = new PkiCertDownloader();
            pk.ensureCerts(vehicleProperty.getVin(), new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    connectForActivate(VehicleActivator.this);
                }

                @Override
                public void onError(QuaririaException exception) {
                    onActivateFailed(exception);
                }
            });


        } else {
            // Activate type 1 skips sign data and the BLE bind steps, downloading with empty data
            // straight away.
            if (SDKConfigManager.getActivateType() == 1) {
                String vin = this.vehicleProperty != null ? this.vehicleProperty.getVin() : "";
                keyDownloader.download(vin, "", new KeyDownloadListener(this, vin));
            } else {
                String vin = this.vehicleProperty != null ? this.vehicleProperty.getVin() : "";
                String ven = this.vehicleProperty != null ? this.vehicleProperty.getVen() : "";
                SignDataRequest.sendRequest(vin, ven, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, QuaririaException exception) {
                        // On failure the code and message are read from the exception, so
                        // ResultCallback must supply one when result is false.
                        AnalyticsTracker.getInstance().trackResult(
                                "001014001",
                                getActivatingVin(VehicleActivator.this),
                                result ? "1" : "0",
                                result ? "" : String.valueOf(exception.getErrorCode()),
                                result ? "下载激活钥匙成功" : exception.getErrorMsg());
                        if (result) {
                            connectForActivate(VehicleActivator.this);
                        } else {
                            onActivateFailed(exception);
                        }
                    }
                });
            }
        }
    }


    /**
     * Checks run in order and the first missing setting wins. For example, activate type 0 with an
     * empty prefix returns 6303, not 6301.
     */
    private static int checkActivateConfig() {

        if (SDKConfigManager.getActivateType() == 0) {
            LogUtils.e("VehicleActivator", "未设置车辆激活方式");
            return 6303;
        }

        if (TextUtils.isEmpty(SDKConfigManager.getBlePeripheralPrefix())) {
            LogUtils.e("VehicleActivator", "未设置车辆蓝牙设备名称前缀");
            return 6301;
        }

        if (SDKConfigManager.getBleNameType() == 0) {
            LogUtils.e("VehicleActivator", "未设置蓝牙设备名称的类型");
            return 6302;
        }
        return 0;
    }

    /**
     * Every listener failure funnels through here into the internal callback, which clears
     * activating.
     */
    void onActivateFailed(QuaririaException exception) {
        LogUtils.d("VehicleActivator", "actVehicleFail() errorCode:" + exception.getErrorCode() + ",errorMsg:" + exception.getErrorMsg());
        // For example, a server error 102 reaches the caller as 4009, and any other code passes
        // through unchanged.
        if (exception.getErrorCode() == 102) {
            exception = new QuaririaException(4009);
        }
        callback.onError(exception);
    }

    /**
     * Name types 2 and 4 without a BLE id run a key check first, and ActivationKeyCheckCallback connects
     * afterwards. All other cases connect at once with the connector registered for the VIN.
     */
    static void connectForActivate(VehicleActivator activator) {
        // these name types need a key check before the vehicle can be found without a BLE id
        if ((SDKConfigManager.getBleNameType() == 2 || SDKConfigManager.getBleNameType() == 4) &&
                TextUtils.isEmpty(activator.vehicleProperty.getBleId())) {
            // The key check result arrives in ActivationKeyCheckCallback, which then connects with
            // the same connector and callback as the else branch.
            KeyCheckHelper.checkKey(activator.vehicleProperty.getVin(), new ActivationKeyCheckCallback(activator));
        } else {
            //connect车辆
            String vin = activator.vehicleProperty.getVin();
            VehicleConnector vehicleConnector = BusinessRegistry.getConnectorMap().get(vin);
            // The int is only logged, and the outcome arrives through connectCallback.
            int result = vehicleConnector.connectVehicleWithCallback(activator.vehicleProperty, activator.connectCallback);
            LogUtils.d("VehicleActivator", String.valueOf(result));
        }
    }

    /**
     * Used by the callbacks and analytics, it returns "" when no property has been stored yet.
     */
    static String getActivatingVin(VehicleActivator activator) {
        QuaririaVehicleProperty property = activator.vehicleProperty;
        if (property != null) {
            return property.getVin();
        }
        return "";
    }

    /**
     * Bind step one sends the VIN and the account phone over the vehicle's BLE connection.
     * BindVehicleListener receives the reply. An empty VIN sends with null connection info.
     */
    static void writeBindActivateData(VehicleActivator activator, String vin) {
        LogUtils.d("VehicleActivator", "writeBindActivateData() ");
        KeyDownloader keyDownloader = activator.keyDownloader;
        BindVehicleListener listener = new BindVehicleListener(activator, vin);
        BleBindActivateRequest request = new BleBindActivateRequest();
        request.setVin(vin);
        // Requires a cached account for the context. A null account here throws
        // NullPointerException.
        request.setPhone(AccountCacheManager.getInstance().getAccount(InitBusiness.getContext()).getPhone());
        // A sender must be registered for the VIN. The pooled connection must also be a
        // BleBizConnector for the cast.
        BleRequestSender sender = BleRequestRegistry.getSenderMap().get(vin);
        BleConnectionPool connectionPool = BleManager.getConnectionPool();
        // Both the write result and the vehicle's reply are adapted onto BindVehicleListener
        // through the shared keyDownloader.
        sender.send(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) connectionPool.get(vin)).getConnectInfo(), request,
                new BindActivateWriteCallback(keyDownloader, listener), new BindActivateResponseCallback(keyDownloader, listener));
    }

    /**
     * Bind step two forwards the vehicle's bind data to the cloud for auth. ActivateAuthListener
     * receives the result.
     */
    static void requestActAuth(VehicleActivator activator, String vin, String data) {
        LogUtils.i(activator, "把激活数据发往云端认证! " + data);
        String signedData = data;
        // In debug mode, data longer than 8 characters has its first 8 replaced with a fixed
        // prefix. For example, "0011223344" becomes "F5065A3C44".
        if (SDKConfigManager.isSupportDebug() && signedData.length() > 8) {
            signedData = "F5065A3C" + signedData.substring(8);
        }
        KeyDownloader keyDownloader = activator.keyDownloader;
        ActivateAuthListener listener = new ActivateAuthListener(activator, vin);
        RequestCenter.requestActAuth(new ActAuthRequest(vin, signedData), new ActAuthResponseListener(keyDownloader, listener));
    }

    /**
     * Final step: downloads the real key using the vehicle-verified data, and KeyDownloadListener
     * finishes activation.
     */
    static void downloadRealKey(VehicleActivator activator, String vin, String data) {
        // Uses the same download call and listener as the activate-type-1 path, but passes the
        // vehicle-verified data instead of "".
        activator.keyDownloader.download(vin, data, new KeyDownloadListener(activator, vin));
    }

    /**
     * The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
     * treats the call as exiting. The unchecked cast means nothing wraps the throwable, and the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
