/*
 * Carries one key record as plain fields, each with a getter and a setter that store or return it
 * unchanged without checks. The setters return nothing, so the calls cannot be chained.
 */
package com.quariria.key.business.bean;

/** A digital key as the key server lists it: owner, receiver, validity and permitted commands (kpre). */
public class QuaririaSecureKey {
    private String vin;
    private String keyId;
    /**
     * Held apart from kpreArray; setting one leaves the other as it was.
     */
    private long kpre;
    private byte[] kpreArray;
    private String receiverMobile;
    private long startTimestamp;
    private long endTimestamp;
    /**
     * Coordinates read 0.0 until set, the same as a set value of 0.0.
     */
    private double longitude;
    private double latitude;
    private String ownerUserId;
    private String ownerMobile;
    private long createTimestamp;
    /**
     * style and status are kept as given; nothing here checks their range.
     */
    private int style;
    private int status;
    /**
     * Nothing in this class parses ext; it is held as an opaque string.
     */
    private String ext;
    private String licenseNumber;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public long getKpre() {
        return kpre;
    }

    public void setKpre(long kpre) {
        this.kpre = kpre;
    }

    /**
     * Returns the stored array itself, so changes made through it show in this object.
     */
    public byte[] getKpreArray() {
        return kpreArray;
    }

    /**
     * Keeps a reference to the caller's array; later changes the caller makes to it show here.
     */
    public void setKpreArray(byte[] kpreArray) {
        this.kpreArray = kpreArray;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
}
