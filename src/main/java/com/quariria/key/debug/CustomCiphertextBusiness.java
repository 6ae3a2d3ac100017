/*
 * Sends a three-byte on/off command to the vehicle registered under a VIN over BLE and reports the
 * outcome through a QuaririaCallback. sendCiphertext reads the vehicle's property from
 * BusinessRegistry to choose a request/response pair: the PKI pair when the secure key policy
 * equals 0x02, the plain pair otherwise. Both paths then run the same steps in order: reject a
 * null callback, refresh and check SDK init status, check vehicle state, then pass the request to
 * the BleRequestSender registered for the VIN. Failures before sending are reported at once; later
 * outcomes arrive through the write and protocol callbacks.
 */
package com.quariria.key.debug;

import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCustomCiphertextResponse;
import com.quariria.key.ble.bean.send.BleInnerCustomCiphertextRequest;
import com.quariria.key.ble.bean.send.BlePKIInnerCustomCiphertextRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.bluetooth.client.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.client.exception.BleWriteException;
import com.quariria.key.components.dependence.bluetooth.failure.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;

/**
 * 描述 : App 自定义密文-内部接口
 */
public class CustomCiphertextBusiness {
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static CustomCiphertextBusiness INSTANCE = new CustomCiphertextBusiness();

    private CustomCiphertextBusiness() {

    }

    public static CustomCiphertextBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * isOpen only changes the first payload byte: 0x03 when true, 0x04 when false, followed by
     * 0x01 and 0x00. The registry entry for vin is read as a VehicleConnector before any other
     * check, so vin should already be registered.
     */
    public final void sendCiphertext(String vin, boolean isOpen, final QuaririaCallback callback) {
        final byte[] data;
        if (isOpen) {
            data = new byte[]{0x03, 0x01, 0x00};
        } else {
            data = new byte[]{0x04, 0x01, 0x00};
        }
        QuaririaVehicleProperty quaririaVehicleProperty = ((VehicleConnector) BusinessRegistry.getRegistry().get(vin)).getVehicleProperty();
        // A null property selects the plain path, as does any policy value other than 0x02.
        boolean isPkiMode = quaririaVehicleProperty != null && quaririaVehicleProperty.getVehicleSecureKeyPolicy() == 0x02;
        if (isPkiMode) {
            BlePKIInnerCustomCiphertextRequest pkiAppLogRequest = new BlePKIInnerCustomCiphertextRequest(vin, data);
            // A missing callback throws instead of being reported, because every later outcome is
            // delivered through it.
            if (callback == null) {
                throw new IllegalArgumentException("You must set callback");
            }
            // 检查初始化状态
            InitBusiness.refreshInitStatus();
            // The status is refreshed just before it is read. Any nonzero value stops here with
            // code 1010, and nothing is sent.
            if (InitBusiness.getInitStatus() != 0) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            // Any nonzero state result stops with code 4006 before the send.
            int checkResult = ((VehicleConnector) BusinessRegistry.getRegistry().get(vin)).checkVehicleState(vin); // 检查车辆状态
            if (checkResult != 0) {
                callback.onError(new QuaririaException(4006));
                return;
            }
            ((BleRequestSender) BleRequestRegistry.getInstance().get(vin)).send(
                    !TextUtils.isEmpty(vin) ? ((BleBizConnector)BleManager.getConnectionPool().get(vin)).getConnectInfo() : null,
                    pkiAppLogRequest,
                    new BleWriteCallback() {
                        // A successful write only logs. onSuccess is reached only from onReceive,
                        // after the vehicle answers.
                        @Override
                        public void onWriteSuccess(int requestCode, int indexInQueue, byte[] bytes) {
                            LogUtils.d(CustomCiphertextBusiness.class,"onWriteSuccess");
                        }
                        // Write failure reports code 3002 with no detail attached.
                        @Override
                        public void onWriteFailure(BleWriteException e) {
                            LogUtils.d(CustomCiphertextBusiness.class,"onWriteFailure" + e.toString());
                            callback.onError(new QuaririaException(3002));
                        }
                    }, new BleProtocolCallback<BlePKIInnerCustomCiphertextResponse>() {
                        // A response result of -13 counts as success. Any other result reports
                        // code 1, the same code onFail uses.
                        @Override
                        public void onReceive(BlePKIInnerCustomCiphertextResponse response, BleWholeProtocol wholeProtocol) {
                            LogUtils.d(CustomCiphertextBusiness.class,"onReceive" + ByteTools.hexBytes2String(response.getData()));
                            if (response.getResult() == -13){
                                callback.onSuccess();
                            } else {
                                callback.onError(new QuaririaException(1));
                            }
                        }

                        @Override
                        public void onFail(BleFailure bleFailure) {
                            LogUtils.d(CustomCiphertextBusiness.class,"onFail : " + bleFailure.toString());
                            callback.onError(new QuaririaException(1));
                        }
                    });
            // Without this return, the PKI path would fall through and send the plain request as
            // well.
            return;
        }
        // Plain path: same checks in the same order as the PKI branch, but with the plain request
        // and response types.
        BleInnerCustomCiphertextRequest bleInnerCustomCiphertextRequest = new BleInnerCustomCiphertextRequest(vin, data);
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        // 检查初始化状态
        InitBusiness.refreshInitStatus();
        if (InitBusiness.getInitStatus() != 0) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        int checkResult = ((VehicleConnector) BusinessRegistry.getRegistry().get(vin)).checkVehicleState(vin); // 检查车辆状态
        if (checkResult != 0) {
            callback.onError(new QuaririaException(4006));
            return;
        }
        ((BleRequestSender) BleRequestRegistry.getInstance().get(vin)).send(
                !TextUtils.isEmpty(vin) ? ((BleBizConnector)BleManager.getConnectionPool().get(vin)).getConnectInfo() : null,
                bleInnerCustomCiphertextRequest,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int requestCode, int indexInQueue, byte[] bytes) {
                        LogUtils.d("BleInnerCustomCiphertextBusiness","onWriteSuccess");
                    }
                    // Here the write failure carries the exception's detail along with code 3002.
                    @Override
                    public void onWriteFailure(BleWriteException e) {
                        LogUtils.d("BleInnerCustomCiphertextBusiness","onWriteFailure" + e.toString());
                        callback.onError(new QuaririaException(3002,e.getDetail()));
                    }
                }, new BleProtocolCallback<BleInnerCustomCiphertextResponse>() {
                    // Same rule as the PKI branch: only -13 calls onSuccess, and everything else
                    // reports code 1.
                    @Override
                    public void onReceive(BleInnerCustomCiphertextResponse response, BleWholeProtocol wholeProtocol) {
                        LogUtils.d("BleInnerCustomCiphertextBusiness","onReceive" + ByteTools.hexBytes2String(response.getData()));
                        if (response.getResult() == -13){
                            callback.onSuccess();
                        } else {
                            callback.onError(new QuaririaException(1));
                        }
                    }

                    @Override
                    public void onFail(BleFailure bleFailure) {
                        LogUtils.d("BleInnerCustomCiphertextBusiness","onFail : " + bleFailure.toString());
                        callback.onError(new QuaririaException(1));
                    }
                });
    }

}
