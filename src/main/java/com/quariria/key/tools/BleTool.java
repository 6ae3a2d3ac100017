/*
 * Answers Bluetooth Low Energy capability questions: OS level, device feature, and whether the
 * adapter is on. It also hands out the adapter's LE scanner. Adapter lookups go through the system
 * BluetoothManager, and a missing manager or adapter gives false or null.
 */
package com.quariria.key.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quariria.key.util.DLog;

public class BleTool {

    //判断是否支持利用蓝牙技术连接
    public static boolean isBleSDKSupport() {
        // True on API 23 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isBleSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBleEnable(Context context) {
        // A null context is logged and reported as not enabled instead of failing on
        // getSystemService.
        if (context == null) {
            DLog.e("BleTool", "Context is null ！！！");
            return false;
        }
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        // True only when an adapter exists and is switched on.
        return !(adapter == null || !adapter.isEnabled());
    }

    public static boolean isBleNotEnable(Context context) {
        return !isBleEnable(context);
    }


    private static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            DLog.e("BleTool", "BluetoothManager is null ！！！");
            return null;
        }

        return bluetoothManager.getAdapter();
    }

    public static BluetoothLeScanner getBluetoothLeScanner(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter == null) {
            return null;
        }
        // On Android this can also be null while Bluetooth is off, so callers must check the
        // result.
        return adapter.getBluetoothLeScanner();
    }
}
