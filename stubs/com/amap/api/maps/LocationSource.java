// Stand-in for com.amap.api.maps.LocationSource of the AMap map SDK (native renderer, cannot run here): a
// source of the user's position. AMap calls activate when its location layer is switched on (with the listener
// that takes the positions) and deactivate when it is switched off.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
