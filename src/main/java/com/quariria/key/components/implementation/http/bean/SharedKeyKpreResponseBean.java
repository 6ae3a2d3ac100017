package com.quariria.key.components.implementation.http.bean;

/** The key server's answer to a shared-key kpre download. */
public class SharedKeyKpreResponseBean {
    public String vin;
    public String kpre;
}
