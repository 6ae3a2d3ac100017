package com.quariria.key.components.implementation.http.bean;

/** One certificate the key server hands out: its type, Base64 body and the key slot it goes to. */
public class CertItemBean {
    private int certType;
    private String cert;
    private int keySlotNO = -1;

    public int getCertType() {
        return certType;
    }

    public String getCert() {
        return cert;
    }

    public int getKeySlotNO() {
        return keySlotNO;
    }

    /** Whether the server named a key slot. */
    public boolean isValidNo() {
        return keySlotNO >= 0;
    }
}
