/*
 * Writes a plaintext certificate to the car over BLE and reports only whether the car accepted it.
 * The payload is built the same way as in CertSender, from CryptoSession.execute(vin, 6), and is
 * sent through the BleRequestSender registered for the vin. Unlike CertSender, nothing from the
 * reply is forwarded to the server.
 */
package com.quariria.key.cert;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.ble.bean.send.BlePKISendClearCertRequest;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.d.c.a.O0000O0o;
import com.quariria.key.components.dependence.d.c.b.O00000Oo;
import com.quariria.key.components.dependence.d.c.c.O000000o;
import com.quariria.key.components.dependence.d.d.O00000o0;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.CryptoSession;
import com.quariria.key.security.result.SecurityResult;
import com.quariria.key.connection.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;

/**
 * Description: 写入明文证书 <br>
 */

public class ClearCertSender {

    private static final String TAG = "O0000O0o";

    /**
     * 写入明文证书
     */
    public final void writeClearCert(final String vin, O000000o holder, final QuaririaCallback callback) {
        // 1.构建数据包
        BlePKISendClearCertRequest certRequest = new BlePKISendClearCertRequest();
        certRequest.setVin(vin);
        SecurityResult result = CryptoSession.getInstance().execute(vin, 6);

        byte[] data;
        // A failed execute still sends the request, with an empty byte array as its data.
        if (result.isSuccess()) {
            data = (byte[]) result.getData();
        } else {
            data = new byte[0];
        }
        certRequest.setData(data);
        // The vin must already have a sender registered in BleRequestRegistry before this call.
        BleRequestSender bleRequestSender = (BleRequestSender) BleRequestRegistry.getSenders().get(vin);
        bleRequestSender.send(holder, certRequest, new O0000O0o() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Only logs; success is reported from onReceive once the reply arrives.
                LogUtils.d(TAG, "writerAuth onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(O00000Oo exception) {
                LogUtils.d(TAG, "writerAuth onWriteFailure() exception:" + exception);
                // The error code is whatever exception.O000000o() returns, not a fixed code as on
                // CertSender's write-failure path.
                callback.onError(new QuaririaException(exception.O000000o()));
            }
        }, new BleProtocolCallback() {
            @Override
            public void onFail(O00000o0 failure) {
                LogUtils.e(TAG, "writeAuth onFail:" + failure);
                // Protocol failures are passed whole into the exception.
                callback.onError(new QuaririaException(failure));
            }

            @Override
            public void onReceive(Object response, BleWholeProtocol wholeProtocol) {
                BlePKISendClearCertResponse certResponse = (BlePKISendClearCertResponse) response;
                // Only the response's success flag matters here, and any unsuccessful reply
                // becomes error 1026.
                if (certResponse.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new QuaririaException(1026));
                }
            }
        });
    }
}
