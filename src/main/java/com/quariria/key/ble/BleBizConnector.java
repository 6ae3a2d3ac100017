/*
 * Drives one BLE connection to a vehicle peripheral through a state machine kept in `state`.
 * startScan either reuses a GATT-connected or bonded device that matches the VIN/MAC or starts a
 * scan. The scan callback connects at once when the device is already bonded, or else starts
 * bonding; bond broadcasts forwarded into onBondBroadcast then supply the pin and resume the
 * connection. After GATT connects, a bond check, opening notifications and MTU negotiation run in
 * that order before onConnected reaches the BondCallback. Failures go through notifyFailure or
 * disconnectAndCallback, and link loss goes through handleGattDisconnect. All callbacks share
 * connectInfo, deviceInfo, pinCode and the pairing flags, so startScan must run first to set
 * deviceInfo and reset the counters.
 */
package com.quariria.key.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bond.BondStateChecker;
import com.quariria.key.ble.bond.PairingListener;
import com.quariria.key.ble.cache.DeviceCache;
import com.quariria.key.ble.command.CommandSession;
import com.quariria.key.ble.mtu.MtuSetter;
import com.quariria.key.ble.mtu.MtuSetterFactory;
import com.quariria.key.ble.mtu.MtuSetterFactory.KeyStoreAdapter;
import com.quariria.key.ble.registry.BleRegistry;
import com.quariria.key.ble.scan.BleDeviceInfo;
import com.quariria.key.ble.scan.BleDeviceManager;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.RetryTimer;
import com.quariria.key.business.flow.FlowTracker;
import com.quariria.key.compat.stone.business.ble.callback.BondCallback;
import com.quariria.key.compat.stone.business.ble.request.InvokeBleApiRequest;
import com.quariria.key.compat.stone.business.ble.request.NotifyListener;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsTracker;
import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.components.dependence.bluetooth.ble.callback.GattCallback;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.multi.MultiConnect;
import com.quariria.key.multi.MultiConnectManger;
import com.quariria.key.request.BleRequestRegistry;
import com.quariria.key.secure.ble.match.BleDeviceMatcher;
import com.quariria.key.secure.ble.pin.PairingCodeGenerator;
import com.quariria.key.tools.DKString;
import com.quariria.security.scan.BleScanner;

import java.util.List;
import java.util.Set;

/**
 * 管理蓝牙连接生命周期
 *
 */
public final class BleBizConnector {
    /**
     * Receives results for the scan started by startScan; deviceInfo carries this callback into
     * BleDeviceManager.scan.
     */
    private final BleScanner.ScanCallback scanCallback = new BleScanner.ScanCallback() {
        @Override
        public void onScanResult(ScanResult result, String key) {
            // Only the first result seen while SCANNING is used, because switching to CONNECTING
            // makes every later result fall through this check.
            if (state == ConnectState.SCANNING) {
                state = ConnectState.CONNECTING;
                byte[] scanRecordBytes;
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord != null) {
                    scanRecordBytes = scanRecord.getBytes();
                } else {
                    // A missing scan record becomes an empty array, so the holder always gets
                    // non-null bytes.
                    scanRecordBytes = new byte[0];
                }
                BleCallbackHolder holder = new BleCallbackHolder(result.getDevice(), result.getRssi(),
                        scanRecordBytes, System.currentTimeMillis());
                connectInfo = holder;
                // The pin is derived from the found device and the scan key and kept for the later
                // pairing broadcasts. A non-zero pin is what lets BOND_BONDED resume the
                // connection.
                pinCode = PairingCodeGenerator.generate(holder, key);
                // The target is found, so scanning stops before connecting or bonding.
                BleScanController.getInstance().stopScan();
                // Pairing flags are reset for each new connection attempt so state from an earlier
                // round cannot block the pin logic or the pairing retry.
                afterPairing = false;
                pinAttempted = false;

                // A bonded device goes straight to GATT connect; an unbonded one first bonds, and
                // onBondBroadcast connects after BOND_BONDED because needsPairing is true.
                boolean connected = holder.isBonded();
                if (connected) {
                    //已经配对了
                    needsPairing = false;
                    FlowTracker.trace("开始连接蓝牙");
                    // isConnected reports false until onGattConnected sets the flag again.
                    isConnectedFlag = false;
                    BleManager.getInstance().connect(holder, gattCallback);
                } else {
                    needsPairing = true;
                    //还没有配对，开始询问配对信息
                    FlowTracker.trace("开始配对蓝牙");
                    LogUtils.d("BleBizConnector", "开始配对");
                    // PAIRING is the state in which disconnectAndCallback may grant its single
                    // pairing retry.
                    state = ConnectState.PAIRING;
                    BluetoothDevice device = holder.getDevice();
                    boolean pairResult = device.createBond();
                    LogUtils.d("BleBizConnector", "创建配对申请结果为:" + pairResult);
                    // When createBond returns false, the state is set to DISCONNECTED first so
                    // that notifyFailure's state guard passes and the listener gets 1032.
                    if (!pairResult) {
                        state = ConnectState.DISCONNECTED;
                        notifyFailure(1032);
                    }
                }
                // Reports the time from the connect start to this point, with an empty vehicle id
                // when no deviceInfo exists.
                AnalyticsTracker.getInstance().report("001011001", new AnalyticsValue()
                        .put("connect_id", AnalyticsTracker.getInstance().getConnectId())
                        .put("vehicle_id", deviceInfo == null ? "" : deviceInfo.getVin())
                        .put("time", AnalyticsTracker.getInstance().elapsedSinceConnect()));

            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Maps scanner error codes to SDK error codes, e.g. 102 becomes 4001, and any code not
            // listed becomes 4010. notifyFailure only forwards these while the state is
            // DISCONNECTED or SCANNING.
            switch (errorCode) {
                case 101:
                    notifyFailure(3000);
                    return;
                case 102:
                    notifyFailure(4001);
                    return;
                case 103:
                    notifyFailure(6002);
                    return;
                default:
                    notifyFailure(4010);
                    return;
            }
        }
    };

