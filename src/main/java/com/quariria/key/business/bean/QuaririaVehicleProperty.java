package com.quariria.key.business.bean;

/** The vehicle a key is enabled for or connected to: VIN, VEN and the Bluetooth address (bleId). */
public class QuaririaVehicleProperty {
    private String bleId;
    private String vin;
    private String ven;
    private int vehicleSecureKeyPolicy;
    private String description;

    public QuaririaVehicleProperty setBleId(String bleId) {
        this.bleId = bleId;
        return this;
    }

    public QuaririaVehicleProperty setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public QuaririaVehicleProperty setVen(String ven) {
        this.ven = ven;
        return this;
    }

    public String getBleId() {
        return bleId;
    }

    public String getVin() {
        return vin;
    }

    public String getVen() {
        return ven;
    }

    /** 2 = the PKI (certificate) path. */
    public int getVehicleSecureKeyPolicy() {
        return vehicleSecureKeyPolicy;
    }

    public String getDescription() {
        return description;
    }
}
