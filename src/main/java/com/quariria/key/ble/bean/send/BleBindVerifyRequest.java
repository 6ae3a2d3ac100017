/*
 * Builds the second activation message body from the VIN and a signature string; its join helper
 * also lays out the first activation step's body.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.business.command.version.BleProtocolVersion;

import java.nio.charset.StandardCharsets;

/** Activation step two: the key server's signature over the vehicle's challenge; the vehicle answers result 0 when it holds. */
@BleProtocolVersion(code = 0x11)
public class BleBindVerifyRequest implements IBaseProtocol {
    private String vin = "";
    private String signature = "";

    public void setVin(String vin) {
        this.vin = vin == null ? "" : vin;
    }

    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    /** VIN length, VIN, signature (Base64, ASCII). */
    @Override
    public byte[] toBytes() {
        return join(vin, signature);
    }

    /**
     * Prefixes only the first string with its byte count, so the second runs to the end of the
     * body; "AB" and "xyz" give {2, 'A', 'B', 'x', 'y', 'z'}.
     */
    static byte[] join(String first, String second) {
        byte[] a = first.getBytes(StandardCharsets.US_ASCII);
        byte[] b = second.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[1 + a.length + b.length];
        // The count is cast to a byte, so a first string over 127 characters reads as negative and
        // one over 255 wraps.
        out[0] = (byte) a.length;
        System.arraycopy(a, 0, out, 1, a.length);
        System.arraycopy(b, 0, out, 1 + a.length, b.length);
        return out;
    }

    @Override
    public void fromBytes(byte[] body) {
    }

    @Override
    public Class<? extends IBaseProtocol> responseClass() {
        return BleBaseResponse.class;
    }
}
