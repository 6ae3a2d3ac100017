/*
 * Public facade for automated parking on one vehicle; every method forwards directly to an
 * AvpBusiness tied to the vehicle's VIN. The constructor reuses the AvpBusiness already registered
 * with ParkingBleManager for that VIN, or creates and registers one. As a result, several facades
 * built for the same VIN drive one shared instance and its state.
 */
package com.quariria.key.park.avp;

import androidx.annotation.Keep;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.AvpBusiness;
import com.quariria.key.park.internal.ble.ParkingBleManager;

@Keep
public class QuaririaAvpApi {

    private AvpBusiness avpBusiness;

    public QuaririaAvpApi(QuaririaVehicleProperty property) {
        // property must be non-null; its VIN is the key for both the lookup and the registration
        // below.
        avpBusiness = ParkingBleManager.getInstance().getAvpBusiness(property.getVin());
        if (avpBusiness == null) {
            avpBusiness = new AvpBusiness(property.getVin());
            ParkingBleManager.getInstance().registerAvp(property.getVin(), avpBusiness);
        }
    }

    /**
     * 设置回调event listener
     *
     * @param listener QuaririaAvpListener回调监听
     */
    public void setAvpListener(QuaririaAvpListener listener) {
        // The listener goes to the shared AvpBusiness, so it applies to every facade built for the
        // same VIN.
        avpBusiness.setAvpListener(listener);
    }

    /**
     * 使能泊车功能
     *
     * @param callback 使能结果回调监听
     */
    public void enableParking(QuaririaAvpApiCallback callback) {
        // Unlike the boolean commands below, enabling reports its outcome asynchronously through
        // callback instead of a return value.
        avpBusiness.awakeParking(callback);
    }

    /**
     * 获取路径信息
     */
    public AvpResponse getPath() {
        return avpBusiness.getPath();
    }

    /**
     * 选择路径点
     *
     * @param pathId 路径点的路径点id
     * @return 结果
     */
    public boolean selectPath(int pathId) {
        return avpBusiness.selectPath(pathId);
    }

    /**
     * 发起车辆泊车
     *
     * @return 结果
     */
    public boolean startParking() {
        return avpBusiness.startParking();
    }

    /**
     * 暂停泊车
     */
    public boolean pauseParking() {
        return avpBusiness.pauseParking();
    }

    /**
     * 取消泊车
     *
     * @return 结果
     */
    public boolean cancelParking() {
        return avpBusiness.cancelParking();
    }
}
