package com.quariria.key.config.vehicle;

/** The vehicle's status as a VehicleStatusInfoTransfer gives it. */
public class VehicleStatusInfo {
}
