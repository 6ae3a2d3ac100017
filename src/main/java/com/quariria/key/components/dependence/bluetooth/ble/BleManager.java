/*
 * Singleton that scans for vehicles and runs one GATT link per device address. startScan filters
 * devices by name prefix and an optional MAC address. connect opens the link and records its
 * state, and then readCharacteristic, openNotify, requestMtu and write act on the BluetoothGatt
 * stored for that address. When a Peripheral is set and accepts the holder's device, each of these
 * is answered in process instead, and its answers come back through onNotify. All state lives in
 * maps keyed by address: link states, open GATTs, and pending read, MTU, connection and notify
 * callbacks. write needs getConnectionState to report STATE_CONNECTED, so connect must come first.
 */
package com.quariria.key.components.dependence.bluetooth.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.connection.BleConnectionPool;

import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.ble.callback.BleReadCallback;
import com.quariria.key.components.dependence.bluetooth.ble.callback.GattCallback;
import com.quariria.key.components.dependence.bluetooth.ble.callback.MtuCallback;
import com.quariria.key.components.dependence.bluetooth.ble.callback.NotifyCallback;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The one class of the SDK's BLE layer that talks GATT: connect, read, write, notify, MTU.
 * A Peripheral set with setPeripheral answers in place of the radio's GATT link (the car
 * stand-in under Robolectric, whose Bluetooth shadows record writes but carry no peer).
 */
@SuppressLint("MissingPermission")
public final class BleManager {
    /** A peripheral answering GATT operations in process. */
    public interface Peripheral {
        /** The advertising device. */
        BluetoothDevice device();

        /** The advertised name. */
        String name();

        /**
         * Decides, through inProcess, whether connect, read, notify, MTU and write for this device
         * go to the peripheral instead of BluetoothGatt.
         */
        boolean accepts(BluetoothDevice device);

        /**
         * Answers synchronously; a null return is reported by readCharacteristic as read failure
         * 102.
         */
        byte[] read(String serviceUuid, String characteristicUuid);

        /** Writes one message; answers come back through BleManager.onNotify. */
        void write(BluetoothDevice device, byte[] data);
    }

    /**
     * Characteristics under SERVICE_UUID: openNotify enables NOTIFY_UUID and write sends on
     * WRITE_UUID, each parsed with UUID.fromString at lookup time.
     */
    public static final String SERVICE_UUID = "0000fee0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fee1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fee2-0000-1000-8000-00805f9b34fb";
    public static final String PAIR_STATUS_UUID = "0000fee3-0000-1000-8000-00805f9b34fb";
    /**
     * The client configuration descriptor that openNotify writes ENABLE_NOTIFICATION_VALUE to;
     * enabling notifications at the peer takes this descriptor write as well as the local
     * setCharacteristicNotification.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Devices the scan finds. */
    public interface ScanListener {
        void onFound(ScanResult result);

        /**
         * Gets the platform's scan error code, 102 when no LE scanner is available, or 103 when
         * the scan timeout passes before stopScan or a new startScan replaced this listener.
         */
        void onFailed(int errorCode);
    }

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static final BleManager INSTANCE = new BleManager();
    /**
     * One static pool for every user of BleManager; each call of generate returns a new
     * BleBizConnector.
     */
    private static final BleConnectionPool connectionPool = new BleConnectionPool() {
        @Override
        protected Object generate() {
            return new BleBizConnector();
        }
    };
    /**
     * Kept so stopScan can hand the same callback object back to the scanner; null when no
     * platform scan runs, including on the in-process path.
     */
    private ScanCallback platformScan;
    /**
     * Identity of the current scan; posted found and timeout tasks compare against it and do
     * nothing once stopScan or a new startScan has replaced it.
     */
    private ScanListener scanListener;

