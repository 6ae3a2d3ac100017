package com.quariria.key.model.cert.info;

/** The subject of a certificate the secure element requests: its names and, once issued, the device certificate. */
public class CertificateInfo {
    public String commonName;
    public String certName;
    public String deviceCertificate;
}
