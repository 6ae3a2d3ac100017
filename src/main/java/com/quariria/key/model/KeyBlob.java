/*
 * Mutable key record: version, raw bytes, id, value and name, all unchecked.
 */
package com.quariria.key.model;

public final class KeyBlob {

    public int version;

    public byte[] data;

    public String keyId;

    public String keyValue;

    public String name;
}
