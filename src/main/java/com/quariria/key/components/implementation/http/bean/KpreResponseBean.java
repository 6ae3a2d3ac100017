package com.quariria.key.components.implementation.http.bean;

/** The key server's answer to a kpre download: the owner's kpre of the vehicle. */
public class KpreResponseBean {
    public String kpre;
}
