package com.quariria.key.ble.bean;

import com.quariria.key.business.command.version.BleProtocolVersion;
import com.quariria.key.components.dependence.ble.exception.BleFailure;

/**
 * One whole BLE message: the 12-byte header BleDataReceiver reads (0 data-type code, 1 packet
 * type, 2-3 whole length, 4-5 reassembly serial, 6-7 request serial, 8 message id, 9-11 zero)
 * and the body of its protocol bean.
 */
public class BleWholeProtocol {
    public static final byte SINGLE_PACKET = (byte) 161;
    public static final byte MSG_ID_90 = (byte) 0x90;

    private byte[] header = new byte[12];
    private IBaseProtocol proto;
    private String vin;

    /** Frames a bean under its annotated data-type code and the given serial. */
    public static byte[] frame(IBaseProtocol bean, short serial) {
        BleProtocolVersion version = bean.getClass().getAnnotation(BleProtocolVersion.class);
        byte[] body = bean.toBytes();
        byte[] data = new byte[12 + body.length];
        data[0] = version == null ? 0 : version.code();
        data[1] = SINGLE_PACKET;
        putShort(data, data.length - 6, 2);
        putShort(data, serial, 4);
        putShort(data, serial, 6);
        data[8] = MSG_ID_90;
        System.arraycopy(body, 0, data, 12, body.length);
        return data;
    }

    private static void putShort(byte[] data, int value, int pos) {
        data[pos] = (byte) (value >> 8);
        data[pos + 1] = (byte) value;
    }

    public void byte2proto(byte[] data, Class<? extends IBaseProtocol> responseClass, String vin) throws BleFailure {
        this.vin = vin;
        if (data == null || data.length < 12) {
            throw new BleFailure(300);
        }
        System.arraycopy(data, 0, header, 0, 12);
        byte[] body = new byte[data.length - 12];
        System.arraycopy(data, 12, body, 0, body.length);
        try {
            IBaseProtocol bean = responseClass.getDeclaredConstructor().newInstance();
            bean.fromBytes(body);
            proto = bean;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new BleFailure(301);
        }
    }

    public IBaseProtocol getProto() {
        return proto;
    }

    public short getSerial() {
        return (short) (((header[6] & 0xff) << 8) | (header[7] & 0xff));
    }

    /** Messages on the 0x90 channel are answered through the callbacks; others as raw data. */
    public boolean is90MsgId() {
        return header[8] == MSG_ID_90;
    }

    @Override
    public String toString() {
        return "BleWholeProtocol{vin=" + vin + ", header=" + java.util.Arrays.toString(header) + ", proto=" + proto + "}";
    }
}
