package com.quariria.key.compat.stone.business.bean;

/** A command as the secure-module callback reports it. */
public class VckCommandBean {
    private String vin;
    private int command;

    public String getVin() { return vin; }
    public void setVin(String vin) { this.vin = vin; }
    public int getCommand() { return command; }
    public void setCommand(int command) { this.command = command; }
}
