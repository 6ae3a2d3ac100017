/*
 * Reassembles BLE packets into whole messages and routes each message by its first byte.
 * receiveData is the entry point. It keys each packet by the serial number at offset 4 in
 * modelMap. The byte at offset 1 decides whether the packet starts, continues or finishes a
 * message. On a finishing packet it calls processCompleteMessage. That method joins the packet
 * bodies behind one 12-byte header and either hands the result to a fixed dispatcher or parses it
 * against the pending request found through the serial at offset 6. receiveData and reset share
 * the map and both synchronize on the instance.
 */
package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BlePKIInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleChallengeInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.ble.receive.dispatch.BleInfoDispatcher;
import com.quariria.key.ble.receive.dispatch.UdpCiphertextDispatcher;
import com.quariria.key.ble.receive.dispatch.VehicleInfoDispatcher;
import com.quariria.key.ble.receive.typecode.DataTypeCodeResolver;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.command.version.BleProtocolVersion;
import com.quariria.key.components.dependence.ble.exception.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.multi.business.slave.SlaveBusinessManager;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.tools.ByteTools;

import java.util.HashMap;

/**
 * 数据接收器
 */
public final class BleDataReceiver {

    /**
     * Messages being reassembled, one per serial number read from bytes 4–5 of each packet. An
     * entry is removed when its message completes or when any packet for it fails.
     */
    private HashMap<Short, BleReceiveModel> modelMap = new HashMap<>();

    /**
     * Model used by the current receiveData call. It is a field so the catch block can remove the
     * matching map entry. It is set to null first, so a packet rejected by the length checks
     * removes nothing.
     */
    private BleReceiveModel currentModel;

    private byte dataTypeCode = 4;
    /**
     * Built from dataTypeCode when the instance is created, so it holds the single value 4.
     * Assigning dataTypeCode later would not change this array.
     */
    private final byte[] dataTypeCodes = new byte[]{dataTypeCode};

    /**
     * <p>
     * reset: 重置底层指令流转缓存
     **/
    public final synchronized void reset() {
        // Discards every partial reassembly, so the next packet for any old serial starts a new
        // model.
        this.modelMap.clear();
        this.currentModel = null;
    }

    /**
     * <p>
     * receiveData
     *
     * @param data 接收到的数据包
     * @param vin
     **/
    public final synchronized void receiveData(byte[] data, String vin) {
        LogUtils.v("BleDataReceiver", vin + " receive data : " + ByteTools.hexBytes2String(data));
        try {
            currentModel = null;
            // Both size limits are checked before any state changes, because every later step
            // slices off a 12-byte header.
            if (data == null || data.length > 3000) {
                throw new QuaririaException("数据长度为空或者太长(>3000)");
            }
            if (data.length < 12) {
                throw new QuaririaException("数据长度不足(<12)");
            }

            // 按流水号取出或创建接收模型
            short serialNumber = ByteTools.getShort(data, 4);
            // A packet whose serial already has an entry joins that message. Otherwise a new model
            // is registered so that later packets with the same serial find it.
            BleReceiveModel model = modelMap.get(serialNumber);
            if (model != null) {
                currentModel = model;
            } else {
                currentModel = new BleReceiveModel();
                currentModel.vin = vin;
                currentModel.msgSerialCode = serialNumber;
                modelMap.put(serialNumber, currentModel);
            }
            short type = 0;
            short byteWholeLen = 0;
            short byteDataLen = 0;
            byte byteType = data[1];
            // Masking with 0xff keeps the type in 0–255, so the test type > 240 covers 241–255
            // instead of seeing negative bytes.
            type = (short) (byteType & 0xff);

            byteWholeLen = ByteTools.getShort(data, 2);
            // The declared length at offset 2 is compared with the packet size minus 6. For
            // example, a 20-byte type-161 packet must declare 14.
            byteDataLen = (short) (data.length - 6);

            // Type 161 is a message that fits in one packet. Any earlier packets under the same
            // serial are cleared, and the message is processed at once.
            if (type == 161) {
                //判断数据内容是否合规
                if (byteWholeLen != byteDataLen) {
                    throw new QuaririaException("报文长度有误！！！");
                } else {
                    //数据正常，添加至dataList，处理完成流程
                    currentModel.allLen = byteWholeLen;
                    currentModel.dataList.clear();
                    currentModel.dataList.add(data);
                    processCompleteMessage(vin, currentModel);
                }
            } else if (type > 240) {
                // Types 241–255 start a message. The list restarts with this packet and the
                // declared total is kept in allLen, but nothing is processed until a type-1 packet
                // arrives.
                currentModel.allLen = byteWholeLen;
                currentModel.dataList.clear();
                currentModel.dataList.add(data);
            } else if (type == 1) {
                // Rejects the packet when the bodies held so far plus this body would exceed
                // Short.MAX_VALUE. For example, 32700 bytes held plus an 80-byte packet gives
                // 32700 + 68 = 32768, which throws and drops the whole message.
                if (payloadLength(currentModel) + data.length - 12 > Short.MAX_VALUE) {
                    throw new QuaririaException("报文长度有误！！！");
                }
                currentModel.dataList.add(data);
                LogUtils.i("BleDataReceiver", "----所有包接收完成，开始处理-----" + type);
                processCompleteMessage(vin, currentModel);
            } else {
                if (payloadLength(currentModel) + data.length - 12 > Short.MAX_VALUE) {
                    throw new QuaririaException("报文长度有误！！！");
                }

                // Every other type is a middle packet: it is appended and the message waits for
                // type 1.
                currentModel.dataList.add(data);

                LogUtils.i("BleDataReceiver", "----等待下一包数据-----" + type);
            }
        } catch (Exception ex) {
            // Any exception, including one thrown out of a dispatcher during
            // processCompleteMessage, removes this serial's entry so that later packets start
            // fresh.
            if (currentModel != null) {
                modelMap.remove(currentModel.msgSerialCode);
            }
            LogUtils.e("BleDataReceiver", "接受数据时发生异常：" + ex.getCause());
        }

    }

