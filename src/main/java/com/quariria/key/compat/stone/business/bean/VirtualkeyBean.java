/*
 * Holds one key's record as read-only values: the vehicle, the recipient, the owner, the validity
 * dates, the parking position, style, status, extra data and licence number. The class offers
 * getters only, so its values come from whatever fills the private fields.
 */
package com.quariria.key.compat.stone.business.bean;

/** One key as the key server lists it. */
public class VirtualkeyBean {
    private String vin;
    private String kpre;
    private String recMobileNo;
    /**
     * The validity bounds and createDate are longs, and they read 0 until filled.
     */
    private long startDate;
    private long endDate;
    /**
     * Longitude is declared before latitude. Both read 0.0 until filled.
     */
    private double parkingLng;
    private double parkingLat;
    private String keyId;
    private String ownerUserId;
    private String ownerMobileNo;
    private long createDate;
    private int style;
    private int status;
    private String ext;
    private String licenseNo;

    public String getVin() { return vin; }
    public String getKpre() { return kpre; }
    public String getRecMobileNo() { return recMobileNo; }
    public long getStartDate() { return startDate; }
    public long getEndDate() { return endDate; }
    public double getParkingLng() { return parkingLng; }
    public double getParkingLat() { return parkingLat; }
    public String getKeyId() { return keyId; }
    public String getOwnerUserId() { return ownerUserId; }
    public String getOwnerMobileNo() { return ownerMobileNo; }
    public long getCreateDate() { return createDate; }
    public int getStyle() { return style; }
    public int getStatus() { return status; }
    public String getExt() { return ext; }
    public String getLicenseNo() { return licenseNo; }
}
