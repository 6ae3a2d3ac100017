/*
 * Sends one vehicle-control command over BLE and turns what comes back into listener callbacks.
 * Callers set the command, an optional listener and the PKI flag, then call send. send builds a
 * plain or PKI request, arms a timeout on MainHandler under the command's tag, and hands the
 * request to the registry entry for the command's VIN. Replies arrive in the protocol callback
 * that matches the flag, write failures arrive in writeCallback, and silence ends in timeoutTask;
 * all three share lastResult and cancel the pending timeout through the same tag. When the
 * listener asks for raw data, or a reply comes on a channel other than 90, each outcome goes to
 * notifyRawData instead of the result callbacks.
 */
package com.quariria.key.compat.stone.business.command;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.ResultCode;
import com.quariria.key.ble.bean.recv.BleBaseResponse;
import com.quariria.key.ble.bean.recv.BlePKIVehicleControlResponse;
import com.quariria.key.ble.bean.recv.BleVehicleControlResponse;
import com.quariria.key.ble.bean.send.BlePKIVehicleControlRequest;
import com.quariria.key.ble.bean.send.BleVehicleControlRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.compat.stone.business.listener.StoneCommandListener;
import com.quariria.key.components.dependence.ble.exception.BleFailure;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKDate;
import com.quariria.key.tools.MainHandler;

/**
 * One instance holds one command at a time, and the callbacks read command and listener only when
 * they fire, so changing either after send also changes who gets a late reply.
 */
public class CommandSender {

    private static final String TAG = "CommandSender";

    /**
     * command bean
     */
    private QuaririaVehicleCommand command;
    /**
     * Receives every outcome; when it is null, each call site builds a fresh default
     * StoneCommandListener, so no state carries over between those calls.
     */
    private StoneCommandListener listener;
    /**
     * Read only in send, where it picks both the request type and which reply callback gets
     * registered.
     */
    private boolean pkiEnabled;
    /**
     * Result of the latest reply on the 90 channel for the current send, or -1 when none arrived.
     */
    private volatile int lastResult = -1;

