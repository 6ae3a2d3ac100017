// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the AMap map SDK (native renderer, cannot run
// here): a marker image, either a drawable resource id or a bitmap. Two descriptors of the same resource,
// or of the same bitmap, are equal, as the map code compares marker icons.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Width in pixels of a bitmap icon; 0 for a resource icon (no Resources here to decode it). */
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BitmapDescriptor)) return false;
        BitmapDescriptor that = (BitmapDescriptor) other;
        return resourceId != 0 ? resourceId == that.resourceId : bitmap == that.bitmap && that.resourceId == 0;
    }

    @Override
    public int hashCode() {
        return resourceId != 0 ? resourceId : System.identityHashCode(bitmap);
    }
}
