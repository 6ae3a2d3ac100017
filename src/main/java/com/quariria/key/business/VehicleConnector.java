/*
 * Drives one vehicle's Bluetooth link from request to result. A connect request stores the
 * property and any waiting callback, then runs the key check. Only when the check succeeds does
 * the request reach the pool's BleBizConnector for this VIN. The anonymous BondCallback then turns
 * pairing, connection, failure and disconnection events into listener calls. The connected and
 * pairing flags and the one pending callback are shared between the caller and those events.
 */
package com.quariria.key.business;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleConnectionCache;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.ble.callback.BondCallback;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.exception.QuaririaException;

/**
 * One vehicle's connection: checks that the phone holds its key, then has the VIN's BleBizConnector
 * scan, pair and connect, and reports to the app's VehicleConnectListener (or, for its connection, to an
 * activation's callback when one waits).
 */
public class VehicleConnector {
    /** The application the BLE layer was set up with (one per process; each test run starts another). */
    private static Context bleContext;

    /**
     * Fixed at construction; the key check and the pool lookup use this VIN, not the VIN inside a
     * later property.
     */
    private final String vin;
    private QuaririaVehicleProperty vehicleProperty;
    /**
     * Holds at most one pending callback; a new connect request replaces an earlier one that has
     * not been answered yet.
     */
    private QuaririaCallback connectCallback;
    private boolean connected;
    /**
     * Set only by a PIN request, so onPairCompleted is reported only for a bond that needed a PIN,
     * and once per such pairing.
     */
    private boolean pairing;

    private final BondCallback bondCallback = new BondCallback() {
        @Override
        public void requestPin(String vin, String pin) {
            pairing = true;
            ConnectGlobalDelegate.getInstance().getListener().onReceivePairCode(vin, pin);
        }

        @Override
        public void onBonded(String vin) {
            if (pairing) {
                pairing = false;
                ConnectGlobalDelegate.getInstance().getListener().onPairCompleted();
            }
        }

        @Override
        public void onConnected(BleCallbackHolder holder, String vin) {
            connected = true;
            // Taking the callback clears it, so a later reconnection is reported to the global
            // listener rather than to an activation that was already answered.
            QuaririaCallback callback = takeCallback();
            if (callback != null) {
                callback.onSuccess(); // an activation's own link: the app hears of the connection made after it
            } else {
                ConnectGlobalDelegate.getInstance().getListener().onConnected(vin);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            connected = false;
            fail(new QuaririaException(errorCode));
        }

        @Override
        public void onDisconnected(String vin, int status) {
            connected = false;
            ConnectGlobalDelegate.getInstance().getListener().onDisconnect(vin);
        }
    };

    public VehicleConnector(String vin) {
        this.vin = vin;
    }

    /**
     * Synchronized read-and-clear, so when a success and a failure race each other only one of
     * them reaches the callback.
     */
    private synchronized QuaririaCallback takeCallback() {
        QuaririaCallback callback = connectCallback;
        connectCallback = null;
        return callback;
    }

    /**
     * The global listener hears every failure, even one whose callback is then also told; both get
     * the same exception.
     */
    private void fail(QuaririaException exception) {
        ConnectGlobalDelegate.getInstance().getListener().onConnectFail(vin, exception);
        QuaririaCallback callback = takeCallback();
        if (callback != null) {
            callback.onError(exception);
        }
    }

    public int connectVehicle(QuaririaVehicleProperty property) {
        return connectVehicleWithCallback(property, null);
    }

    /** 0 when the connection has started; 3000 for a property without VIN. */
    public int connectVehicleWithCallback(QuaririaVehicleProperty property, QuaririaCallback callback) {
        if (property == null || TextUtils.isEmpty(property.getVin())) {
            // Returned before any state changes, so a bad property leaves the stored property and
            // callback as they were.
            return 3000;
        }
        // The first property is always kept. A later one replaces it only if its secure-key policy
        // is nonzero, so a policy-0 request keeps the earlier property but still scans with the
        // new one's BLE id.
        if (property.getVehicleSecureKeyPolicy() != 0 || vehicleProperty == null) {
            vehicleProperty = property;
        }
        connectCallback = callback;
        KeyCheckHelper.checkKey(vin, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                startConnect(property);
            }

            @Override
            public void onError(QuaririaException exception) {
                LogUtils.e("VehicleConnector", "no usable key", exception.getErrorCode());
                fail(exception);
            }
        });
        // 0 means only that the key check has started; its failure arrives later through fail.
        return 0;
    }

    private void startConnect(QuaririaVehicleProperty property) {
        Context context = InitBusiness.getContext();
        if (context == null) {
            context = ContextCache.getContext();
        }
        // Sets up the BLE layer again only when the context differs by reference from the one it
        // was last set up with.
        if (context != bleContext) {
            BleBizConnector.initBle(context);
            bleContext = context;
        }
        BleBizConnector connector = (BleBizConnector) BleManager.getConnectionPool().get(vin);
        connector.setBondListener(bondCallback);
        BleConnectionCache.put(vin, connector);
        connector.startScan(property.getBleId(), vin);
    }

    public boolean isConnected() {
        return connected;
    }

    public QuaririaVehicleProperty getVehicleProperty() {
        return vehicleProperty;
    }

    public void releaseConnection(String vin) {
        BleBizConnector connector = (BleBizConnector) BleManager.getConnectionPool().peek(vin);
        if (connector != null) {
            connector.cancelRetry();
            connector.disconnect();
        }
        // Cleared even when the pool has no connector for the VIN.
        connected = false;
    }

    /** Parking data pushed by the vehicle (the parking engine is not in this build). */
    public void onPilotedParking(String vin, byte[] data) {
        LogUtils.d("VehicleConnector", "parking data", vin, data == null ? 0 : data.length);
    }
}
