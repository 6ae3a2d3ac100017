/*
 * Sends a vehicle certificate to the car over BLE and, when the car answers with data, forwards
 * that data to the server before reporting success. The payload comes from
 * CryptoSession.execute(vin, 6), is wrapped in a BlePKISendCertRequest, and is written through the
 * BleRequestSender registered for the vin. One callback watches the write and another handles the
 * parsed reply; every failing path ends in callback.onError.
 */
package com.quariria.key.cert;

import android.util.Base64;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendCertResponse;
import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.d.c.a.O0000O0o;
import com.quariria.key.components.dependence.d.c.b.O00000Oo;
import com.quariria.key.components.dependence.d.c.c.O000000o;
import com.quariria.key.components.dependence.d.d.O00000o0;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.CryptoSession;
import com.quariria.key.security.result.SecurityResult;
import com.quariria.key.connection.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;

/**
 * Description: 下发证书 <br>
 */

public class CertSender {

    private static final String TAG = "O0000Oo";

    /**
     * 发送证书
     */
    public final void sendVehicleCert(final String vin, O000000o holder, final QuaririaCallback callback) {

        // 1.构建写入对象
        BlePKISendCertRequest certRequest = new BlePKISendCertRequest();
        certRequest.setVin(vin);
        SecurityResult result = CryptoSession.getInstance().execute(vin, 6);

        byte[] data;
        // If execute reports failure, the request is still sent, with an empty byte array as its
        // data.
        if (result.isSuccess()) {
            data = (byte[]) result.getData();
        } else {
            data = new byte[0];
        }
        certRequest.setData(data);
        // A sender must already be registered in BleRequestRegistry under this vin before this
        // method runs.
        BleRequestSender bleRequestSender = (BleRequestSender) BleRequestRegistry.getSenders().get(vin);

        bleRequestSender.send(holder, certRequest, new O0000O0o() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(TAG, "send vehicle cert onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(O00000Oo exception) {
                LogUtils.d(TAG, "send vehicle cert onWriteFailure() exception:" + exception);
                // Write failures map to the fixed code 3002, and the exception's own details reach
                // only the log.
                callback.onError(new QuaririaException(3002));
            }
        }, new BleProtocolCallback() {

            @Override
            public void onReceive(Object response, BleWholeProtocol bleWholeProtocol) {
                BlePKISendCertResponse sendCertResponse = (BlePKISendCertResponse) response;
                // Example: a successful reply with 3 bytes of data takes the upload branch, a
                // successful reply with null or empty data finishes at once, and any unsuccessful
                // reply gives 1026 whatever its data.
                if (sendCertResponse.isSuccess() && sendCertResponse.getData() != null && sendCertResponse.getData().length != 0) {
                    LogUtils.d(TAG, "upload vehicle info: ===" + Base64.encodeToString(sendCertResponse.getData(), Base64.NO_WRAP));
                    VehicleInfoUploader uploader = new VehicleInfoUploader();
                    // NO_WRAP keeps line breaks out of the Base64 string, and the caller hears
                    // back only when VehicleInfoUploadListener gets the server's answer.
                    RequestCenter.uploadVehicleInfo(Base64.encodeToString(sendCertResponse.getData(), Base64.NO_WRAP), new VehicleInfoUploadListener(uploader, callback));
                } else if (sendCertResponse.isSuccess() && (sendCertResponse.getData() == null || sendCertResponse.getData().length == 0)) {
                    LogUtils.d(TAG, "no need upload vehicle info...");
                    callback.onSuccess();
                } else {
                    callback.onError(new QuaririaException(1026));
                }
            }

            @Override
            public void onFail(O00000o0 failure) {
                LogUtils.e(TAG, "send vehicle cert onFail:" + failure);
                // Protocol-level failures keep their details because the failure object is passed
                // into the exception.
                callback.onError(new QuaririaException(failure));
            }
        });

    }
}
