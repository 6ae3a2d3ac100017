/*
 * Routes vehicle-control commands and raw plaintext BLE payloads to a connected vehicle, and
 * relays each command's lifecycle events back to the app's listeners. A single eagerly created
 * instance holds the app listener, the per-call send listener and an optional scan callback. The
 * inner StoneCommandListener reads these to decide where each event goes, and it records analytics
 * for send failures, execution success and execution failure. Each of the three entry points runs
 * PreconditionChecker and a connection check, then creates and invokes a runtime-resolved module
 * with a Context before anything is sent. Commands then go to CommandSender with the inner
 * listener, while payloads are wrapped in a BleUDPPlaintextRequest and written through the
 * vehicle's BleRequestSender.
 */
package com.quariria.key.business.command;

import android.content.Context;
import android.text.TextUtils;

import com.guard.runtime.loader.HiddenClassResolver;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.ble.receive.BleProtocolCallback;
import com.quariria.key.ble.receive.BleRequestSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.cache.ContextCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.bean.VckCommandBean;
import com.quariria.key.compat.stone.business.check.precondition.PreconditionChecker;
import com.quariria.key.compat.stone.business.command.CommandSender;
import com.quariria.key.compat.stone.business.listener.StoneCommandListener;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.dependence.ble.exception.BleFailure;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.vehiclecommand.CommandTool;
import com.quariria.key.connection.BleConnectionPool;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.crypto.CryptoSession;
import com.quariria.key.security.module.ModuleHandler;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.security.check.ModuleEntry;

import java.util.ArrayList;

/**
 * Every caller shares one instance, so the listener fields are shared state: the sendListener
 * stored by the last sendCommand call stays in effect for later send events.
 */
public class VehicleCommandSender {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static VehicleCommandSender instance = new VehicleCommandSender();

    private VehicleCommandSender() {

    }

    /**
     * Receives execution events, raw data and any send events that have no sendListener; several
     * callbacks call it without a null check, so it is expected to be set through setListener
     * before commands are sent.
     */
    private VehicleCommandListener listener;
    /**
     * Replaced on every sendCommand call, null included, and read only by onSendSuccess and
     * onSendFail; while it is null, those events fall back to listener.
     */
    private VehicleCommandSendListener sendListener;

    /**
     * While non-null, every event of commandCallback bypasses both listener and sendListener, and
     * isEnableCommandRawDataReturn answers false.
     */
    private ModuleEntry.ScanCallback secureCallback = null;

    public static VehicleCommandSender getInstance() {
        return instance;

    }

    /**
     * 设置监听
     */
    public final void setListener(VehicleCommandListener listener) {
        this.listener = listener;
    }

