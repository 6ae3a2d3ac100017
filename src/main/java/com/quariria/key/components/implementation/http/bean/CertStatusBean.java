package com.quariria.key.components.implementation.http.bean;

/** A certificate's status on the key server: 1 revoked. */
public class CertStatusBean {
    public int certStatus;
}
