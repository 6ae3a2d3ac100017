/*
 * Holds the location permission names as a shared array, coarse before fine, built once in a
 * static initializer.
 */
package com.quariria.key.compat.stone.permission;

import android.Manifest;

public final class Permissions {

    /**
     * Assigned once in the static block below.
     */
    public static final String[] locationPermissions;

    static {
        // general permissions, currently unused
        String[] generalPermissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        locationPermissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        };
    }
}
