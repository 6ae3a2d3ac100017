/*
 * Abstract base for one vehicle's automated-parking session. It tracks an integer internal state
 * and routes vehicle status frames to four sub-handlers. Subclasses pass each AvpVehicleStatus to
 * the process methods, which gate on the current state and delegate to AvpChecker,
 * AvpRecIndHandler, AvpTerminateHandler or AvpCompleteHandler. Those handlers' callbacks land on
 * the abstract hooks the subclass implements. awake must start the session from the initial state
 * after a battery and connection precheck. internalAvpListener forwards events to the public
 * listener through MainHandler, and a 15-second timer reports a remote-device terminate unless
 * startHeartTimeOut keeps renewing it.
 */
package com.quariria.key.park.internal.avp.parking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.registry.BusinessRegistry;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.SdkInitProvider;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.state.AvpInternalState;
import com.quariria.key.park.internal.avp.subbusiness.AvpChecker;
import com.quariria.key.park.internal.avp.subbusiness.AvpCompleteHandler;
import com.quariria.key.park.internal.avp.subbusiness.AvpRecIndHandler;
import com.quariria.key.park.internal.avp.subbusiness.AvpStarter;
import com.quariria.key.park.internal.avp.subbusiness.AvpTerminateHandler;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;
import com.quariria.key.park.internal.avp.subbusiness.constant.AvpStatus;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.SystemUtil;

public abstract class AvpBaseRealBusiness {
    /**
     * Public and mutable; each forwarding method reads it once into a local, so the posted
     * runnable uses the listener present when the event arrived.
     */
    public QuaririaAvpListener avpListener;

    private static final int MSG_RECEIVE_VEHICLE_TIME_OUT = 0x1001;  // 获取车辆状态
    /**
     * Timeout in milliseconds that startHeartTimeOut grants before the vehicle is treated as
     * silent.
     */
    private static final long TIME_HEART = 15000;  // 获取车辆状态
    private Handler handler;
    /**
     * Ordered integer state. The process methods compare it with <, <= and >=, so the numeric
     * order of the AvpInternalState constants is part of the logic.
     */
    private int avpState;
    protected int lastMsgCount;
    protected int droppedCount = 0;
    protected final String connectVin;
    protected AvpChecker avpChecker;
    protected AvpRecIndHandler recIndHandler;
    protected AvpTerminateHandler terminateHandler;
    protected AvpCompleteHandler completeHandler;

