package com.quariria.key.components.implementation.http.response.bean;

/** A key's status from the key server: type 1 = the holder is the vehicle's owner, else a friend. */
public class KeyStatusBean {
    private int type = 1;

    public int getType() {
        return type;
    }
}
