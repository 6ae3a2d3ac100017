/*
 * Holds the packets of one message being reassembled, together with the vehicle id, the serial
 * that keys it and the declared total length. BleDataReceiver writes these package-private fields
 * directly.
 */
package com.quariria.key.ble.receive;

import androidx.annotation.NonNull;

import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

import java.util.ArrayList;

/**
 *  接收数据模型
 */
public final class BleReceiveModel {
    String vin = "";
    // 流水号
    short msgSerialCode = 0;
    // 数据内容
    ArrayList<byte[]> dataList = new ArrayList<>();
    // 报文数据的真实长度
    short allLen = 0;

    @Override
    @NonNull
    public final String toString() {
        // Concatenates every non-null packet as hex, and passes the vin through
        // DKString.captchaString.
        StringBuilder dataToStr = new StringBuilder();
        if (this.dataList != null) {
            for (byte[] data : this.dataList) {
                if (data != null) {
                    dataToStr.append(ByteTools.hexBytes2String(data));
                }
            }
        }
        return "BleReceiveModel{vin = " +
                DKString.captchaString(vin) +
                ", msgSerialCode = " +
                msgSerialCode +
                ", dataList=" +
                dataToStr.toString() +
                ", allLen=" +
                allLen +
                '}';
    }
}
