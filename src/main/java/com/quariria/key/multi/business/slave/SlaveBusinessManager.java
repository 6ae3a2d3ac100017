package com.quariria.key.multi.business.slave;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.components.implementation.log.LogUtils;

/** Secondary peripherals of a vehicle (multi-connect is off in this build): auth info is logged. */
public final class SlaveBusinessManager {
    private static final SlaveBusinessManager INSTANCE = new SlaveBusinessManager();

    public static SlaveBusinessManager getInstance() {
        return INSTANCE;
    }

    public SlaveBusinessManager get(String vin) {
        return this;
    }

    public void onReceiveAuthInfo(BleWholeProtocol protocol) {
        LogUtils.d("SlaveBusinessManager", protocol);
    }
}
