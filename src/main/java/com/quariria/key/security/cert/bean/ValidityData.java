package com.quariria.key.security.cert.bean;

/** A certificate's validity, as dates in the form "MMM dd HH:mm:ss yyyy z" (US). */
public class ValidityData {
    public String notBefore;
    public String notAfter;
}