    /**
     * 处理配对状态变化和配对请求的系统广播
     */
    void onBondBroadcast(BroadcastReceiver broadcastReceiver, BluetoothDevice device, String action, Intent quaririaIntent) {
        LogUtils.d("BleBizConnector", "发现蓝牙配对的广播:" + action + ", 设备名称:" + device.getName());
        // Broadcasts for devices that do not match the current VIN/MAC are ignored; empty strings
        // are matched when no deviceInfo exists.
        String vin = deviceInfo == null ? "" : deviceInfo.getVin();
        String addr = deviceInfo == null ? "" : deviceInfo.getMacAddress();
        if (!BleDeviceMatcher.matches(vin, addr, device)) {
            return;
        }
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            int bondState = device.getBondState();
            LogUtils.d("BleBizConnector", "配对状态变化，状态:" + device.getBondState());
            switch (bondState) {
                case BluetoothDevice.BOND_BONDING:
                    LogUtils.d("BleBizConnector", "正在配对");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    LogUtils.d("BleBizConnector", "完成配对");
                    // pinCode is 0 after a direct connect from startScan, so in that path bonding
                    // completion only logs and does not connect again.
                    if (pinCode != 0) {
                        LogUtils.d("BleBizConnector", "蓝牙配对成功");
                        pinAttempted = false;
                        BondCallback listener = bondListener != null ? bondListener : new BondCallback();
                        listener.onBonded(deviceInfo == null ? "" : deviceInfo.getVin());
                        // needsPairing is true only in the scan path that called createBond, where
                        // GATT has not started yet; otherwise GATT is already connected.
                        if (needsPairing) {
                            // The holder takes the device object from the broadcast before the
                            // connect uses it.
                            connectInfo.setDevice(device);
                            FlowTracker.trace("开始连接蓝牙");
                            isConnectedFlag = false;
                            BleManager.getInstance().connect(connectInfo, gattCallback);
                        } else {
                            LogUtils.i(this, "GATT连接成功之后板子端建立加密连接触发了配对，因为GATT已经连接成功不需要再次调用startConnect");
                        }
                    } else {
                        LogUtils.i(this, "当前配对码是空的");
                    }
                    break;
                case BluetoothDevice.BOND_NONE:
                    // Bond loss is reported as 1032; during PAIRING, before any pairing request
                    // and with no retry used yet, disconnectAndCallback retries instead of
                    // failing.
                    disconnectAndCallback(1032);
                    break;
                default:
                    break;
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            LogUtils.d("BleBizConnector", "配对请求, 当前配对状态：" + device.getBondState());
            // Seeing a pairing request disables the one-time pairing retry in
            // disconnectAndCallback for the rest of this attempt.
            afterPairing = true;
            if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
                // Without auto pairing, the VIN and the decimal pin string go to the listener's
                // requestPin.
                if (!QuaririaSdkConfig.supportAutoPair()) {
                    BondCallback listener = bondListener != null ? bondListener : new BondCallback();
                    listener.requestPin(deviceInfo == null ? "" : deviceInfo.getVin(), String.valueOf(pinCode));
                } else if (pinCode == 0) {
                    LogUtils.i(this, "没有配对记录的时候，通过设置一个错误的配对码，触发配对失败");
                    connectInfo.getDevice().setPin(new byte[]{0, 0, 0, 0, 0, 0});
                    broadcastReceiver.abortBroadcast();
                } else {
                    int type = -1;
                    if (quaririaIntent != null) {
                        // The variant defaults to -1 when the extra is absent, and it stays -1
                        // when the intent is null, so such requests take the requestPin branch
                        // below.
                        type = quaririaIntent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
                        if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                            LogUtils.i(this, "当前配对可以自动配对");
                        }
                        LogUtils.i(this, "配对的variant值为" + type);
                    }
                    // Automatic pin entry is tried once per bonding round. pinAttempted is reset
                    // on each new connection attempt and on BOND_BONDED, so later requests in the
                    // same round go to the listener.
                    if (!pinAttempted) {
                        pinAttempted = true;
                        if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                            // The pin is sent as the bytes of its decimal string, e.g. pinCode
                            // 123456 gives the six ASCII bytes "123456".
                            boolean autoResult = connectInfo.getDevice().setPin(String.valueOf(pinCode).getBytes());
                            LogUtils.d("BleBizConnector", "自动配对结果为：" + autoResult);
                            if (autoResult) {
                                // After the pin is accepted, aborting the ordered pairing
                                // broadcast stops it from reaching further receivers.
                                broadcastReceiver.abortBroadcast();
                            } else {
                                BondCallback listener = bondListener != null ? bondListener : new BondCallback();
                                listener.requestPin(deviceInfo == null ? "" : deviceInfo.getVin(), String.valueOf(pinCode));
                            }
                        } else {
                            BondCallback listener = bondListener != null ? bondListener : new BondCallback();
                            listener.requestPin(deviceInfo == null ? "" : deviceInfo.getVin(), String.valueOf(pinCode));
                        }
                    } else {
                        BondCallback listener = bondListener != null ? bondListener : new BondCallback();
                        listener.requestPin(deviceInfo == null ? "" : deviceInfo.getVin(), String.valueOf(pinCode));
                    }
                }
            }
        }
    }

    /**
     * Pin for the current attempt; set from the scan result, and set to 0 by the direct-connect
     * path.
     */
    private int pinCode;

    private boolean pinAttempted = false;

    /**
     * May be null; getBondListener and the inline checks substitute a new default BondCallback.
     */
    private BondCallback bondListener;

    public void setBondListener(BondCallback listener) {
        this.bondListener = listener;
    }

    /**
     * Returns the holder of the current attempt, which is null before any connect starts.
     */
    public BleCallbackHolder getConnectInfo() {
        return connectInfo;
    }

    /**
     * Returns the same holder as getConnectInfo.
     */
    public BleCallbackHolder getBleDevice() {
        return connectInfo;
    }

    /**
     * With no listener set, each call returns a fresh BondCallback, so events from different calls
     * do not share an instance.
     */
    public BondCallback getBondListener() {
        return bondListener != null ? bondListener : new BondCallback();
    }

    /**
     * Receives GATT results for every BleManager.connect made here; link loss goes through
     * handleGattDisconnect.
     */
    private GattCallback gattCallback = new GattCallback() {
        @Override
        public void onConnecting() {
            LogUtils.d("BleBizConnector", "开始连接蓝牙设备");
        }

        @Override
        public void onGattConnected(BleCallbackHolder holder, BluetoothGatt gatt) {
            LogUtils.d("BleBizConnector", "GATT层连接成功，是否已配对：" + holder.isBonded());
            // After a pairing failure, a GATT success does not advance the flow; only a later
            // disconnect or a pairing started by the peripheral changes things.
            if (state != ConnectState.PAIR_FAILED) {

                state = ConnectState.GATT_CONNECTED;
                // From here until a disconnect, isConnected returns true.
                isConnectedFlag = true;
                LogUtils.d("BleBizConnector", "蓝牙GATT连接成功，开始检测配对状态");
                // A new checker is made for each GATT connection and reports the bond status to
                // pairingCallback, which continues the setup.
                pairingDetector = new BondStateChecker(holder, pairingCallback);
                pairingDetector.startRead();
            } else {
                LogUtils.d("BleBizConnector", "配对失败时蓝牙GATT连接成功，此时手机含有配对记录或者已经被系统清除，" +
                        "等待蓝牙断开连接或者板子发起配对, isBonded：" + holder.isBonded());
            }
            AnalyticsTracker.getInstance().track("001014004", new AnalyticsValue()
                    .put("vehicle_id", deviceInfo == null ? "" : deviceInfo.getVin())
                    .put("state", "1")//1-成功
                    .put("time", AnalyticsTracker.getInstance().elapsedSinceGatt()));

        }

        @Override
        public void onConnectFailed(BleWriteException exception) {
            LogUtils.d("BleBizConnector", "GATT层连接失败" + exception.toString());
            state = ConnectState.DISCONNECTED;
            QuaririaException quaririaError = new QuaririaException(
                    (exception.getCode() == 100 ? 4010 : 4009), exception.toString());
            // Scan resources for this device are released before the failure is reported.
            BleDeviceManager.getInstance().release(deviceInfo);
            disconnectAndCallback(quaririaError.getErrorCode());
            AnalyticsTracker.getInstance().track("001014004", new AnalyticsValue()
                    .put("vehicle_id", deviceInfo == null ? "" : deviceInfo.getVin())
                    .put("state", "0")//0-失败
                    .put("error_code", quaririaError.getErrorCode())
                    .put("msg", quaririaError.getErrorMsg()));

        }

        @Override
        public void onLinkDisconnected(boolean intentional, int status) {
            LogUtils.d("BleBizConnector", "蓝牙链路层连接被断开 : " + intentional + "，status = " + status + "，bleState = " + state);
            // intentional is only logged; handling depends on status and the current state.
            handleGattDisconnect(status);
        }
    };

    /**
     * Current phase of the connection; startScan, the callbacks and the failure paths all read and
     * write it.
     */
    private ConnectState state = ConnectState.DISCONNECTED;

    /**
     * Set true on GATT connect and cleared before each connect and on handled disconnects.
     */
    private boolean isConnectedFlag = false;

    private boolean directConnected = false;
    /**
     * True when the scan path had to create a bond, so BOND_BONDED must start the GATT connect.
     */
    private boolean needsPairing = false;
    /**
     * Set once a pairing request broadcast arrives; it blocks the pairing-stage retry.
     */
    private boolean afterPairing = false;

    public boolean isConnected() {
        return isConnectedFlag;
    }

    /**
     * Status 129 or 0 continues to opening notifications; any other status does nothing here.
     */
    private PairingListener pairingCallback = new PairingListener() {
        @Override
        public void onResult(int pairingStatus) {
            AnalyticsTracker.getInstance().track("001014002", new AnalyticsValue()
                    .put("vehicle_id", deviceInfo == null ? "" : deviceInfo.getVin())
                    .put("time", AnalyticsTracker.getInstance().elapsedSinceScan()));
            if (pairingStatus == 129 || pairingStatus == 0) {
                if (pairingStatus == 129) {
                    LogUtils.i(this, "已经配对完成，可以执行需要建立加密连接之后的操作");
                } else {
                    LogUtils.i(this, "未定义状态，不知道有没有配对，执行配对成功之后的流程，如果确实" +
                            "未配对会通过其他异常触发连接失败");
                }
                // Scanning for this device is over once the bond check passes, so its scan
                // resources are released.
                BleDeviceManager.getInstance().release(deviceInfo);
                LogUtils.d("BleBizConnector", "蓝牙连接成功，准备打开通知");
                // The session registered for this VIN is cast to InvokeBleApiRequest; openNotify
                // reports to notifyCallback.
                InvokeBleApiRequest request = (InvokeBleApiRequest) BleRegistry.getSessionPool()
                        .get(deviceInfo == null ? "" : deviceInfo.getVin());
                request.openNotify(connectInfo, deviceInfo == null ? "" : deviceInfo.getVin(), notifyCallback);
            }
        }
    };

    /**
     * Counts pairing-stage retries; startScan resets it to 0 and the check retryCount <= 0 allows
     * exactly one.
     */
    private int retryCount = 0;

    private final NotifyListener notifyCallback = new NotifyListener() {
        @Override
        public void onNotify(boolean result, QuaririaException error) {
            LogUtils.d("BleBizConnector", "openNotify:" + result + (result ? "" : error.toString()));
            // Opening notifications succeeded, so MTU negotiation starts with the setter
            // registered for this VIN; on failure the error code goes to disconnectAndCallback.
            if (result) {
                FlowTracker.trace("开始协商MTU");
                MtuSetter setter = (MtuSetter) MtuSetterFactory.getInstance().get(deviceInfo == null ? "" : deviceInfo.getVin());
                setter.setMtu(getConnectInfo(), mtuCallback);
            } else {
                disconnectAndCallback(error.getErrorCode());
            }
        }
    };

    /**
     * Non-null while a delayed failure callback is pending; disconnectAndCallback uses it to allow
     * one pending callback.
     */
    private RetryTimer retryTimer;

    //MTU协商完成后通知连接成功
    private final KeyStoreAdapter mtuCallback = new KeyStoreAdapter() {
        @Override
        public void onComplete(boolean result, QuaririaException error) {
            LogUtils.d("BleBizConnector", "MTU协商结果 = " + result);
            AnalyticsTracker.getInstance().track("001014011", new AnalyticsValue()
                    .put("vehicle_id", deviceInfo == null ? "" : deviceInfo.getVin())
                    .put("time", AnalyticsTracker.getInstance().elapsedSinceMtu()));
            // On success, the holder is saved to the cache when enabled and refreshed, onConnected
            // is sent, and multi-peripheral connect starts if configured. On failure, the error
            // code goes to disconnectAndCallback.
            if (result) {
                if (SDKConfigManager.isEnableReadBleDevice()) {
                    deviceCache.save(deviceInfo == null ? "" : deviceInfo.getVin(), connectInfo);
                }
                BondCallback listener = getBondListener();
                BleCallbackHolder holder = connectInfo;
                String vin = deviceInfo == null ? "" : deviceInfo.getVin();
                if (connectInfo != null) {
                    connectInfo.update();
                }
                listener.onConnected(holder, vin);
                if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
                    MultiConnect multiConnect = (MultiConnect) MultiConnectManger.getInstance()
                            .get(deviceInfo == null ? "" : deviceInfo.getVin());
                    multiConnect.startConnect(InitBusiness.getContext(), deviceInfo == null ? "" : deviceInfo.getVin());
                }
            } else {
                disconnectAndCallback(error.getErrorCode());
            }
        }
    };

    /**
     * Sets up the scan manager and BleManager with the application context; it must run before
     * startScan, and it sets the BleManager scan timeout to 1000 ms.
     */
    public static void initBle(Context context) {
        LogUtils.d("BleBizConnector", "bleInit()");
        BleDeviceManager.getInstance().init(context);
        BleManager.getInstance().setContext(context.getApplicationContext());
        BleManager.getInstance().setScanTimeout(1000L);
    }

    /**
     * Target description built anew by each startScan; matching and VIN lookups use it, with empty
     * strings while it is null.
     */
    private BleDeviceInfo deviceInfo;

    public void startScan(String bleAddress, String vin) {
        // A new request is ignored while an attempt is in progress; DISCONNECTED, SCANNING and
        // PAIR_FAILED let it restart.
        if (state == ConnectState.CONNECTING || state == ConnectState.PAIRING || state == ConnectState.GATT_CONNECTED) {
            LogUtils.i(this, "连接请求被中止，当前bleState = " + state.getLabel());
            return;
        }
        FlowTracker.trace("开始扫描蓝牙");
        LogUtils.d("BleBizConnector", "startScanBle() vin:" +
                DKString.captchaString(vin) + " ble:" + bleAddress);
        // Analytics timing restarts for this attempt.
        AnalyticsTracker.getInstance().reset();
        // The MAC field holds bleAddress only when DKString.isMacAddress accepts it; otherwise it
        // holds an empty string.
        deviceInfo = new BleDeviceInfo.Builder()
                .setPrefix(SDKConfigManager.getBlePeripheralPrefix())
                .setVin(vin)
                .setScanDefaults()
                .setConnectDefaults()
                .setMacAddress(DKString.isMacAddress(bleAddress) ? bleAddress : "")
                .setScanCallback(scanCallback)
                .build();
        state = ConnectState.SCANNING;
        // Each startScan grants one new pairing-stage retry.
        retryCount = 0;
        FlowTracker.mark("准备连接车辆");
        // With direct connect enabled, a device the system already knows may be reused without
        // scanning.
        if (QuaririaSdkConfig.supportDirectConnect()) {
            Context context = InitBusiness.getContext();
            String deviceVin = deviceInfo.getVin();
            String macAddress = deviceInfo.getMacAddress();
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothDevice existing = null;
            if (bluetoothManager != null) {
                //先在GATT已连接的设备中查找，找不到再在已配对的设备中查找
                List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                // Devices already connected over GATT are searched first, and bonded devices only
                // if none of them matches.
                if (connectedDevices != null && connectedDevices.size() > 0) {
                    for (BluetoothDevice candidate : connectedDevices) {
                        if (BleDeviceMatcher.matches(deviceVin, macAddress, candidate)) {
                            existing = candidate;
                            break;
                        }
                    }
                }
                if (existing == null) {
                    Set<BluetoothDevice> bondedDevices = bluetoothManager.getAdapter().getBondedDevices();
                    if (bondedDevices != null && bondedDevices.size() != 0) {
                        for (BluetoothDevice candidate : bondedDevices) {
                            if (BleDeviceMatcher.matches(deviceVin, macAddress, candidate)) {
                                existing = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            if (existing != null) {
                LogUtils.d("BleBizConnector", "发现已连接设备，直接连接！！" + existing);
                directConnected = true;
                BleScanController.getInstance().stopScan();
                // pinCode 0 marks this path for onBondBroadcast: BOND_BONDED will not reconnect,
                // and a pairing request gets the fixed pin.
                pinCode = 0;
                state = ConnectState.CONNECTING;
                // No scan took place, so the holder gets RSSI 0 and an empty scan record.
                BleCallbackHolder holder = new BleCallbackHolder(existing, 0, new byte[0], System.currentTimeMillis());
                connectInfo = holder;
                isConnectedFlag = false;
                BleManager.getInstance().connect(holder, gattCallback);
                AnalyticsTracker.getInstance().report("001011001", new AnalyticsValue()
                        .put("connect_id", AnalyticsTracker.getInstance().getConnectId())
                        .put("vehicle_id", deviceInfo == null ? "" : deviceInfo.getVin())
                        .put("time", 0));
                return;
            }
        }

        LogUtils.d("BleBizConnector", "执行扫描连接！！");
        // Without a reusable device, the scan runs and scanCallback continues the flow.
        directConnected = false;
        BleDeviceManager.getInstance().scan(deviceInfo);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnect() {
        LogUtils.d("BleBizConnector", "收到断开蓝牙请求");
        // Resources are released first, whether or not a link exists.
        releaseResources();
        // BleManager disconnect is only called when the holder reports STATE_CONNECTED; the
        // connection state is left for handleGattDisconnect to change.
        boolean connected = BleManager.getInstance().getConnectionState(connectInfo) == BluetoothProfile.STATE_CONNECTED;
        if (connected) {
            LogUtils.d("BleBizConnector", "调用BleManager断开连接设备");
            BleManager.getInstance().disconnect(connectInfo);
        }
    }

    private void disconnectAndCallback(final int code) {
        LogUtils.e(this, "disconnect and then callback with code:" + code + ", isAfterPairing:" + afterPairing
                + ", bleState:" + state + ", retryTime:" + retryCount);
        // Retry rule, e.g. the first 1032 during PAIRING with no pairing request and retryCount 0
        // refreshes deviceInfo, sets retryCount to 1 and returns to SCANNING with no callback. A
        // second 1032 then falls through to failure.
        if (code == 1032 && !afterPairing &&
                state == ConnectState.PAIRING && retryCount <= 0) {
            //配对阶段的失败重试
            if (deviceInfo != null) {
                deviceInfo.refresh();
                retryCount++;
                state = ConnectState.SCANNING;
                return;
            }
        }
        if (code == 1032) {
            // PAIR_FAILED makes a later onGattConnected wait instead of starting the bond check.
            state = ConnectState.PAIR_FAILED;
        }
        // While a failure callback is pending, further failures are dropped.
        if (retryTimer != null) {
            return;
        }
        disconnect();
        retryTimer = new RetryTimer();
        // When the timer fires, the listener gets onBonded and then onFailure with the saved code,
        // and the timer is cleared so a new failure can be scheduled.
        retryTimer.setCallback(() -> {
            getBondListener().onBonded(deviceInfo == null ? "" : deviceInfo.getVin());
            getBondListener().onFailure(code);
            retryTimer = null;
        });
        retryTimer.start();
    }

    /**
     * Drops a pending failure callback so the listener never receives it.
     */
    public void cancelRetry() {
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /**
     * 响应适配器蓝牙关闭的广播
     */
    void onBluetoothOff() {
        LogUtils.d(this, "on bletooth off");
        // BleManager is told first, then the normal disconnect handling runs with status 0.
        BleManager.getInstance().onBluetoothOff();
        handleGattDisconnect(0);
    }

    private void handleGattDisconnect(int status) {
        // A disconnect in these states is logged and ignored, so no teardown or onDisconnected is
        // sent.
        if (state == ConnectState.CONNECTING || state == ConnectState.DISCONNECTED || state == ConnectState.SCANNING) {
            LogUtils.i(this, "收到GATT断开的消息，此消息为不合理消息，此处不执行后续流程，当前状态是：" + state);
        } else {
            // Teardown order: state and flag are cleared, resources released, multi-connect and
            // the command session for this VIN cancelled, the cached connection removed, and only
            // then is the listener told.
            state = ConnectState.DISCONNECTED;
            isConnectedFlag = false;
            releaseResources();
            if (SDKConfigManager.isMultiPeripheralMultiConnect()) {
                MultiConnect multiConnect = (MultiConnect) MultiConnectManger.getInstance()
                        .get(deviceInfo == null ? "" : deviceInfo.getVin());
                multiConnect.disConnect();
            }
            CommandSession bleRequest = BleRequestRegistry.getInstance()
                    .get(deviceInfo == null ? "" : deviceInfo.getVin());
            bleRequest.cancel();
            BleConnectionCache.remove(deviceInfo == null ? "" : deviceInfo.getVin());
            BondCallback listener = getBondListener();
            listener.onDisconnected(deviceInfo == null ? "" : deviceInfo.getVin(), status);
        }
    }

    /**
     * Clears the saved device cache, releases scan resources and callbacks, and closes the session
     * for this VIN on the current holder.
     */
    private void releaseResources() {
        deviceCache.clear();
        BleDeviceManager.getInstance().release(deviceInfo);
        BleScanController.getInstance().clearCallbacks();
        ((InvokeBleApiRequest) BleRegistry.getSessionPool().get(deviceInfo == null ? "" : deviceInfo.getVin()))
                .close(connectInfo);
    }

    private void notifyFailure(int errorCode) {
        // Failures are only forwarded in DISCONNECTED or SCANNING; in other states they are
        // dropped, which is why the createBond failure path sets DISCONNECTED first.
        if (state == ConnectState.DISCONNECTED || state == ConnectState.SCANNING) {
            BondCallback listener = getBondListener();
            disconnect();
            listener.onFailure(errorCode);
        }
    }

    /**
     * Holder for the device of the current attempt, replaced by each scan result or direct
     * connect.
     */
    private BleCallbackHolder connectInfo;

    /**
     * Replaced on each GATT connection.
     */
    private BondStateChecker pairingDetector;

    /**
     * Filled after MTU success when reading BLE devices is enabled, and cleared by
     * releaseResources.
     */
    private final DeviceCache deviceCache = new DeviceCache();

    /**
     * Phases of one attempt; each label is the lower-case form of its constant and is used for
     * logging.
     */
    enum ConnectState {
        DISCONNECTED("disconnected"),
        SCANNING("scanning"),
        CONNECTING("connecting"),
        PAIRING("pairing"),
        PAIR_FAILED("pair_failed"),
        GATT_CONNECTED("gatt_connected");

        private String label;

        public String getLabel() {
            return label;
        }

        ConnectState(String label) {
            this.label = label;
        }
    }
}
