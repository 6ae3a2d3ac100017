package com.quariria.key.ble.bean.recv;

/** A message the vehicle starts itself; this build gives it no data-type code, so none is routed here. */
public class BleStbAuthInfoResponse extends BleBaseResponse {
}
