package com.quariria.key.compat.stone.scan;

/** Marker of the SDK's scan callbacks. */
public interface ScanListener {
}
