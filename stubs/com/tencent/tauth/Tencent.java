// Stand-in for the QQ open SDK (com.tencent.tauth, not served): the members the app calls. Keeps
// whether the user allowed the SDK to collect data (QQ sign-in itself goes through the Umeng
// stand-in, com.umeng.socialize.UMShareAPI).
package com.tencent.tauth;

public class Tencent {

    private static volatile boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
