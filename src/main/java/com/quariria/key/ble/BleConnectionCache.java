/*
 * Fans the system's Bluetooth broadcasts out to the registered connectors through one static
 * receiver. register attaches it to the application context. put and remove change the map, and
 * the receiver walks a copy taken under the class lock.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connectors with a link in progress or up, by VIN, and the one receiver that hands them the
 * system's bond and adapter broadcasts.
 */
public final class BleConnectionCache {
    /**
     * LinkedHashMap keeps insertion order, so broadcasts reach connectors in the order they were
     * added. Putting an existing VIN again replaces its connector in place.
     */
    private static final Map<String, BleBizConnector> connectors = new LinkedHashMap<>();
    /** The application the receiver is registered with (one per process; each test run starts another). */
    private static Context registered;

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the switch to off is passed on; other adapter states are dropped.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    // Iterating a copy lets a connector remove itself from the map while it is
                    // being notified.
                    for (BleBizConnector connector : snapshot()) {
                        connector.onBluetoothOff();
                    }
                }
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            for (BleBizConnector connector : snapshot()) {
                // The receiver does no filtering by device; every connector gets every bond or
                // pairing broadcast.
                connector.onBondBroadcast(this, device, action, intent);
            }
        }
    };

    private BleConnectionCache() {
    }

    public static synchronized void register(Context context) {
        // A repeat call with the same application does nothing, so the receiver is added only once
        // for it.
        if (context == null || context.getApplicationContext() == registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        context.getApplicationContext().registerReceiver(receiver, filter);
        registered = context.getApplicationContext();
    }

    private static synchronized BleBizConnector[] snapshot() {
        return connectors.values().toArray(new BleBizConnector[0]);
    }

    public static synchronized void put(String vin, BleBizConnector connector) {
        connectors.put(vin, connector);
    }

    public static synchronized void remove(String vin) {
        connectors.remove(vin);
    }
}
