/*
 * Parses one device's raw byte record, supplied with a vin, into a display name and two 4-byte
 * values, and compares incoming bytes against the second value. Parsing runs once, from the data
 * constructor. The no-arg constructor leaves name, vin and data null and both arrays zero-filled.
 */
package com.quariria.key.multi.business.slave.model;

import com.quariria.key.tools.ByteTools;

public class SlaveDevice {
    private String deviceName; // 设备名称，“STB” + vin + 设备标识字符串
    private byte[] randomA = new byte[4];
    private byte[] randomB = new byte[4];
    private byte[] data; // 原始数据

    private String vin; // 设备vin

    public SlaveDevice() {
    }

    /**
     * data must hold at least 10 bytes: bytes 0–1 are the identifier, 2–5 randomA and 6–9 randomB.
     * A shorter array makes System.arraycopy throw during construction.
     */
    public SlaveDevice(String vin, byte[] data) {
        this.vin = vin;
        this.data = data;
        parseData();
    }

    private void parseData() {

        // 设备标识
        byte[] deviceIdByte = new byte[2];
        System.arraycopy(data, 0, deviceIdByte, 0, deviceIdByte.length);
        // The name is "STB", then vin, then the string form of the two identifier bytes. A null
        // vin throws here, because String.concat rejects null.
        this.deviceName = "STB".concat(vin).concat(ByteTools.bytesToString(deviceIdByte));

        // randomA
        System.arraycopy(data, 2, randomA, 0, randomA.length);

        // randomB
        System.arraycopy(data, 6, randomB, 0, randomB.length);
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The internal arrays are returned directly, so a caller that writes into them changes this
     * device's values.
     */
    public byte[] getRandomA() {
        return randomA;
    }

    public byte[] getRandomB() {
        return randomB;
    }

    /**
     * Compares the hex string forms, not the arrays themselves. A null source yields false.
     */
    public boolean checkRandomBSuccess(byte[] source) {
        if (source == null || randomB == null) {
            return false;
        }
        return ByteTools.hexBytes2String(source).equals(ByteTools.hexBytes2String(randomB));
    }

    @Override
    public String toString() {
        return "deviceName: " + deviceName
                + ": randomA: " + ByteTools.hexBytes2String(randomA)
                + "  randomB: " + ByteTools.hexBytes2String(randomB);
    }
}
