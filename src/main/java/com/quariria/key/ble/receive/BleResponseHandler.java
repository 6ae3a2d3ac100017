/*
 * Applies parsed replies to their pending requests through one shared instance. After a successful
 * parse, BleDataReceiver calls handleResponse, which runs the request's callback and then sets the
 * request's flow status from the reply's result code. After a failed parse it calls
 * checkResponseSequence instead, which stores the reply's res in the static
 * BleBaseResponse.lastRes.
 */
package com.quariria.key.ble.receive;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.components.dependence.ble.exception.BleFailure;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 处理反馈打包数据
 * <p>
 * 这个类中放置所有的对数据解析后产生的动作(Callback)
 */
public class BleResponseHandler {

    private static BleResponseHandler instance = new BleResponseHandler();

    /**
     * The instance is created eagerly, so this recreates it only if the static field has become
     * null.
     */
    public static BleResponseHandler getInstance() {
        if (instance == null) {
            instance = new BleResponseHandler();
        }

        return instance;
    }

    private String label = "";

    /**
     * onReceiveResponse
     **/
    final synchronized void handleResponse(BleWholeProtocol protocol, BleSendModel send) {
        try {
            // 尝试转换对象
            IBaseProtocol obj = protocol.getProto();

            // 如果解析字节数组有错误，则放弃
            if (obj == null && send != null && send.callback != null) {
                LogUtils.e(BleResponseHandler.class, "PROTO IS NULL : " + protocol);
                send.callback.onFail(new BleFailure(301));
                return;
            }

            // 如果存在接口回调，则回调
            if (send != null && send.callback != null) {
                // The callback runs before the flow status is updated.
                send.callback.onReceive(obj, protocol);
            }

            //通知完成流程，按结果码设置发送流程状态
            if (obj instanceof BleVehicleControlResponse) {
                BleVehicleControlResponse bleVCResponse = (BleVehicleControlResponse) obj;
                if (send != null && bleVCResponse != null) {
                    // Vehicle-control results 4 and 6 set flow status 30. Results 0, 1, 2, 3, 5
                    // and any other value set 40.
                    switch (bleVCResponse.getResult()) {
                        case 0:
                            send.setFlowStatus(40);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            send.setFlowStatus(40);
                            break;
                        case 4:
                        case 6:
                            send.setFlowStatus(30);
                            break;
                        default:
                            send.setFlowStatus(40);
                            break;
                    }
                } else {
                    LogUtils.d(this, "找不到车控返回结果对应的sendModel");
                }
            } else if (send != null) {
                if (obj instanceof BleBaseResponse) {
                    byte res = ((BleBaseResponse) obj).getResult();
                    // Other BleBaseResponse replies set 30 for result 4, 6 or 90 and 40 otherwise.
                    // Replies not derived from BleBaseResponse keep the status set by
                    // applyResultCode.
                    switch (res) {
                        case 4:
                        case 6:
                        case 90:
                            send.setFlowStatus(30);
                            break;
                        default:
                            send.setFlowStatus(40);
                    }
                } else {
                    LogUtils.d(this, "非车控和车辆信息的返回结果，没有继承BleBaseResponse");
                }
            } else {
                LogUtils.d(this, "找不到非车控和车辆信息的返回结果对应的sendModel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 在解析完协议后，记录响应包的 res 序号，wholeProtocol为解析后的协议包装类
     **/
    static void checkResponseSequence(BleWholeProtocol wholeProtocol) {

        IBaseProtocol obj = wholeProtocol.getProto();

        if (obj == null) {
            LogUtils.e(BleResponseHandler.class, "handlerBaseReceiveException IBaseProtocol is null");
            return;
        }

        if (!BleBaseResponse.class.isAssignableFrom(obj.getClass())) {
            return;
        }

        byte res = ((BleBaseResponse) obj).getRes();

        if (BleBaseResponse.lastRes > res) {
            byte defaultRes = BleBaseResponse.DEFAULT_RES;
        }

        // lastRes takes each parsed res in turn, whether it is lower or higher than the previous
        // value.
        BleBaseResponse.lastRes = res;
    }
}
