/*
 * Clears the system pairing record for one Bluetooth device, chosen by MAC address, then turns the
 * adapter off and on again and reports success through the caller's callback. clearPairing
 * validates its input, finds the bonded device whose address matches, and calls removeBond through
 * reflection. It then disables the adapter and posts a delayed message, which the handler uses to
 * re-enable the adapter and, 2000 ms later, to call onSuccess. The singleton keeps the latest
 * callback and context in shared fields, so a second call made before those messages run takes
 * over the pending onSuccess.
 */
package com.quariria.key.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.check.precondition.PreconditionChecker;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothBondCleaner {
    private static BluetoothBondCleaner sInstance = new BluetoothBondCleaner();
    private WeakReference<Context> contextRef;
    private QuaririaCallback callback;
    private Handler handler;

    private static final int ENABLE_BLUETOOTH_MSG_WHAT = 288;
    private static final int ENABLE_BLUETOOTH_CALLBACK_MSG_WHAT = 289;
    private static final int ENABLE_BLUETOOTH_DELAY_TIME = 2000;

    private BluetoothBondCleaner() {
        contextRef = new WeakReference<>(null);
        // The handler uses the looper of the thread that first loads this class, because the
        // singleton is built in a static initializer.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == ENABLE_BLUETOOTH_MSG_WHAT) {
                    // The adapter is looked up again through the weak context, so if that context
                    // has been collected, enable is skipped but onSuccess still fires.
                    if (getBluetoothAdapter() != null) {
                        getBluetoothAdapter().enable(); // 打开系统蓝牙
                    }
                    // Success is reported about 4000 ms after clearPairing returns: 2000 ms before
                    // enable plus 2000 ms after it.
                    handler.sendEmptyMessageDelayed(ENABLE_BLUETOOTH_CALLBACK_MSG_WHAT, ENABLE_BLUETOOTH_DELAY_TIME);
                    return true;
                }

                if (msg.what == ENABLE_BLUETOOTH_CALLBACK_MSG_WHAT) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public static BluetoothBondCleaner getInstance() {
        return sInstance;
    }

    public final void clearPairing(Context context, String mac, QuaririaCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException("you must set callback");
        }

        // The precondition check runs against the context saved at init, not the one passed in.
        QuaririaException exception = new PreconditionChecker().getValidator().check(InitBusiness.getContext());
        if (exception != null) {
            callback.onError(exception);
            return;
        }

        if (context == null || TextUtils.isEmpty(mac)) {
            LogUtils.d(BluetoothBondCleaner.class, "" + (context == null) + ", mac === " + mac);
            callback.onError(new QuaririaException(3000, ""));
            return;
        }

        // The callback and context are stored only after validation, so rejected calls leave the
        // previous pending callback in place.
        this.callback = callback;
        contextRef = new WeakReference<>(context);

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            LogUtils.d(BluetoothBondCleaner.class, "");
            callback.onError(new QuaririaException(9999, ""));
            return;
        }

        // get paired device list
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothDevice device = null;
        for (BluetoothDevice bluetoothDevice : bondedDevices) {
            // Both sides drop colons and are upper-cased, so "aa:bb:cc:dd:ee:ff" and
            // "AABBCCDDEEFF" both become "AABBCCDDEEFF".
            String listMac = bluetoothDevice.getAddress().replace(":", "").toUpperCase();
            String macAddress = mac.replace(":", "").toUpperCase();
            if (!TextUtils.isEmpty(listMac)
                    && listMac.equals(macAddress)) {
                device = bluetoothDevice;
                break;
            }
        }

        // If no bonded device matches, the adapter is still cycled and onSuccess still follows.
        if (device != null) {
            try {
                LogUtils.d(BluetoothBondCleaner.class, "找到设备，开始清除配对");
                // removeBond is not public API, so it is looked up by name. Any failure here is
                // only logged and does not stop the restart.
                Method removeBondMethod = device.getClass().getMethod("removeBond", (Class[]) null);
                removeBondMethod.invoke(device, (Object[]) null);
            } catch (Exception e) {
                LogUtils.e(BluetoothBondCleaner.class, "清除配对记录失败，原因是：" + e.getMessage());
            }
        }

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
        // 延时后重新打开蓝牙
        handler.sendEmptyMessageDelayed(ENABLE_BLUETOOTH_MSG_WHAT, ENABLE_BLUETOOTH_DELAY_TIME);
    }

    private BluetoothAdapter getBluetoothAdapter() {
        // A collected context gives no adapter, and clearPairing then reports error 9999.
        if (contextRef.get() == null) {
            return null;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) contextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }

        return bluetoothManager.getAdapter();
    }
}
