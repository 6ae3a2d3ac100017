/*
 * Ignores its byte input entirely: onTransfer returns a freshly constructed VehicleStatusInfo and
 * getWarnItemList a new empty list, even for null.
 */
package com.quariria.key.plugin.vehicle;

import com.quariria.key.config.vehicle.VehicleStatusInfo;

import java.util.ArrayList;

public class CustomVehicleStatusInfoTransfer implements VehicleStatusInfoTransfer {

    @Override
    public VehicleStatusInfo onTransfer(byte[] bytes) {

        return new VehicleStatusInfo();
    }


    @Override
    public ArrayList<Integer> getWarnItemList(byte[] bytes) {

        return new ArrayList<>();
    }
}
