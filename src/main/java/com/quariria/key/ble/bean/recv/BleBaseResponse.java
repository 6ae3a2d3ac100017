/*
 * Vehicle answer that keeps the raw body and reads byte 0 as its result; getResult and getRes
 * return the same value.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.ble.bean.IBaseProtocol;

/** A vehicle answer: body byte 0 is the result, the rest is the bean's own data. */
public class BleBaseResponse implements IBaseProtocol {
    public static final byte DEFAULT_RES = 0;
    /**
     * Shared by every response; nothing here writes it.
     */
    public static byte lastRes = DEFAULT_RES;

    protected byte result;
    protected byte[] body = new byte[0];

    public byte getResult() {
        return result;
    }

    public byte getRes() {
        return result;
    }

    @Override
    public byte[] toBytes() {
        return body;
    }

    @Override
    public void fromBytes(byte[] body) {
        this.body = body;
        // An empty body gives result 0xff (-1), not 0; a null body would throw.
        this.result = body.length > 0 ? body[0] : (byte) 0xff;
    }

    @Override
    public Class<? extends IBaseProtocol> responseClass() {
        return null;
    }

    /** The body after the result byte. */
    public byte[] getData() {
        // Body {0, 5, 6} gives {5, 6}; an empty body gives an empty array.
        byte[] data = new byte[Math.max(0, body.length - 1)];
        System.arraycopy(body, body.length - data.length, data, 0, data.length);
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{result=" + result + "}";
    }
}