    private Context context;
    private long scanTimeout;
    private Peripheral peripheral;
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Synchronized because onConnectionStateChange writes it on the GATT callback thread while
     * callers read it through getConnectionState and write.
     */
    private final Map<String, Integer> states = Collections.synchronizedMap(new HashMap<>());
    /**
     * One pending read per address: a second read before the first answers replaces the earlier
     * callback, which is then never called.
     */
    private final Map<String, BleReadCallback> readCallbacks = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, MtuCallback> mtuCallbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Removed by disconnect and onPeripheralDisconnected, each of which then sends a final
     * onLinkDisconnected.
     */
    private final Map<String, GattCallback> callbacks = new HashMap<>();
    /**
     * Target of onNotify per address; disconnect, onPeripheralDisconnected and onBluetoothOff drop
     * it so later data is discarded.
     */
    private final Map<String, NotifyCallback> notifyCallbacks = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** The BleBizConnector of each VIN. */
    public static BleConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /** Scans for a device whose name starts with the prefix (and has the address, when one is given). */
    public void startScan(String prefix, String macAddress, ScanListener listener) {
        // Stopping first clears the previous listener, so that scan's posted tasks see a different
        // scanListener and stay silent.
        stopScan();
        scanListener = listener;
        // In-process path: at most one result, posted to the main looper rather than called
        // inline, and delivered only if this scan is still current; no timeout is scheduled here.
        if (peripheral != null) {
            BluetoothDevice device = peripheral.device();
            if (matches(peripheral.name(), device.getAddress(), prefix, macAddress)) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (scanListener == listener) {
                        // The in-process result has a fixed RSSI of -50 and no scan record.
                        listener.onFound(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
                    }
                });
            }
            return;
        }
        // getDefaultAdapter is null without Bluetooth hardware and getBluetoothLeScanner is null
        // while Bluetooth is off; either case ends in failure 102 before any scan starts.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onFailed(102);
            return;
        }
        platformScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (matches(result.getDevice().getName(), result.getDevice().getAddress(), prefix, macAddress)) {
                    listener.onFound(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onFailed(errorCode);
            }
        };
        scanner.startScan(platformScan);
        // A scanTimeout of zero (the default) or less scans until stopScan; otherwise 103 fires
        // even if devices were found, because onFound leaves scanListener set.
        if (scanTimeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (scanListener == listener) { // no such device found within the scan timeout
                    stopScan();
                    listener.onFailed(103);
                }
            }, scanTimeout);
        }
    }

    /**
     * A null prefix accepts any named device, and a null or empty MAC skips the address check; a
     * device without a name never matches. Example: name "ABC1", prefix "ABC", MAC null gives
     * true.
     */
    private static boolean matches(String name, String address, String prefix, String macAddress) {
        return name != null && name.startsWith(prefix == null ? "" : prefix)
                && (macAddress == null || macAddress.isEmpty() || macAddress.equalsIgnoreCase(address));
    }

    public void stopScan() {
        // Cleared before the platform stop so this scan's delayed tasks become no-ops.
        scanListener = null;
        if (platformScan != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With Bluetooth off there is no scanner to stop; the callback is simply dropped.
            if (adapter != null && adapter.getBluetoothLeScanner() != null) {
                adapter.getBluetoothLeScanner().stopScan(platformScan);
            }
            platformScan = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public void setPeripheral(Peripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * False for a null holder or when no peripheral is set.
     */
    private boolean inProcess(BleCallbackHolder holder) {
        return peripheral != null && holder != null && peripheral.accepts(holder.getDevice());
    }

    public void connect(BleCallbackHolder holder, GattCallback callback) {
        String address = holder.getAddress();
        // Registered before anything else so that disconnect can find and notify it even while the
        // attempt is in progress.
        callbacks.put(address, callback);
        callback.onConnecting();
        // In-process connection completes synchronously with a null BluetoothGatt, so GattCallback
        // implementations must accept a null gatt.
        if (inProcess(holder)) {
            states.put(address, BluetoothProfile.STATE_CONNECTED);
            callback.onGattConnected(holder, null);
            return;
        }
        // autoConnect false asks for a direct connection attempt; onGattConnected fires only after
        // service discovery, so the characteristic lookups below can find the services.
        BluetoothGatt gatt = holder.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // Recorded before discovery, so write already passes the state check during
                // discovery, and then fails with 104 because the characteristic is not yet found.
                states.put(address, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    callback.onLinkDisconnected(false, status);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onGattConnected(holder, g);
                } else {
                    callback.onConnectFailed(new BleWriteException(status, "service discovery failed"));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                // Uses the same entry point as the in-process peripheral's answers, so
                // NotifyCallback receivers see both paths alike.
                onNotify(address, characteristic.getValue());
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // remove rather than get, so each pending read is answered once; an answer with no
                // pending callback is ignored.
                BleReadCallback readCallback = readCallbacks.remove(address);
                if (readCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    readCallback.onRead(characteristic.getValue());
                } else {
                    readCallback.onReadFailed(new BleWriteException(102, "蓝牙读取失败"));
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                // Same one-shot rule as reads: the pending MTU callback is removed before it is
                // called.
                MtuCallback mtuCallback = mtuCallbacks.remove(address);
                if (mtuCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mtuCallback.onSuccess(mtu);
                } else {
                    mtuCallback.onFailure(new BleWriteException(103, "蓝牙MTU设置失败"));
                }
            }
        });
        // With a null GATT nothing is stored, and the recorded state is left unchanged.
        if (gatt == null) {
            callback.onConnectFailed(new BleWriteException(100, "蓝牙连接失败"));
        } else {
            gatts.put(address, gatt);
        }
    }

    /**
     * Null holders and addresses never seen count as disconnected.
     */
    public int getConnectionState(BleCallbackHolder holder) {
        if (holder == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        Integer state = states.get(holder.getAddress());
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    public void disconnect(BleCallbackHolder holder) {
        String address = holder.getAddress();
        // Marked disconnected first, so writes issued from inside the callbacks below already fail
        // with 4006.
        states.put(address, BluetoothProfile.STATE_DISCONNECTED);
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            // close releases the client; a later connect opens a new BluetoothGatt instead of
            // reusing this one.
            gatt.disconnect();
            gatt.close();
        }
        notifyCallbacks.remove(address);
        GattCallback callback = callbacks.remove(address);
        if (callback != null) {
            // intentional true with status 0 sets this apart from drops reported by the radio or
            // the peripheral.
            callback.onLinkDisconnected(true, 0);
        }
    }

    /** The peripheral dropped the link. */
    public void onPeripheralDisconnected(String address) {
        // Reports intentional false with status 19, and touches no BluetoothGatt.
        states.put(address, BluetoothProfile.STATE_DISCONNECTED);
        notifyCallbacks.remove(address);
        GattCallback callback = callbacks.remove(address);
        if (callback != null) {
            callback.onLinkDisconnected(false, 19);
        }
    }

    public void onBluetoothOff() {
        // Drops all states and GATTs without disconnect calls or GattCallback events; connection
        // callbacks and pending read and MTU callbacks stay registered.
        states.clear();
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
        notifyCallbacks.clear();
    }

    /**
     * Null when the address has no GATT, or when its services lack the service or characteristic,
     * for example before discovery has finished.
     */
    private BluetoothGattCharacteristic characteristic(BleCallbackHolder holder, String service, String uuid) {
        BluetoothGatt gatt = gatts.get(holder.getAddress());
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(UUID.fromString(service));
        return gattService == null ? null : gattService.getCharacteristic(UUID.fromString(uuid));
    }

    public void readCharacteristic(BleCallbackHolder holder, String service, String uuid, BleReadCallback callback) {
        if (inProcess(holder)) {
            byte[] value = peripheral.read(service, uuid);
            if (value == null) {
                callback.onReadFailed(new BleWriteException(102, "无此蓝牙特征值"));
            } else {
                callback.onRead(value);
            }
            return;
        }
        // A null service or uuid skips the lookup and fails below with 102.
        BluetoothGattCharacteristic characteristic = service == null || uuid == null ? null : characteristic(holder, service, uuid);
        // Registered before the request is issued so a fast answer on the GATT thread finds it;
        // removed again if the request cannot be issued.
        readCallbacks.put(holder.getAddress(), callback);
        // A non-null characteristic implies the gatts entry exists, since characteristic() only
        // finds one through it.
        if (characteristic == null || !gatts.get(holder.getAddress()).readCharacteristic(characteristic)) {
            readCallbacks.remove(holder.getAddress());
            callback.onReadFailed(new BleWriteException(102, "蓝牙读取失败"));
        }
    }

    public void openNotify(BleCallbackHolder holder, NotifyCallback callback) {
        // Registered on both paths; in-process data reaches it through onNotify without any
        // descriptor write.
        notifyCallbacks.put(holder.getAddress(), callback);
        if (!inProcess(holder)) {
            // If the characteristic or descriptor is missing, the registration stays but nothing
            // is enabled at the peer, and no error is reported.
            BluetoothGattCharacteristic characteristic = characteristic(holder, SERVICE_UUID, NOTIFY_UUID);
            if (characteristic != null) {
                gatts.get(holder.getAddress()).setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatts.get(holder.getAddress()).writeDescriptor(descriptor);
                }
            }
        }
    }

    public void closeNotify(BleCallbackHolder holder) {
        if (holder != null) {
            notifyCallbacks.remove(holder.getAddress());
        }
    }

    /** Data from the vehicle's notify characteristic. */
    public void onNotify(String address, byte[] value) {
        // Data for an address with no receiver is dropped.
        NotifyCallback callback = notifyCallbacks.get(address);
        if (callback != null) {
            callback.onNotify(value);
        }
    }

    public void requestMtu(BleCallbackHolder holder, int mtu, MtuCallback callback) {
        if (inProcess(holder)) {
            // In process, the requested MTU is echoed back as granted.
            callback.onSuccess(mtu);
            return;
        }
        BluetoothGatt gatt = gatts.get(holder.getAddress());
        // Same order as reads: registered first, removed on immediate failure.
        mtuCallbacks.put(holder.getAddress(), callback);
        if (gatt == null || !gatt.requestMtu(mtu)) {
            mtuCallbacks.remove(holder.getAddress());
            callback.onFailure(new BleWriteException(103, "蓝牙MTU设置失败"));
        }
    }

    public void write(BleCallbackHolder holder, byte[] data, BleWriteCallback callback) {
        // Checked first on both paths; STATE_CONNECTED is set by in-process connect or by the GATT
        // state change.
        if (getConnectionState(holder) != BluetoothProfile.STATE_CONNECTED) {
            callback.onWriteFailure(new BleWriteException(4006, "车辆未连接"));
            return;
        }
        if (inProcess(holder)) {
            // Success is reported before the data goes to the peripheral, so if the peripheral
            // answers inline through onNotify, the caller has already seen the write complete; the
            // whole message counts as one of one packets.
            callback.onWriteSuccess(1, 1, data);
            peripheral.write(holder.getDevice(), data);
            return;
        }
        BluetoothGattCharacteristic characteristic = characteristic(holder, SERVICE_UUID, WRITE_UUID);
        if (characteristic != null) {
            characteristic.setValue(data);
            // A true return means the stack accepted the write, not that it completed; the same
            // counts of one of one are reported.
            if (gatts.get(holder.getAddress()).writeCharacteristic(characteristic)) {
                callback.onWriteSuccess(1, 1, data);
                return;
            }
        }
        // A missing characteristic and a refused write both end in 104.
        callback.onWriteFailure(new BleWriteException(104, "蓝牙写入失败"));
    }
}
