package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.IBaseProtocol;

/** One request in flight: what was sent, the class its answer parses into, and who hears it. */
public final class BleSendModel {
    final short serial;
    final IBaseProtocol sendProto;
    final Class<? extends IBaseProtocol> responseClass;
    final BleProtocolCallback callback;
    final byte[] sendData;
    /** 30 = an answer came and more are due (received, executing); 40 = finished. */
    private int flowStatus = 10;

    BleSendModel(short serial, IBaseProtocol sendProto, BleProtocolCallback callback, byte[] sendData) {
        this.serial = serial;
        this.sendProto = sendProto;
        this.responseClass = sendProto.responseClass();
        this.callback = callback;
        this.sendData = sendData;
    }

    public void setFlowStatus(int flowStatus) {
        this.flowStatus = flowStatus;
    }

    public int getFlowStatus() {
        return flowStatus;
    }

    String describeSendData() {
        return "send serial " + serial + ": " + java.util.Arrays.toString(sendData);
    }
}