    /**
     * 已接收数据包的内容总长度
     *
     * @param model
     * @return
     */
    private static int payloadLength(BleReceiveModel model) {
        // Each packet adds its length minus the 12-byte header. For example, packets of 30 and 20
        // bytes give 18 + 8 = 26.
        int length = 0;
        for (byte[] d : model.dataList) {
            length += d.length - 12;
        }
        return length;
    }

    /**
     * 处理完整的数据
     *
     * @param vin
     * @param model
     */
    private void processCompleteMessage(String vin, BleReceiveModel model) {
        //组织完整的数据报文，合并多个数据包
        int dataLength = 0;
        for (byte[] data : model.dataList) {
            dataLength += data.length - 6 - 6;
        }
        //组织完整的数据
        byte[] data = new byte[12 + dataLength];
        // The buffer is one 12-byte header followed by all bodies in arrival order. With the 30-
        // and 20-byte packets above it is 12 + 26 = 38 bytes, and the second body starts at offset
        // 30.
        int offset = 12;
        for (byte[] d : model.dataList) {
            System.arraycopy(d, 12, data, offset,
                    d.length - 12);
            offset += d.length - 12;
        }
        byte[] header = model.dataList.get(0);
        // The header is taken from the first packet only, so the headers of later packets are
        // dropped.
        System.arraycopy(header, 0, data, 0, 12);
        // The entry is removed before dispatching, so a dispatcher that throws leaves no stale
        // model behind.
        modelMap.remove(model.msgSerialCode);
        byte b = data[0];
        //按数据类型分发数据
        int gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion vehicleInfoVersion = BleVehicleInfoResponse.class.getAnnotation(BleProtocolVersion.class);
        // Each response class's BleProtocolVersion is resolved to a type code for the current GATT
        // version and compared with the first byte, b. The first match dispatches and returns. A
        // class without the annotation yields 0, so it can match only a message whose first byte
        // is 0.
        byte dataTypeCodeVehicleInfo = vehicleInfoVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(vehicleInfoVersion, gattVersion);
        if (dataTypeCodeVehicleInfo == b) {
            dispatchVehicleInfo(data, model.vin);
            return;
        }
        gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion debugInfoVersion = BleDebugInfoResponse.class.getAnnotation(BleProtocolVersion.class);
        byte dataTypeCodeDebugInfo = debugInfoVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(debugInfoVersion, gattVersion);
        if (dataTypeCodeDebugInfo == b) {
            dispatchDebugInfo(data, model.vin);
            return;
        }
        gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion innerCalibrateVersion = BleInnerCalibrateResultResponse.class.getAnnotation(BleProtocolVersion.class);
        byte dataTypeCodeInnerCalibrateResult = innerCalibrateVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(innerCalibrateVersion, gattVersion);
        if (dataTypeCodeInnerCalibrateResult == b) {
            dispatchInnerCalibrate(data, model.vin);
            return;
        }
        gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion parkInfoVersion = BleVehicleParkInfoResponse.class.getAnnotation(BleProtocolVersion.class);
        byte dataTypeCodeVehicleParkInfo = parkInfoVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(parkInfoVersion, gattVersion);
        if (dataTypeCodeVehicleParkInfo == b) {
            dispatchParkInfo(data, model.vin);
            return;
        }
        gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion udpCiphertextVersion = BleVehicleUDPCiphertextResponse.class.getAnnotation(BleProtocolVersion.class);
        byte dataTypeCodeVehicleUDPCiphertext = udpCiphertextVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(udpCiphertextVersion, gattVersion);
        if (dataTypeCodeVehicleUDPCiphertext == b) {
            //车辆数据加密密钥
            dispatchGetVehicleUdpSecure(data, model.vin);
            return;
        }
        gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion challengeInfoVersion = BleVehicleChallengeInfoResponse.class.getAnnotation(BleProtocolVersion.class);
        byte dataTypeCodeVehicleChallengeInfo = challengeInfoVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(challengeInfoVersion, gattVersion);
        if (dataTypeCodeVehicleChallengeInfo == b) {
            //车位锁数据处理
            dispatchParkLockResponse(data, model.vin);
            return;
        }
        gattVersion = SDKConfigManager.getGattVersion();
        BleProtocolVersion stbAuthInfoVersion = BleStbAuthInfoResponse.class.getAnnotation(BleProtocolVersion.class);
        byte dataTypeCodeVehicleStbAuthInfo = stbAuthInfoVersion == null ? (byte) 0 : DataTypeCodeResolver.getDataTypeCode(stbAuthInfoVersion, gattVersion);
        if (dataTypeCodeVehicleStbAuthInfo == b) {
            //多人用车AUTH分发
            dispatchStbAuth(data, model.vin);
            return;
        }

        // No fixed type matched, so the message is treated as a reply to an earlier request for
        // this vin.
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        BleSendModel send = null;
        boolean error = false;
        try {
            // Bytes 6–7 hold the serial used to find the pending BleSendModel, which is separate
            // from the reassembly key at offset 4.
            short serialNumber = ByteTools.getShort(data, 6);
            // 判断协议接受包是否还有发送包对应

            send = BleRequestRegistry.getInstance().get(vin).getSendModel(serialNumber);
            if (send != null) {

                // The flow status is set from the sent request before parsing. handleResponse may
                // later set it again from the reply's result.
                applyResultCode(send);

                // 数据包二次处理
                wholeProtocol.byte2proto(data, send.responseClass,model.vin);
            }else {
                LogUtils.e("BleDataReceiver", "未找到发送结构体，当前数据不做解析");
                // Returning still runs the finally block, which logs the missing send model and
                // removes the entry.
                return;
            }
        } catch (BleFailure exception) {
            // Setting error keeps handleResponse from running; the failure reaches the callback
            // here instead.
            error = true;
            LogUtils.e(this, new Throwable("解析数据包时发生异常：", exception.getCause()));
            if (send.callback != null) {
                send.callback.onFail(exception);
            }
        } finally {
            if (send != null) {
                LogUtils.v("BleDataReceiver", "完整数据链:\n" + send.describeSendData() + "\n" + wholeProtocol);
                if (!error) {
                    BleResponseHandler.getInstance().handleResponse(wholeProtocol, send);
                } else {
                    LogUtils.e("BleDataReceiver", "解析失败，不处理 " + model);
                    // 检查是否发生错误，并重置序列代码
                    BleResponseHandler.getInstance();
                    // After a failed parse this records the res of any proto that byte2proto
                    // managed to set.
                    BleResponseHandler.checkResponseSequence(wholeProtocol);
                }
            } else {
                LogUtils.e("BleDataReceiver", "找不到发送结构体 ： " + wholeProtocol);
            }
            modelMap.remove(model.msgSerialCode);
        }
    }

