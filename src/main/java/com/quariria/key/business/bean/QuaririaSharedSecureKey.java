/*
 * Holds the five values of a share request as plain fields with unchecked getters and setters.
 * Unlike QuaririaSecureKey, it has no key id, owner or kpreArray, only the numeric kpre.
 */
package com.quariria.key.business.bean;

/** A key the owner asks the key server to share with another phone number. */
public class QuaririaSharedSecureKey {
    private String vin;
    /**
     * Stored as given; nothing here checks it or derives anything from it.
     */
    private long kpre;
    private long startTimestamp;
    private long endTimestamp;
    private String receiverMobile;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public long getKpre() {
        return kpre;
    }

    public void setKpre(long kpre) {
        this.kpre = kpre;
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

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }
}