    /**
     * Handed to CommandSender for every command; each event is first checked against
     * secureCallback and, for send events only, against sendListener before listener.
     */
    private StoneCommandListener commandCallback = new StoneCommandListener() {

        // Send success is not tracked in analytics, unlike send failure and the execution
        // outcomes.
        @Override
        public void onSendSuccess(final QuaririaVehicleCommandResponse commandResponse) {
            if (secureCallback != null) {
                ModuleEntry.ScanCallback scanCallback = secureCallback;
                VckCommandBean vckCommandBean = new VckCommandBean();
                vckCommandBean.setVin(commandResponse.getVin());
                vckCommandBean.setCommand(commandResponse.getCommandCode());

            } else {
                if (sendListener != null) {
                    sendListener.onSendSuccess(commandResponse);
                } else {
                    listener.onSendSuccess(commandResponse);
                }
            }
        }

        @Override
        public void onSendFail(final QuaririaVehicleCommandResponse commandResponse,
                               QuaririaException exception) {
            // The event name stays empty unless the command code is positive and CommandTool maps
            // it to an id, and an empty name skips tracking; for example, code 0 never reaches
            // getEventId, so nothing is tracked.
            String eventName = "";
            if (commandResponse.getCommandCode() > 0) {
                eventName = CommandTool.getEventId(commandResponse.getCommandCode());
            }
            if (!TextUtils.isEmpty(eventName)) {
                // Failures are tracked with state "0" and the exception's error code, together
                // with the VIN and the key id that CryptoSession holds for that VIN.
                AnalyticsValue map = new AnalyticsValue()
                        .put("vehicle_id", commandResponse.getVin())
                        .put("state", "0")
                        .put("key_id", CryptoSession.getInstance()
                                .getKeyId(commandResponse.getVin()))
                        .put("error_code", exception.getErrorCode());
                AnalyticsTracker.getInstance().track(eventName, map);
            }
            if (secureCallback != null) {
                ModuleEntry.ScanCallback scanCallback = secureCallback;
                VckCommandBean vckCommandBean = new VckCommandBean();
                vckCommandBean.setVin(commandResponse.getVin());
                vckCommandBean.setCommand(commandResponse.getCommandCode());
                exception.toVckException();
            } else {
                // sendListener takes precedence, so a sendCommand caller that passed its own send
                // listener gets send results there instead of on the app listener.
                if (sendListener != null) {
                    sendListener.onSendFail(commandResponse, exception);
                } else {
                    listener.onSendFail(commandResponse, exception);
                }
            }
        }

        // Execution progress goes only to listener, never to sendListener.
        @Override
        public void onExecuting(final QuaririaVehicleCommandResponse commandResponse) {
            if (secureCallback != null) {
                ModuleEntry.ScanCallback scanCallback = secureCallback;
                VckCommandBean vckCommandBean = new VckCommandBean();
                vckCommandBean.setVin(commandResponse.getVin());
                vckCommandBean.setCommand(commandResponse.getCommandCode());

            } else {
                listener.onExecuting(commandResponse);
            }
        }

        @Override
        public void onReceiveCommandRawData(byte[] commandRawData, QuaririaException exception) {
            if (secureCallback == null) {
                if (listener != null) {
                    listener.onReceiveCommandRawData(commandRawData, exception);
                }
            }
        }

        @Override
        public boolean isEnableCommandRawDataReturn() {
            // Raw command data is returned only if the app listener opts in; with no listener, or
            // with secureCallback set, the answer is false.
            if (secureCallback == null) {
                if (listener != null) {
                    return listener.isEnableCommandRawDataReturn();
                }
            }
            return false;
        }

        @Override
        public void onExecuteSuccess(final QuaririaVehicleCommandResponse commandResponse) {
            String eventName = "";
            if (commandResponse.getCommandCode() > 0) {
                eventName = CommandTool.getEventId(commandResponse.getCommandCode());
            }
            if (!TextUtils.isEmpty(eventName)) {
                // Success is tracked with state "1" and a null error code, which sets it apart
                // from the "0" entries that send and execute failures produce.
                AnalyticsValue map = new AnalyticsValue()
                        .put("vehicle_id", commandResponse.getVin())
                        .put("state", "1")
                        .put("key_id", CryptoSession.getInstance()
                                .getKeyId(commandResponse.getVin()))
                        .put("error_code", null);
                AnalyticsTracker.getInstance().track(eventName, map);
            }
            if (secureCallback != null) {
                ModuleEntry.ScanCallback scanCallback = secureCallback;
                VckCommandBean vckCommandBean = new VckCommandBean();
                vckCommandBean.setVin(commandResponse.getVin());
                vckCommandBean.setCommand(commandResponse.getCommandCode());
                new ArrayList<Integer>();
            } else {
                listener.onExecuteSuccess(commandResponse);
            }
        }

        // The warnings list is not passed on and nothing is tracked here: the app listener gets
        // the same onExecuteSuccess call as an execution without warnings.
        @Override
        public void onExecuteSuccessWithWarnings(final QuaririaVehicleCommandResponse response,
                                                 ArrayList<Integer> warnings) {
            if (secureCallback != null) {
                ModuleEntry.ScanCallback scanCallback = secureCallback;
                VckCommandBean vckCommandBean = new VckCommandBean();
                vckCommandBean.setVin(response.getVin());
                vckCommandBean.setCommand(response.getCommandCode());

            } else {
                listener.onExecuteSuccess(response);
            }
        }

        // Tracked the same way as a send failure, but delivered only to listener, never to
        // sendListener.
        @Override
        public void onExecuteFail(final QuaririaVehicleCommandResponse commandResponse,
                                  QuaririaException exception) {
            String eventName = "";
            if (commandResponse.getCommandCode() > 0) {
                eventName = CommandTool.getEventId(commandResponse.getCommandCode());
            }
            if (!TextUtils.isEmpty(eventName)) {
                AnalyticsValue map = new AnalyticsValue()
                        .put("vehicle_id", commandResponse.getVin())
                        .put("state", "0")
                        .put("key_id", CryptoSession.getInstance()
                                .getKeyId(commandResponse.getVin()))
                        .put("error_code", exception.getErrorCode());
                AnalyticsTracker.getInstance().track(eventName, map);
            }
            if (secureCallback != null) {
                ModuleEntry.ScanCallback scanCallback = secureCallback;
                VckCommandBean vckCommandBean = new VckCommandBean();
                vckCommandBean.setVin(commandResponse.getVin());
                vckCommandBean.setCommand(commandResponse.getCommandCode());
                exception.toVckException();
            } else {
                listener.onExecuteFail(commandResponse, exception);
            }
        }
    };

