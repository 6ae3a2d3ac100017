/*
 * Gives apps a parking-control entry point for one vehicle. The constructor obtains the parking
 * business object for the vehicle's VIN and registers it with the BLE layer. Each public method
 * then forwards to that one object and adds no state or checks of its own.
 */
package com.quariria.key.park.rpa;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.park.internal.rpa.ParkingBusinessManager;
import com.quariria.key.park.internal.rpa.RpaBusiness;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.rpa.listener.QuaririaParkListener;

public class QuaririaParkManager {
    private final RpaBusiness rpaBusiness;

    public QuaririaParkManager(@NonNull QuaririaVehicleProperty property) {
        // Keyed by VIN, so the object used here is whichever one the shared manager holds for that
        // vehicle.
        rpaBusiness = ParkingBusinessManager.getInstance().getParkingBusiness(property.getVin());

        // Registration happens in the constructor, so building a manager is enough to attach this
        // business object to the BLE manager for the VIN.
        ParkingBleManager.getInstance().registerRpa(property.getVin(), rpaBusiness);
    }

    public void setParkListener(@NonNull QuaririaParkListener parkListener) {
        rpaBusiness.setParkListener(parkListener);
    }

    /**
     * 设置触摸屏有效性标记
     * @param effectively true表示有效触摸，false表示无效
     */
    public void setEffectivelyTouching(boolean effectively) {
        rpaBusiness.setEffectivelyTouching(effectively);
    }


    /**
     * 设置泊出方向
     * @param direction 泊出方向
     */
    public void setParkOutDirection(int direction) {
        rpaBusiness.setParkOutDirection(direction);
    }

    /**
     * 取消泊车
     */
    public void cancelPark() {
        rpaBusiness.cancelParking();
    }

    /**
     * 允许车辆泊入
     */
    public void enableParkIn() {
        rpaBusiness.enableParkingIn();
    }

    /**
     * 开始泊出
     */
    public void parkOut() {
        rpaBusiness.startParkOut();
    }

    /**
     * 查询泊车配置信息
     * @return QuaririaParkConfig 泊车配置信息
     */
    public QuaririaParkConfig queryVehicleParkConfig() {
        return rpaBusiness.queryVehicleConfig();
    }
}
