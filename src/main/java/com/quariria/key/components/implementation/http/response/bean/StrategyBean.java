/*
 * Holds the analytics strategy as plain fields: three upload addresses and five integer settings
 * for switches, step and log level. isValid checks only that the three addresses are non-empty.
 * The integer fields default to 0 and are never checked, so a strategy with every switch at 0
 * still counts as valid. The setters store values as given and enforce no range.
 */
package com.quariria.key.components.implementation.http.response.bean;

import android.text.TextUtils;

/** The analytics strategy: upload addresses and collection switches. Valid when it names all three addresses. */
public class StrategyBean {
    private String baseCollectUrl;
    private String vehicleStatusCollectUrl;
    private String uploadStrategyUrl;
    /**
     * Switch, step and level values are never read inside this class; their meaning rests with the
     * code that consumes the strategy.
     */
    private int baseCollectSwitch;
    private int vehicleStatusCollectSwitch;
    private int vehicleStatusCollectStep;
    private int vehicleLogSwitch;
    private int vehicleLogLevel;

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a field missing after deserialization
     * fails the check just as a blank one does; e.g. two set addresses and an empty
     * uploadStrategyUrl give false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(baseCollectUrl) && !TextUtils.isEmpty(vehicleStatusCollectUrl)
                && !TextUtils.isEmpty(uploadStrategyUrl);
    }

    public String getBaseCollectUrl() {
        return baseCollectUrl;
    }

    /**
     * Setters let the strategy be filled in code as well as from JSON; isValid reads whatever was
     * set last.
     */
    public void setBaseCollectUrl(String baseCollectUrl) {
        this.baseCollectUrl = baseCollectUrl;
    }

    public String getVehicleStatusCollectUrl() {
        return vehicleStatusCollectUrl;
    }

    public void setVehicleStatusCollectUrl(String vehicleStatusCollectUrl) {
        this.vehicleStatusCollectUrl = vehicleStatusCollectUrl;
    }

    public String getUploadStrategyUrl() {
        return uploadStrategyUrl;
    }

    public void setUploadStrategyUrl(String uploadStrategyUrl) {
        this.uploadStrategyUrl = uploadStrategyUrl;
    }

    public int getBaseCollectSwitch() {
        return baseCollectSwitch;
    }

    public void setBaseCollectSwitch(int baseCollectSwitch) {
        this.baseCollectSwitch = baseCollectSwitch;
    }

    public int getVehicleStatusCollectSwitch() {
        return vehicleStatusCollectSwitch;
    }

    public void setVehicleStatusCollectSwitch(int vehicleStatusCollectSwitch) {
        this.vehicleStatusCollectSwitch = vehicleStatusCollectSwitch;
    }

    public int getVehicleStatusCollectStep() {
        return vehicleStatusCollectStep;
    }

    public void setVehicleStatusCollectStep(int vehicleStatusCollectStep) {
        this.vehicleStatusCollectStep = vehicleStatusCollectStep;
    }

    public int getVehicleLogSwitch() {
        return vehicleLogSwitch;
    }

    public void setVehicleLogSwitch(int vehicleLogSwitch) {
        this.vehicleLogSwitch = vehicleLogSwitch;
    }

    public int getVehicleLogLevel() {
        return vehicleLogLevel;
    }

    public void setVehicleLogLevel(int vehicleLogLevel) {
        this.vehicleLogLevel = vehicleLogLevel;
    }
}
