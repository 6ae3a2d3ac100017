/*
 * Holds the app's custom message permission name as a compile-time constant.
 */
package com.nx.isuzu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.nx.isuzu.permission.JPUSH_MESSAGE";
    }
}
