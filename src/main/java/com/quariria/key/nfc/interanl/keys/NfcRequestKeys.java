package com.quariria.key.nfc.interanl.keys;

/**
 * Map keys read by QuaririaNfc and the SIM tasks. keyType "1" selects SIM.
 */
public final class NfcRequestKeys {

    public static String ACTION_TYPE = "actionType";
    public static String CAR_MODEL = "carModel";
    public static String VIN = "vin";
    public static String MOBILE_NO = "mobileNo";
    public static String KEY_TYPE = "keyType";
}