    /**
     * Reply handler registered when pkiEnabled is true; it extracts result, reason and data,
     * cancels the timeout for some results, records lastResult and routes the reply to exactly one
     * listener method.
     */
    private final BleProtocolCallback<BlePKIVehicleControlResponse> pkiVehicleControlCallback =
            new BleProtocolCallback<BlePKIVehicleControlResponse>() {
                @Override
                public void onReceive(BlePKIVehicleControlResponse response,
                        BleWholeProtocol protocol) {

                    LogUtils.i(CommandSender.class,
                            "writeCmd onReceive " + response.toString() + " , bean: " + command);

                    // 当isRawDataReturnEnabled 为true时, 忽略is90MsgId, 尽可能回调所有数据
                    BleBaseResponse baseResponse = response;
                    int result = 0;
                    int reason = 0;
                    // Defaults used if the response matches neither known type: result and reason
                    // stay 0 and data stays empty.
                    byte[] data = new byte[0];
                    if (baseResponse instanceof BlePKIVehicleControlResponse) {
                        result = baseResponse.getResult();
                        reason = ((BlePKIVehicleControlResponse) baseResponse).getReason();
                        data = ((BlePKIVehicleControlResponse) baseResponse).getData();
                    } else if (baseResponse instanceof BleVehicleControlResponse) {
                        result = baseResponse.getResult();
                        reason = ((BleVehicleControlResponse) baseResponse).getReason();
                        data = ((BleVehicleControlResponse) baseResponse).getData();
                    }
                    boolean needCallback = true;
                    // 非90通道返回的数据走裸数据回调
                    if (protocol != null && !protocol.is90MsgId()) {
                        needCallback = false;
                        LogUtils.v(TAG, "非90通道返回车控结果数据");
                    }
                    // 90通道且App未要求走裸数据通道时按结果回调
                    if (needCallback && !isRawDataReturnEnabled()) {
                        LogUtils.i(CommandSender.class, "返回状态:" + ResultCode.VehicleCommandResult
                                .getStatusStr(response.getResult()), "对应车控指令:" + command);

                        // Result and reason are narrowed to one byte each for the hex log, while
                        // data is logged in full.
                        String hexString = "result: " + ByteTools
                                .hexBytes2String(new byte[] { (byte) result }) + ",reason:"
                                + ByteTools.hexBytes2String(new byte[] { (byte) reason }) + ",";

                        LogUtils.i(CommandSender.class,
                                "车控指令返回结果" + (hexString + " 完整数据： " + ByteTools
                                        .hexBytes2String(data)));
                        //结果为0、1、2、3、5时取消超时任务
                        if (response.getResult() == 0
                                || 1 == response.getResult()
                                || 2 == response.getResult()
                                || 3 == response.getResult()
                                || 5 == response.getResult()) {
                            cancelTimeout();
                        }
                        // errCode stays 0 except on the default branch, and it feeds only the log
                        // line after the switch.
                        int errCode = 0;
                        QuaririaVehicleCommandResponse commandResponse =
                                new QuaririaVehicleCommandResponse().init(command);
                        commandResponse.setResult((byte) result);
                        commandResponse.setReason((byte) reason);
                        // Stored before dispatch so the timeout task can tell a command that
                        // reached result 4 from one that got no reply.
                        lastResult = result;
                        // Example: result 4 calls onSendSuccess; 0, 1 or 5 call onExecuteSuccess;
                        // 6 calls onExecuting; 2, 3 or any other value call onExecuteFail with
                        // code 5007 and the message below.
                        switch (result) {
                            case 4:
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onSendSuccess(commandResponse);
                                break;
                            case 0:
                            case 1:
                            case 5:
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onExecuteSuccess(commandResponse);
                                LogUtils.i(CommandSender.class, "车控成功 ：" + command);
                                break;
                            case 6:
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onExecuting(commandResponse);
                                break;
                            default:
                                errCode = 5007;
                                String errMsg = "车控指令执行失败";
                                QuaririaException quaririaError = new QuaririaException(errCode);
                                quaririaError.setErrorMsg(errMsg);
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onExecuteFail(commandResponse, quaririaError);
                                break;
                        }
                        LogUtils.i(CommandSender.class,
                                "车控结果: " + response.getResult() + ", errCode : " + errCode
                                        + ", reason : " + response.getReason() + ", description : "
                                        + QuaririaErrorCode.getErrorCodeDes(errCode));
                    } else {
                        // Raw path: the timer is cancelled whatever the result, and the data goes
                        // out with a null error.
                        cancelTimeout();
                        notifyRawData(data, null);
                    }
                }

                @Override
                public void onFail(BleFailure exception) {
                    // A failure from the protocol layer cancels the timer before reporting, so
                    // timeoutTask does not also report this send.
                    LogUtils.i(CommandSender.class, "writeCmd onFail " + exception.toString());
                    cancelTimeout();
                    // 车控失败判断返回码
                    if (isRawDataReturnEnabled()) {
                        //裸数据模式
                        notifyRawData(null, new QuaririaException(exception));
                    } else {
                        // A non-null O00000oO() is cast to Byte; a value of 6 or 3 maps to code
                        // 5008, and anything else wraps the BleFailure itself.
                        if (exception.O00000oO() != null
                                && (((Byte) exception.O00000oO()).byteValue() == 6
                                || ((Byte) exception.O00000oO()).byteValue() == 3)) {
                            (listener == null ? new StoneCommandListener() : listener)
                                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                                            new QuaririaException(5008));
                        } else {
                            (listener == null ? new StoneCommandListener() : listener)
                                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                                            new QuaririaException(exception));
                        }
                    }
                }
            };

    /**
     * Covers only the writing of the request; success just logs, because the command's result
     * arrives through the protocol callback or the timeout.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int rssi, int mtu, byte[] bytes) {
            LogUtils.i(CommandSender.class, "writeCmd onWriteSuccess");
        }

        @Override
        public void onWriteFailure(BleWriteException exception) {
            // A failed write ends the command at once with code 4006: an error-only raw callback
            // in raw mode, otherwise onSendFail.
            LogUtils.i(CommandSender.class, "writeCmd onWriteFailure " + exception.toString());
            cancelTimeout();
            if (isRawDataReturnEnabled()) {
                //如果是裸数据模式
                notifyRawData(null, new QuaririaException(4006));
            } else {
                (listener == null ? new StoneCommandListener() : listener)
                        .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                                new QuaririaException(4006));
            }
        }
    };
    /**
     * Reply handler for plain requests; its logic is the same as pkiVehicleControlCallback and
     * differs only in the declared response type.
     */
    private BleProtocolCallback<BleVehicleControlResponse> vehicleControlCallback =
            new BleProtocolCallback<BleVehicleControlResponse>() {
                @Override
                public void onReceive(BleVehicleControlResponse response,
                        BleWholeProtocol protocol) {

                    LogUtils.i(CommandSender.class,
                            "writeCmd onReceive " + response.toString() + " , bean: " + command);

                    // 当isRawDataReturnEnabled 为true时, 忽略is90MsgId, 尽可能回调所有数据
                    BleBaseResponse baseResponse = response;
                    int result = 0;
                    int reason = 0;
                    byte[] data = new byte[0];
                    if (baseResponse instanceof BlePKIVehicleControlResponse) {
                        result = baseResponse.getResult();
                        reason = ((BlePKIVehicleControlResponse) baseResponse).getReason();
                        data = ((BlePKIVehicleControlResponse) baseResponse).getData();
                    } else if (baseResponse instanceof BleVehicleControlResponse) {
                        result = baseResponse.getResult();
                        reason = ((BleVehicleControlResponse) baseResponse).getReason();
                        data = ((BleVehicleControlResponse) baseResponse).getData();
                    }
                    boolean needCallback = true;

                    // 非90通道返回的数据走裸数据回调
                    if (protocol != null && !protocol.is90MsgId()) {
                        needCallback = false;
                        LogUtils.v(TAG, "非90通道返回车控结果数据");
                    }
                    // 90通道且App未要求走裸数据通道时按结果回调
                    if (needCallback && !isRawDataReturnEnabled()) {
                        LogUtils.i(CommandSender.class, "返回状态:" + ResultCode.VehicleCommandResult
                                .getStatusStr(response.getResult()), "对应车控指令:" + command);

                        String hexString = "result: " + ByteTools
                                .hexBytes2String(new byte[] { (byte) result }) + ",reason:"
                                + ByteTools.hexBytes2String(new byte[] { (byte) reason }) + ",";

                        LogUtils.i(CommandSender.class,
                                "车控指令返回结果" + (hexString + " 完整数据： " + ByteTools
                                        .hexBytes2String(data)));
                        //结果为0、1、2、3、5时取消超时任务
                        if (response.getResult() == 0
                                || 1 == response.getResult()
                                || 2 == response.getResult()
                                || 3 == response.getResult()
                                || 5 == response.getResult()) {
                            cancelTimeout();
                        }
                        int errCode = 0;
                        QuaririaVehicleCommandResponse commandResponse =
                                new QuaririaVehicleCommandResponse().init(command);
                        commandResponse.setResult((byte) result);
                        commandResponse.setReason((byte) reason);
                        // Read by timeoutTask, where a stored 4 turns a timeout into
                        // onExecuteFail.
                        lastResult = result;
                        switch (result) {
                            case 4:
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onSendSuccess(commandResponse);
                                break;
                            case 0:
                            case 1:
                            case 5:
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onExecuteSuccess(commandResponse);
                                LogUtils.i(CommandSender.class, "车控成功 ：" + command);
                                break;
                            case 6:
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onExecuting(commandResponse);
                                break;
                            default:
                                errCode = 5007;
                                String errMsg = "车控指令执行失败";
                                QuaririaException quaririaError = new QuaririaException(errCode);
                                quaririaError.setErrorMsg(errMsg);
                                (listener == null ? new StoneCommandListener() : listener)
                                        .onExecuteFail(commandResponse, quaririaError);
                                break;
                        }
                        LogUtils.i(CommandSender.class,
                                "车控结果: " + response.getResult() + ", errCode : " + errCode
                                        + ", reason : " + response.getReason() + ", description : "
                                        + QuaririaErrorCode.getErrorCodeDes(errCode));
                    } else {
                        cancelTimeout();
                        notifyRawData(data, null);
                    }
                }

                @Override
                public void onFail(BleFailure exception) {
                    LogUtils.i(CommandSender.class, "writeCmd onFail " + exception.toString());
                    cancelTimeout();
                    // 车控失败判断返回码
                    if (isRawDataReturnEnabled()) {
                        //裸数据模式
                        notifyRawData(null, new QuaririaException(exception));
                    } else {
                        if (exception.O00000oO() != null
                                && (((Byte) exception.O00000oO()).byteValue() == 6
                                || ((Byte) exception.O00000oO()).byteValue() == 3)) {
                            (listener == null ? new StoneCommandListener() : listener)
                                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                                            new QuaririaException(5008));
                        } else {
                            (listener == null ? new StoneCommandListener() : listener)
                                    .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                                            new QuaririaException(exception));
                        }
                    }
                }
            };

    public CommandSender() {
    }

    /**
     * Setters return this for chaining; setCommand must run before send, which throws
     * IllegalArgumentException when the command is null.
     */
    public final CommandSender setCommand(QuaririaVehicleCommand command) {
        this.command = command;
        return this;
    }

    public final CommandSender setListener(StoneCommandListener listener) {
        this.listener = listener;
        return this;
    }

    public final CommandSender setPkiEnabled(boolean pkiEnabled) {
        this.pkiEnabled = pkiEnabled;
        return this;
    }

    /**
     * Builds the request, resets the timeout state and sends; every call replaces any pending
     * timeout posted under the same command tag.
     */
    public final void send() {
        if (command == null) {
            throw new IllegalArgumentException("You must set one command");
        }
        // The plain request is built first and replaced when pkiEnabled is set; both kinds take
        // the VIN and the command value.
        IBaseProtocol bleRequest = new BleVehicleControlRequest(command.getVin(), command.getValue());
        if (pkiEnabled) {
            //pki加密车控
            bleRequest = new BlePKIVehicleControlRequest(command.getVin(), command.getValue());
        }
        // Cancelling before arming drops a timeout left by an earlier send with this tag, and
        // resetting lastResult keeps an old result 4 from turning the new timeout into
        // onExecuteFail.
        cancelTimeout();
        lastResult = -1;
        byte commandTag = command.getCommandTag();
        int timeout = command.getTimeout();
        // The timeout is in seconds, and a value of 0 or less arms no timer. Example: timeout 10
        // at uptime 50000 ms gives fromNow 60000, and timeoutTask runs then unless a reply or
        // failure cancels it first.
        if (timeout > 0) {
            long fromNow = SystemClock.uptimeMillis() + timeout * 1000;
            // The command tag is the token that cancelTimeout later removes by.
            MainHandler.getInstance().postAtTime(timeoutTask, commandTag, fromNow);
            LogUtils.i(CommandSender.class, "启动超时监听:", "命令tag:" + commandTag,
                    "当前时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", fromNow - 1000 * timeout),
                    "回调时间:" + DKDate.formatTime("yyyy-MM-dd HH:mm:ss", fromNow));
        }

        // An empty VIN passes a null device; otherwise the pooled connection for the VIN is cast
        // to BleBizConnector to get its device, and the reply callback matches the request type
        // chosen above.
        if (pkiEnabled) {
            //pki加密车控
            BleRequestRegistry.getInstance().get(command.getVin()).sendRequest(
                    !TextUtils.isEmpty(command.getVin()) ? ((BleBizConnector) BleManager.getConnectionPool().get(command.getVin())).getBleDevice() : null,
                    bleRequest,
                    writeCallback,
                    pkiVehicleControlCallback);
        } else {
            BleRequestRegistry.getInstance().get(command.getVin()).sendRequest(
                    !TextUtils.isEmpty(command.getVin()) ? ((BleBizConnector) BleManager.getConnectionPool().get(command.getVin())).getBleDevice() : null,
                    bleRequest,
                    writeCallback,
                    vehicleControlCallback);
        }
    }

    // 车控超时任务
    private Runnable timeoutTask = new Runnable() {
        // Runs when no cancelling reply or failure arrived in time; every path reports code 3002.
        @Override
        public void run() {
            LogUtils.i(CommandSender.class, "车控超时 ： " + command);
            // Raw mode reports the timeout as an error-only raw callback.
            if (isRawDataReturnEnabled()) {
                //如果是裸数据模式
                notifyRawData(null, new QuaririaException(3002));
            } else {
                // Result 4 on the latest reply for this send goes to onExecuteFail; any other
                // result goes to onSendFail.
                if (lastResult == 4) {
                    (listener == null ? new StoneCommandListener() : listener)
                            .onExecuteFail(new QuaririaVehicleCommandResponse().init(command),
                                    new QuaririaException(3002));
                } else {
                    (listener == null ? new StoneCommandListener() : listener)
                            .onSendFail(new QuaririaVehicleCommandResponse().init(command),
                                    new QuaririaException(3002));
                }
            }
        }
    };

    /**
     * 取消当前Command的超时监听.
     */
    private void cancelTimeout() {
        // Removal is keyed only by the command tag, so any send that shares this tag loses its
        // pending timeout as well.
        byte commandTag = command.getCommandTag();
        LogUtils.d(CommandSender.class, "尝试移除车控指令的超时回调", Byte.toString(commandTag));
        MainHandler.getInstance().removeCallbacksAndMessages(commandTag);
    }

    /**
     * The VIN-specific check comes first, then the global one, and either returning true selects
     * raw mode; with no listener, a fresh default is asked both times.
     */
    private boolean isRawDataReturnEnabled() {
        if ((listener == null ? new StoneCommandListener() : listener)
                .isEnableCommandRawDataReturn(command.getVin())) {
            LogUtils.v(TAG, "App要求走裸数据通道");
            return true;
        }
        if ((listener == null ? new StoneCommandListener() : listener)
                .isEnableCommandRawDataReturn()) {
            LogUtils.v(TAG, "App要求走裸数据通道");
            return true;
        }
        return false;
    }

    /**
     * Delivers to both raw-data listener methods, first without and then with the VIN; data is
     * null on errors and the error is null on replies.
     */
    private void notifyRawData(byte[] data, QuaririaException error) {
        //回调不带VIN的接口
        (listener == null ? new StoneCommandListener() : listener)
                .onReceiveCommandRawData(data, error);
        //回调带有VIN的接口
        (listener == null ? new StoneCommandListener() : listener)
                .onReceiveCommandRawData(command.getVin(), data, error);
    }

}
