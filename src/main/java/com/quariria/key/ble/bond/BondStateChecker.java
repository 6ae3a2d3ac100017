package com.quariria.key.ble.bond;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.bluetooth.ble.BleManager;
import com.quariria.key.components.dependence.bluetooth.ble.callback.BleReadCallback;
import com.quariria.key.components.dependence.bluetooth.ble.device.BleCallbackHolder;
import com.quariria.key.components.dependence.bluetooth.ble.exception.BleWriteException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the pairing-status characteristic and reports exactly one result: 129 once the first byte
 * reads 0x81, or 0 for empty data, a failed read, or a status other than 0x81 after one retry.
 */
public final class BondStateChecker {
    private BondStateCallback callback;
    private BleCallbackHolder connection;
    private String serviceUuid;
    private String characteristicUuid;
    // Ensures the result is handed to the callback only once.
    private AtomicBoolean resultDelivered;
    // Set once the single retry for a status other than 0x81 has been issued.
    private boolean retried;

    private BleReadCallback readCallback = new BleReadCallback() {
        @Override
        public void onRead(byte[] value) {
            LogUtils.i("BleBondStateChecker", "通过read callback取得了配对状态，把通知或者读取的状态置为false");
            if (value == null || value.length == 0) {
                LogUtils.i("BleBondStateChecker", "收到配对状态特征值下发的数据，但是数据无效");
                // Null or empty data counts as not bonded and ends the check instead of triggering
                // another read.
                BondStateChecker.this.deliverResult(0);
                return;
            }
            // The int cast keeps the sign, so 0x81 is logged as -127, while the check below masks
            // with 255 and compares it as 129.
            LogUtils.i("BleBondStateChecker", "高位配对状态数据为：" + ((int) value[0]));
            // Read once more if the characteristic does not report 0x81.
            if ((value[0] & 255) != 129) {
                if (BondStateChecker.this.retried) {
                    BondStateChecker.this.deliverResult(0);
                    return;
                }
                BondStateChecker.this.retried = true;
                LogUtils.i("BleBondStateChecker", "收到状态非0x81:" + (value[0] & 255) + " 重试一次");
                // The same callback is passed again; a second status other than 0x81 ends the
                // check as not bonded.
                BleManager.getInstance().readCharacteristic(BondStateChecker.this.connection, BondStateChecker.this.serviceUuid, BondStateChecker.this.characteristicUuid, BondStateChecker.this.readCallback);
                return;
            }
            BondStateChecker.this.deliverResult(129);
        }

        @Override
        public void onReadFailed(BleWriteException bleWriteException) {
            LogUtils.i("BleBondStateChecker", "读取配对状态失败 exception code is " + bleWriteException.getCode() + "，errorMsg is  " + bleWriteException.getErrorMsg());
            BondStateChecker.this.deliverResult(0);
        }
    };

    public BondStateChecker(BleCallbackHolder bleCallbackHolder, @NonNull BondStateCallback bondStateCallback) {
        this.connection = bleCallbackHolder;
        this.serviceUuid = SDKConfigManager.getBlePairStatusServiceUuid();
        this.characteristicUuid = SDKConfigManager.getBlePairStatusCharacteristicUuid();
        this.callback = bondStateCallback;
        this.resultDelivered = new AtomicBoolean(false);
    }

    /**
     * Only starts the first read; the result always comes back through readCallback and
     * deliverResult.
     */
    public final void startRead() {
        LogUtils.d("BleBondStateChecker", "Read bond state checker: start read!");
        BleManager.getInstance().readCharacteristic(this.connection, this.serviceUuid, this.characteristicUuid, this.readCallback);
    }

    private void deliverResult(int i) {
        // getAndSet lets only the first caller through, so later reads or failures on this
        // instance never report a second result.
        if (this.resultDelivered.getAndSet(true)) {
            LogUtils.i("BleBondStateChecker", "已经把结果回调到外面，不再重复回调");
            return;
        }
        // A null callback is replaced by the no-op default, so delivery never throws here.
        if (this.callback == null) {
            this.callback = new BondStateCallback();
        }
        this.callback.onResult(i);
    }
}
