package com.quariria.key.security.cert.bean;

/** What the secure element tells of a key's certificate: its subject, validity and fingerprint. */
public class CertificateInfo {
    public String subject;
    public ValidityData validity;
    public String fingerprint;
}
