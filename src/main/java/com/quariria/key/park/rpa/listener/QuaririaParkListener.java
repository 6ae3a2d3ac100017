package com.quariria.key.park.rpa.listener;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;

import java.util.List;

/**
 * The callback base class has empty bodies, so a subclass overrides only the events it cares
 * about. The list parameters are declared non-null.
 */
public class QuaririaParkListener {

    /**
     *  接收泊车状态数据
     * @param value 泊车状态数据
     */
    public void onReceiveParkStatus(byte[] value) {
    }

    /**
     * 接收自检结果值
     * @param result  自检结果
     * @param exceptionList 自检相关的异常列表
     */
    public void onParkSelfCheckResult(int result, @NonNull List<QuaririaException> exceptionList) {
    }


    /**
     * 接收泊入指令
     */
    public void onReceiveParkIn() {
    }


    /**
     * 泊入被撤销
     */
    public void onRevokeParkIn() {
    }

    /**
     * 泊入完成
     */
    public void onParkInComplete() {
    }


    /**
     * 泊入完成警告
     * @param warnList  泊入警告列表
     */
    public void onParkInCompleteWarning(@NonNull List<QuaririaParkInWarning> warnList) {
    }

    /**
     * 接收开始泊出的结果
     * @param success 泊出是否成功
     * @param failureList 失败原因列表
     * @param response 车辆指令应答数据
     */
    public void onStartParkOutResult(boolean success, @NonNull List<QuaririaException> failureList, QuaririaVehicleCommandResponse response) {
    }


    /**
     * 泊出完成
     */
    public void onParkOutComplete() {
    }

    /**
     * 停止泊车
     * @param failureList 停止泊车的原因列表
     */
    public void onParkStop(@NonNull List<QuaririaException> failureList) {
    }

    /**
     * 泊车暂停
     * @param failureList 暂停原因列表
     */
    public void onParkPause(@NonNull List<QuaririaException> failureList) {
    }


    /**
     * 恢复泊车
     */
    public void onParkResume() {
    }

}
