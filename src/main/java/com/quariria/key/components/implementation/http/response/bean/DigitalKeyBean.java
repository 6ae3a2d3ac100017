package com.quariria.key.components.implementation.http.response.bean;

/** A loaded key: its id, vehicle and the key material (hex) the secure element keeps. */
public class DigitalKeyBean {
    private String keyId;
    private String vin;
    private String vckInfo;
    private String encKey;
    private String df;

    public String getKeyId() {
        return keyId;
    }

    public String getVin() {
        return vin;
    }

    public String getVckInfo() {
        return vckInfo;
    }

    public String getEncKey() {
        return encKey;
    }

    public String getDf() {
        return df;
    }
}