    /**
     * 发送车控命令
     * 如果未初始化，则直接通过 onSendFail 返回错误码报文（VehicleCommandResponse），
     * 传入了 VehicleCommandSendListener 时回调给它，否则回调给 VehicleCommandListener
     */
    public final void sendCommand(final QuaririaVehicleCommand command, VehicleCommandSendListener sendListener) {

        // Runs prepare, verify and check in that order on the init Context; a non-null result
        // means the SDK is not initialised, and that result becomes the onSendFail error.
        QuaririaException exception = new PreconditionChecker().prepare().verify().check(
                InitBusiness.getContext());
        // Stored before any early return, so the precondition, connection and validity failures
        // below are also routed to this send listener.
        this.sendListener = sendListener;
        if (exception != null) {
            // A null command yields an empty response object; otherwise the response is
            // initialised from the command, so callbacks can read its VIN and code.
            commandCallback.onSendFail(command == null ? new QuaririaVehicleCommandResponse()
                    : new QuaririaVehicleCommandResponse().init(command), exception);
            return;
        }

        String vin = command == null ? null : command.getVin();

        // The connection check runs before the validity check and is skipped for a null command,
        // so a disconnected vehicle fails with 4006 even when the command itself is unsupported.
        if (command != null && !BusinessRegistry.getVehicles().get(vin).isConnected()) {
            LogUtils.i(VehicleCommandSender.class, "发送车控失败，车辆未连接");
            commandCallback.onSendFail(new QuaririaVehicleCommandResponse().init(command),
                    new QuaririaException(4006));
            return;
        }

        // Null or invalid commands fail with code 3000 and a message asking the caller to check
        // the command before sending.
        if (command == null || !command.isValid()) {
            LogUtils.e(VehicleCommandSender.class, "当前车控不支持");
            commandCallback.onSendFail(command == null ? new QuaririaVehicleCommandResponse()
                            : new QuaririaVehicleCommandResponse().init(command),
                    new QuaririaException(3000,
                            "当前车控不支持，请检查后再发送"));
            return;
        }

        // 加载运行时解析出的类，并以当前 Context 调用其入口方法
        Object loadedModule;
        try {
            loadedModule = ((Class<?>) HiddenClassResolver.resolve((char) 32359, 33, 1518))
                    .getDeclaredConstructor().newInstance();
        } catch (Throwable throwable) {
            // Reflection wraps the module's own exception, so its cause is rethrown when present;
            // this failure escapes sendCommand unchecked instead of reaching onSendFail.
            throw sneakyThrow(throwable.getCause() != null ? throwable.getCause() : throwable);
        }
        // The init Context is preferred, and the one held by ContextCache is used only when that
        // is null.
        Context context = InitBusiness.getContext();
        if (context == null) {
            ContextCache.getInstance();
            context = ContextCache.getContext();
        }
        // The class is resolved again with the same arguments as above and its entry method is
        // invoked on that instance with a null ModuleHandler.Listener. This must finish before the
        // command is built, because any failure propagates out of sendCommand.
        try {
            ((Class<?>) HiddenClassResolver.resolve((char) 32359, 33, 1518))
                    .getMethod("O00000oO", Context.class, ModuleHandler.Listener.class)
                    .invoke(loadedModule, context, null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable.getCause() != null ? throwable.getCause() : throwable);
        }

        // PKI is enabled only when the vehicle has a property whose secure key policy equals 2; a
        // missing property or a policy of 1 leaves it false.
        boolean isPkiEnable = false;
        QuaririaVehicleProperty vehicleProperty =
                BusinessRegistry.getVehicles().get(vin).getVehicleProperty();
        if (vehicleProperty != null
                && vehicleProperty.getVehicleSecureKeyPolicy() == 2) {
            isPkiEnable = true;
        }
        // CommandSender performs the send and reports each outcome through commandCallback, so the
        // analytics and routing above apply to every command that passes the checks.
        new CommandSender()
                .setPkiEnabled(isPkiEnable)
                .setCommand(command)
                .setListener(commandCallback).send();
    }

