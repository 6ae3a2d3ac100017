/*
 * Plain mutable record of one certificate's identity, token and secret fields, plus a nested
 * Credential and KeyBlob.
 */
package com.quariria.key.model;

public class CertificateInfo {
	public String alias;//别名
	public String vehicleId;
	public String vin;
	public String ownerName;
	public long timestamp;
	public String token;
	public String nonce;
	public String secret;
	public String sessionKey;
	public Credential credential;
	public KeyBlob keyBlob;
}
