package com.quariria.key.ble.bean;

/** A BLE message body: a request writes it, a response reads it. */
public interface IBaseProtocol {
    /** The body after the 12-byte header. */
    byte[] toBytes();

    void fromBytes(byte[] body);

    /** The message class the vehicle answers a request with (null for responses). */
    Class<? extends IBaseProtocol> responseClass();
}