    /**
     * Each event is posted through MainHandler. Events carrying a response have their message
     * overwritten from QuaririaAvpErrorCode.getDesc(code) just before delivery, so any message set
     * by the producer is replaced.
     */
    private final QuaririaAvpListener internalAvpListener = new QuaririaAvpListener() {
        @Override
        public void onSelfCheckResult(final AvpResponse response) {
            final QuaririaAvpListener listener = avpListener;
            // With no listener set, the event is dropped rather than queued for a later listener.
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
                        listener.onSelfCheckResult(response);
                    }
                });
            }
        }

        @Override
        public void onParkingPause(final AvpResponse response) {
            final QuaririaAvpListener listener = avpListener;
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
                        listener.onParkingPause(response);
                    }
                });
            }
        }

        @Override
        public void onParkingResume() {
            final QuaririaAvpListener listener = avpListener;
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onParkingResume();
                    }
                });
            }
        }

        @Override
        public void onParkingStop(final AvpResponse response) {
            final QuaririaAvpListener listener = avpListener;
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
                        listener.onParkingStop(response);
                    }
                });
            }
        }

        @Override
        public void onArriveAtParkingSpace() {
            final QuaririaAvpListener listener = avpListener;
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onArriveAtParkingSpace();
                    }
                });
            }
        }

        @Override
        public void onParkingComplete(final AvpResponse response) {
            final QuaririaAvpListener listener = avpListener;
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        response.setMessage(QuaririaAvpErrorCode.getDesc(response.getCode()));
                        listener.onParkingComplete(response);
                    }
                });
            }
        }

        @Override
        public void onReceiveParkingInfo(final AvpParkingInfo info) {
            final QuaririaAvpListener listener = avpListener;
            if (listener != null) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveParkingInfo(info);
                    }
                });
            }
        }
    };
    /**
     * These adapters bind each sub-handler's callback interface to an abstract hook, so the
     * handlers never reference the subclass.
     */
    private final AvpChecker.Callback checkerCallback = new AvpChecker.Callback() {
        @Override
        public void onResult(AvpResponse response) {
            onSelfCheckResult(response);
        }

        @Override
        public void onStop(AvpResponse response) {
            onSelfCheckStop(response);
        }
    };
    private final AvpRecIndHandler.Callback recIndCallback = new AvpRecIndHandler.Callback() {
        @Override
        public void onRecIndResult(AvpResponse response) {
            onReceiveRecInd(response);
        }

        @Override
        public void onIndResume() {
            onReceiveIndResume();
        }
    };
    private final AvpTerminateHandler.Callback terminateCallback = new AvpTerminateHandler.Callback() {
        @Override
        public void onResult(AvpResponse response) {
            onReceiveTerminate(response);
        }
    };
    private final AvpCompleteHandler.Callback completeCallback = new AvpCompleteHandler.Callback() {
        @Override
        public void onActiveToComplete() {
            onReceivePreComplete();
        }

        @Override
        public void onCompleteToStandby() {
            // This transition only records state; no subclass hook is invoked.
            setAvpState(AvpInternalState.AVP_STATE_COMPLETE_TO_STANDBY);
        }

        @Override
        public void onParkingEnd(AvpResponse response) {
            LogUtils.i(this, "SDK收到communication complete信号，整个泊车流程结束了");
            // PARKING_END is set before onReceiveComplete runs, so the subclass already sees the
            // final state inside the hook.
            setAvpState(AvpInternalState.AVP_STATE_PARKING_END);
            onReceiveComplete(response);
        }
    };

    protected abstract void onSelfCheckResult(AvpResponse response);

    protected abstract void onSelfCheckStop(AvpResponse response);

    protected abstract void onReceiveRecInd(AvpResponse response);

    protected abstract void onReceiveTerminate(AvpResponse response);

    protected abstract void onReceiveIndResume();

    protected abstract void onReceivePreComplete();

    protected abstract void onChangeToActiveState();

    protected abstract void onReceiveComplete(AvpResponse response);

    protected abstract void onReceiveFailReason(int reason);

    /**
     * State starts at AVP_STATE_INITIAL, which awake requires. The four handlers are created once
     * here and reused for every frame of the session.
     */
    public AvpBaseRealBusiness(String vin) {
        connectVin = vin;
        LogUtils.i(AvpBaseRealBusiness.this, "enter avp base business");
        setAvpState(AvpInternalState.AVP_STATE_INITIAL);
        avpChecker = new AvpChecker();
        recIndHandler = new AvpRecIndHandler();
        terminateHandler = new AvpTerminateHandler();
        completeHandler = new AvpCompleteHandler();
    }

    /**
     * Returns the forwarding wrapper rather than avpListener itself, so events pass through
     * message translation and the MainHandler post.
     */
    public QuaririaAvpListener getInternalAvpListener() {
        return internalAvpListener;
    }

    /**
     * Returns the first failing check, and battery is tested first. For example, 14 percent gives
     * AVP_COMPLETE_LOW_BATTERY without the link ever being checked.
     */
    protected int awakePreCheck() {
        if (SystemUtil.getBatteryCapacity(SdkInitProvider.getAppContext()) < 15) {
            return QuaririaAvpErrorCode.AVP_COMPLETE_LOW_BATTERY;
        }

        // connectVin must be registered as a VehicleConnector; a missing entry would fail here
        // with a null dereference.
        VehicleConnector vehicleConnector = (VehicleConnector) BusinessRegistry.getInstance().get(connectVin);
        if (!vehicleConnector.isConnected()) {
            return QuaririaAvpErrorCode.AVP_TERMINATE_BLE_DISCONNECT;
        }
        return QuaririaAvpErrorCode.OK;
    }

    /**
     * No transition rules are enforced; any value is accepted and logged.
     */
    public void setAvpState(int avpState) {
        LogUtils.i(this, "enter set avp state, the new state is " + avpState);
        this.avpState = avpState;
    }

    public int getAvpState() {
        return avpState;
    }

    protected QuaririaAvpListener getAvpListener() {
        return avpListener;
    }

    public void setAvpListener(QuaririaAvpListener listener) {
        avpListener = listener;
    }

    private Handler getHandler() {
        if (null == handler) {
            // Bound to the main looper, so the timeout fires on the main thread whichever thread
            // started the timer.
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_RECEIVE_VEHICLE_TIME_OUT) {
                        LogUtils.i(this, "receive vehicle info time out");
                        // A missed heartbeat goes through the same onReceiveTerminate hook as a
                        // terminate sent by the vehicle, tagged as a remote device error.
                        onReceiveTerminate(new AvpResponse(QuaririaAvpErrorCode.AVP_TERMINATE_REMOTE_DEVICE_ERROR));
                    }
                    return false;
                }
            });
        }
        return handler;
    }

    /**
     * 开始泊车信息超时器
     *
     */
    public void startHeartTimeOut() {
        // Removing first makes the timer restart rather than stack. Calls at 0 s and 10 s, for
        // example, give a single timeout at 25 s.
        removeHeartTimeOut();
        getHandler().sendEmptyMessageDelayed(MSG_RECEIVE_VEHICLE_TIME_OUT, TIME_HEART);
    }

    /**
     * 移除泊车信息超时器
     */
    public void removeHeartTimeOut() {
        getHandler().removeMessages(MSG_RECEIVE_VEHICLE_TIME_OUT);
    }

    protected void awake(final QuaririaAvpApiCallback callback) {
        LogUtils.i(AvpBaseRealBusiness.this, "enter enableParking, current avp state is " + getAvpState());
        // Any state above INITIAL means a session is already under way, so a second enable gets
        // AVP_BUSY and the state is left untouched.
        if (getAvpState() > AvpInternalState.AVP_STATE_INITIAL) {
            int statusCode = QuaririaAvpErrorCode.AVP_BUSY;
            callback.onResult(new AvpResponse(statusCode, QuaririaAvpErrorCode.getDesc(statusCode)));
            return;
        }

        // The precheck runs before any state change, so a failure leaves the state at INITIAL and
        // a retry is possible.
        int preCheckResult = awakePreCheck();
        if (preCheckResult != QuaririaAvpErrorCode.OK) {
            callback.onResult(new AvpResponse(preCheckResult, QuaririaAvpErrorCode.getDesc(preCheckResult)));
            return;
        }

        // STARTING is recorded before the starter runs, so a repeated awake during startup is
        // answered with AVP_BUSY.
        setAvpState(AvpInternalState.AVP_STATE_STARTING);
        AvpStarter starter = new AvpStarter();
        // The starter's result is passed straight to the caller; this method does not change state
        // based on it.
        starter.start(connectVin, new QuaririaAvpApiCallback() {
            @Override
            public void onResult(AvpResponse response) {
                callback.onResult(response);
            }
        });
    }

    protected void processRouteMatch(AvpVehicleStatus vehicleStatus) {
        // Path matching runs for every state from SEARCHING to CHECK_SUCCEED inclusive, so a route
        // can still be re-judged after a successful check.
        if (getAvpState() >= AvpInternalState.AVP_STATE_SEARCHING
                && getAvpState() <= AvpInternalState.AVP_STATE_CHECK_SUCCEED) {
            //路径ok or not ok都需要判断
            avpChecker.processPathMatch(vehicleStatus, checkerCallback);
        }
    }

    protected void processActiveState(AvpVehicleStatus vehicleStatus) {
        // Activation needs both a passed self-check and the vehicle reporting AVP_ACTIVATE; either
        // condition alone does nothing.
        if (getAvpState() == AvpInternalState.AVP_STATE_CHECK_SUCCEED &&
                vehicleStatus.avpStatus == AvpStatus.AVP_ACTIVATE) {
            onChangeToActiveState();
        }
    }

    protected void processRecInd(AvpVehicleStatus vehicleStatus) {
        // Rec/ind signals are acted on only while the session is ACTIVE and are ignored in every
        // other state.
        if (getAvpState() == AvpInternalState.AVP_STATE_ACTIVE) {
            recIndHandler.processRecInd(vehicleStatus, recIndCallback);
        }
    }

    protected void processTerminate(AvpVehicleStatus vehicleStatus) {
        // Terminate frames are handled in ACTIVE and in every lower-numbered state, including
        // INITIAL.
        if (getAvpState() <= AvpInternalState.AVP_STATE_ACTIVE) {
            terminateHandler.processTerminate(vehicleStatus, terminateCallback);
        }
    }

    protected void processComplete(AvpVehicleStatus vehicleStatus) {
        // Complete frames are not gated here; the current state is passed along, and
        // AvpCompleteHandler decides which callback, if any, to fire.
        completeHandler.processComplete(getAvpState(), vehicleStatus, completeCallback);
    }
}