    /**
     * Used by sendUdpData; it only logs the written bytes as hex or the failure reason, so that
     * method's callers never learn the write outcome.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int wroteNum, int total, byte[] justWrite) {
            LogUtils.i(this, "明文数据写成功，数据为：" + ByteTools.hexBytes2String(justWrite));
        }

        @Override
        public void onWriteFailure(BleWriteException exception) {
            LogUtils.i(this, "明文数据写失败，原因为：" + exception.getReason());
        }
    };

    /**
     * Protocol replies and failures for plaintext requests are ignored by both payload methods.
     */
    private BleProtocolCallback protocolCallback = new BleProtocolCallback() {
        @Override
        public void onReceive(Object rawData, BleWholeProtocol response) {
            // 此处不处理
        }

        @Override
        public void onFail(BleFailure bleFailure) {
            // 此处不处理
        }
    };

    /**
     * 发送透传数据到车辆
     */
    public final int sendUdpData(String vin, byte[] data) {
        // This runs before the precondition check, so null or empty data returns 3000 even when
        // the SDK is not initialised.
        if (null == data || data.length == 0) {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，数据不合法");
            return 3000;
        }
        // Unlike sendCommand, this chain skips verify(), and its error code is returned directly
        // instead of going through a listener.
        QuaririaException exception =
                new PreconditionChecker().prepare().check(InitBusiness.getContext());
        if (exception != null) {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，未安全初始化");
            return exception.getErrorCode();
        }
        // The vehicle registered under this VIN must report itself connected; otherwise 4006 is
        // returned and nothing is sent.
        if (!BusinessRegistry.getVehicles().get(vin).isConnected()) {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，车辆未连接");
            return 4006;
        }

        // 加载运行时解析出的类，并以当前 Context 调用其入口方法
        Object loadedModule;
        try {
            loadedModule = ((Class<?>) HiddenClassResolver.resolve((char) 32359, 33, 1518))
                    .getDeclaredConstructor().newInstance();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable.getCause() != null ? throwable.getCause() : throwable);
        }
        Context context = InitBusiness.getContext();
        if (context == null) {
            ContextCache.getInstance();
            context = ContextCache.getContext();
        }
        try {
            ((Class<?>) HiddenClassResolver.resolve((char) 32359, 33, 1518))
                    .getMethod("O00000oO", Context.class, ModuleHandler.Listener.class)
                    .invoke(loadedModule, context, null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable.getCause() != null ? throwable.getCause() : throwable);
        }

