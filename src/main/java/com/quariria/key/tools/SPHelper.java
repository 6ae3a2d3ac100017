/*
 * Keeps string values in the private "VCK_SDK_SP" shared preferences. Each non-empty value is
 * encrypted through CryptoHelper on write and decrypted on read. Named accessors build keys for
 * the VIN, the user id, and the per-vehicle MAC and key slot. Null or blank values are stored as
 * "" without encryption and read back as "" or the given default.
 */
package com.quariria.key.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quariria.key.crypto.CryptoHelper;

public class SPHelper {
    private SharedPreferences sp;
    private static final String KEY_PRE_MAC = "vehicle_mac_";
    private static final String KEY_VIN_NO = "vin_no";
    private static final String KEY_USER_ID = "user_id";

    public static SPHelper getIns(Context context) {
        // Builds a new instance on each call, but every instance uses the same preferences file.
        return new SPHelper(context);
    }

    public SPHelper(Context context) {
        sp = context.getSharedPreferences("VCK_SDK_SP", Context.MODE_PRIVATE);
    }


    public void setValue(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Null or blank values are stored as plain "", which the getters treat as absent.
        if (value == null || TextUtils.isEmpty(value.toString())) {
            sp.edit().putString(key, "").apply();
            return;
        }
        String v = CryptoHelper.getInstance().encrypt(value.toString());
        // apply() writes to disk in the background; reads through sp see the new value right away.
        sp.edit().putString(key, v).apply();
    }

    public String getValue(String key) {
        String value = sp.getString(key, "");
        // A stored "" returns "" without calling decrypt.
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        return CryptoHelper.getInstance().decrypt(value);
    }

    public String getValue(String key, String defaultValue) {
        String value = sp.getString(key, "");
        if (StringUtils.isEmpty(value)) {
            // Only an empty stored value returns defaultValue; otherwise the decrypted value is
            // returned.
            return defaultValue;
        }
        return CryptoHelper.getInstance().decrypt(value);
    }

    public void setVinNO(String vinNo) {
        setValue(KEY_VIN_NO, vinNo);
    }

    public String getVinNO() {
        return getValue(KEY_VIN_NO);
    }

    public void setUserId(String uesId) {
        setValue(KEY_USER_ID , uesId);
    }

    public String getUserId() {
        return getValue(KEY_USER_ID);
    }

    /**
     * 按车辆记录mac
     */
    public void setMac(String vin,String mac) {
        // Keys are "vehicle_mac_" followed by the VIN, so each vehicle has its own entry.
        setValue(KEY_PRE_MAC +vin, mac);
    }

    public String getMac(String vin) {
        return getValue(KEY_PRE_MAC +vin, "");
    }

    /**
     * 按车辆记录keyslot
     */
    public void setKeySlotNo(String vin,String slot) {
        // The key is "vin_no" followed by the VIN, so VIN "X" is stored under "vin_noX".
        setValue(KEY_VIN_NO+vin, slot);
    }

    public String getKeySlotNo(String vin) {
        return getValue(KEY_VIN_NO+vin,"");
    }
}
