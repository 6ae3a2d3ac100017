// Stand-in for com.amap.api.maps.MapsInitializer of the AMap map SDK (native renderer, cannot run here): the
// privacy-consent calls the SDK wants before any map, location or search object is made. The stand-ins work
// offline on local data, so they take the answers and need nothing more.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
