package com.quariria.key.plugin.vehicle;

import com.quariria.key.config.vehicle.VehicleStatusInfo;

import java.util.ArrayList;

/** Turns the vehicle's status bytes into a status object and its warning items. */
public interface VehicleStatusInfoTransfer {
    VehicleStatusInfo onTransfer(byte[] bytes);

    ArrayList<Integer> getWarnItemList(byte[] bytes);
}