        // The bytes are wrapped unchanged and logged as hex before the send.
        BleUDPPlaintextRequest request = new BleUDPPlaintextRequest();
        request.setData(data);
        LogUtils.i(this, "发送明文数据：" + ByteTools.hexBytes2String(data));

        BleRequestSender sender = BleRequestRegistry.getInstance().get(vin);
        BleConnectionPool pool = BleManager.getConnectionPool();
        // An empty VIN passes a null connection holder; otherwise the holder comes from that VIN's
        // BleBizConnector in the shared connection pool.
        sender.send(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) pool.get(vin)).getConnectInfo(), request,
                writeCallback, protocolCallback);

        // 0 only means the request was handed to the sender; the write result reaches
        // writeCallback alone.
        return 0;
    }


    /**
     * 发送透传数据到车辆，写入结果通过 callback 返回
     */
    public final int sendUdpDataWithCallback(String vin, byte[] data, QuaririaCallback callback) {
        // Returns the same codes as sendUdpData: 3000 for empty data, the checker's code, 4006
        // when disconnected, and 0 once the request is handed over.
        if (null == data || data.length == 0) {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，数据不合法");
            return 3000;
        }
        QuaririaException exception =
                new PreconditionChecker().prepare().check(InitBusiness.getContext());
        if (exception != null) {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，未安全初始化");
            return exception.getErrorCode();
        }
        if (!BusinessRegistry.getVehicles().get(vin).isConnected()) {
            LogUtils.d(VehicleCommandSender.class, "发送UDP数据失败，车辆未连接");
            return 4006;
        }

        // 加载运行时解析出的类，并以当前 Context 调用其入口方法
        Object loadedModule;
        try {
            loadedModule = ((Class<?>) HiddenClassResolver.resolve((char) 32359, 33, 1518))
                    .getDeclaredConstructor().newInstance();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable.getCause() != null ? throwable.getCause() : throwable);
        }
        Context context = InitBusiness.getContext();
        if (context == null) {
            ContextCache.getInstance();
            context = ContextCache.getContext();
        }
        try {
            ((Class<?>) HiddenClassResolver.resolve((char) 32359, 33, 1518))
                    .getMethod("O00000oO", Context.class, ModuleHandler.Listener.class)
                    .invoke(loadedModule, context, null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable.getCause() != null ? throwable.getCause() : throwable);
        }

        BleUDPPlaintextRequest request = new BleUDPPlaintextRequest();
        request.setData(data);
        LogUtils.i(this, "发送明文数据：" + ByteTools.hexBytes2String(data));

        BleRequestSender requestSender = BleRequestRegistry.getInstance().get(vin);
        BleConnectionPool pool = BleManager.getConnectionPool();
        // Same rule as in sendUdpData: a null holder for an empty VIN, otherwise the pooled
        // connector's connect info.
        BleCallbackHolder holder = TextUtils.isEmpty(vin) ? null : ((BleBizConnector) pool.get(vin)).getConnectInfo();
        // A new write callback is built per call and bound to this caller's QuaririaCallback, so
        // each payload reports to its own callback instead of to the shared writeCallback.
        requestSender.send(holder, request, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int wroteNum, int total, byte[] justWrite) {
                callback.onSuccess();
            }

            @Override
            public void onWriteFailure(BleWriteException exception) {
                LogUtils.i(this, "发送明文数据失败:" + exception.getCode() + ":" + exception.getReason());
                // Every write failure is reported with error code 1; the BLE code and reason go
                // only to the log.
                callback.onError(new QuaririaException(1));
            }
        }, protocolCallback);

        // The return value does not reflect the write; callers learn that outcome only through
        // callback.
        return 0;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so any Throwable, checked or not,
        // is thrown without a throws clause; the method never returns, and writing "throw
        // sneakyThrow(...)" tells the compiler that control ends there.
        throw (T) thrown;
    }
}
