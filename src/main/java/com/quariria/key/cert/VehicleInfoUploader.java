/*
 * Holds only the log tag that VehicleInfoUploadListener writes its messages under.
 */
package com.quariria.key.cert;

/**
 * Description:上送VehicleInfo给后台 <br>
 */

public class VehicleInfoUploader {
    static final String TAG = "O0000Oo0";

}