    /**
     * 根据发送数据的类型设置流程状态
     *
     * @param send
     */
    private void applyResultCode(BleSendModel send) {
        if (send != null && send.sendProto != null) {
            Class<?> aClass = send.sendProto.getClass();

            BleProtocolVersion annotationVersion = aClass.getAnnotation(BleProtocolVersion.class);
            byte currentDataTypeCode = 0;
            // This is the type code of the sent request's class for the current GATT version, or 0
            // when the class has no annotation.
            currentDataTypeCode = annotationVersion != null ? DataTypeCodeResolver.getDataTypeCode(annotationVersion, SDKConfigManager.getGattVersion()) : currentDataTypeCode;

            // A code found in dataTypeCodes (only 4) gives flow status 30 and any other code gives
            // 40. For example, code 4 gives 30 and code 0 gives 40.
            if (isDataTypeCode(currentDataTypeCode)) {
                send.setFlowStatus(30);
            } else {
                send.setFlowStatus(40);
            }
        }
    }

    /**
     * 车辆信息
     *
     * @param data
     * @param vin
     */
    private static void dispatchVehicleInfo(byte[] data, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            // A parse failure is only logged, so the dispatcher is skipped and no caller is told.
            wholeProtocol.byte2proto(data, BleVehicleInfoResponse.class ,vin );
            new VehicleInfoDispatcher().dispatch(vin, wholeProtocol);
        }catch (BleFailure exception){
             LogUtils.e("BleDataReceiver","parse vehicle info error..."+exception);
        }
    }

    /**
     * 获取硬件调试信息
     *
     * @param data
     * @param vin
     */
    private static void dispatchDebugInfo(byte[] data, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            wholeProtocol.byte2proto(data, BleDebugInfoResponse.class,vin);
            BleInfoDispatcher.dispatch(vin, wholeProtocol);
        } catch (BleFailure e) {
            LogUtils.e("BleDataReceiver", "onReceiveDebugInfoPack error : " + e);
        }
    }

    /**
     * 内部校准结果
     *
     * @param data
     * @param vin
     */
    private static void dispatchInnerCalibrate(byte[] data, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            // A secure key policy of 2 selects the PKI result class. Any other policy, or a null
            // property, selects the plain class.
            QuaririaVehicleProperty property = BusinessRegistry.getInstance().get(vin).getVehicleProperty();
            //是否是PKI安全策略的内部校准结果
            boolean isPKiInnerCalibrate = property != null && property.getVehicleSecureKeyPolicy() == 2;
            wholeProtocol.byte2proto(data, isPKiInnerCalibrate ? BlePKIInnerCalibrateResultResponse.class : BleInnerCalibrateResultResponse.class,vin);
            BleInfoDispatcher.dispatch(vin, wholeProtocol);
        } catch (BleFailure e) {
            LogUtils.e("BleDataReceiver", "onReceiveInnerCalibrateInfoPack error : " + e.toString());
        }
    }

    /**
     * 车位信息
     *
     * @param data
     * @param vin
     */
    private static void dispatchParkInfo(byte[] data, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            // The connector receives the message without its first 6 bytes, while
            // ParkingBleManager later receives the full buffer including the header.
            byte[] payloadData = new byte[data.length - 6];
            System.arraycopy(data, 6, payloadData, 0, payloadData.length);
            VehicleConnector veicleConnector = BusinessRegistry.getInstance().get(vin);
            veicleConnector.onPilotedParking(vin,payloadData);
            wholeProtocol.byte2proto(data, BleVehicleParkInfoResponse.class,vin);
            ParkingBleManager.getInstance().onDataReceive(vin,data);
        } catch (BleFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * 车位锁
     *
     * @param data
     * @param vin
     */
    private static void dispatchParkLockResponse(byte[] data, String vin) {
        // This is reached when the first byte matches the challenge-info type code. The
        // reassembled buffer goes on unparsed.
        ParkingBleManager.getInstance().onDataReceive(vin,data);
    }

    /**
     * 车辆数据加密密钥
     *
     * @param data
     * @param vin
     */
    private static void dispatchGetVehicleUdpSecure(byte[] data, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            wholeProtocol.byte2proto(data, BleVehicleUDPCiphertextResponse.class, vin);
            new UdpCiphertextDispatcher().dispatch(vin, wholeProtocol);
        } catch (BleFailure e) {
            e.printStackTrace();
        }
    }

    /**
     * 多人用车AUTH分发
     *
     * @param data
     * @param vin
     */
    private void dispatchStbAuth(byte[] data, String vin) {
        BleWholeProtocol wholeProtocol = new BleWholeProtocol();
        try {
            wholeProtocol.byte2proto(data, BleStbAuthInfoResponse.class,vin);
            SlaveBusinessManager.getInstance().get(vin).onReceiveAuthInfo(wholeProtocol);
        } catch (BleFailure e) {
            LogUtils.e(this, "onReceiveInnerCalibrateInfoPack error : " + e.toString());
        }
    }


    /**
     * 是否是数据分类code
     *
     * @param currentDataTypeCode
     * @return
     */
    private boolean isDataTypeCode(byte currentDataTypeCode) {
        boolean isDataTypeCode = false;
        for (byte typeCode : dataTypeCodes) {
            if (typeCode == currentDataTypeCode) {
                isDataTypeCode = true;
                break;
            }
        }
        return isDataTypeCode;
    }
}
