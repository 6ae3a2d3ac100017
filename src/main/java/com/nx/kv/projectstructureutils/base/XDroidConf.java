package com.nx.kv.projectstructureutils.base;

/**
 * Switches of the base layer.
 */
public class XDroidConf {
    /**
     * Development mode: turns on the permission helpers' logging.
     */
    public static boolean DEV = true;
}
