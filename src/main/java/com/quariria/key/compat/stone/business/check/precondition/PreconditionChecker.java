package com.quariria.key.compat.stone.business.check.precondition;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;

/** Checks run before an SDK job: the first that fails gives its error, else check returns null. */
public class PreconditionChecker {
    private boolean requireInit;

    /** The checks before init: none of the SDK's state is required yet. */
    public PreconditionChecker getKeyChecker() {
        return this;
    }

    /** The SDK must be initialised (1010). */
    public PreconditionChecker prepare() {
        requireInit = true;
        return this;
    }

    /** Same as prepare for clearing a pairing (BluetoothBondCleaner). */
    public PreconditionChecker getValidator() {
        return prepare();
    }

    /** Same as prepare for a command: a secure session needs an initialised SDK. */
    public PreconditionChecker verify() {
        requireInit = true;
        return this;
    }

    public QuaririaException check(Context context) {
        if (requireInit && (context == null || InitBusiness.getContext() == null)) {
            return new QuaririaException(1010);
        }
        return context == null ? null : checkVehicle(context);
    }

    private String vin;
    private boolean bluetooth;
    private boolean location;
    private boolean network;
    private boolean vehicleSupport;

    public PreconditionChecker withVin(String vin) {
        this.vin = vin;
        return this;
    }

    /** The checks of a vehicle job: the SDK must be initialised. */
    public PreconditionChecker build() {
        return prepare();
    }

    /** Bluetooth on (4001). */
    public PreconditionChecker requireBluetooth() {
        bluetooth = true;
        return this;
    }

    /** The location permission a Bluetooth scan needs (4002). */
    public PreconditionChecker requireLocation() {
        location = true;
        return this;
    }

    /** A network (4000). */
    public PreconditionChecker requireNetwork() {
        network = true;
        return this;
    }

    /** A phone with Bluetooth LE (4003). */
    public PreconditionChecker requireVehicleSupport() {
        vehicleSupport = true;
        return this;
    }

    private QuaririaException checkVehicle(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth && (adapter == null || !adapter.isEnabled())) {
            return new QuaririaException(4001);
        }
        if (location && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new QuaririaException(4002);
        }
        if (network && !NetTool.isNetOK(context)) {
            return new QuaririaException(4000);
        }
        if (vehicleSupport && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return new QuaririaException(4003);
        }
        return null;
    }
}
