/*
 * Integer codes for the lifecycle status held by LinearSystem. The ordinary states count up from 0
 * to 5, while released (-1) and error (255) lie outside that range.
 */
package com.android.icore.constant;

public final class SystemState {

    public static final int NODE_INIT = 0;
    public static final int NODE_RESET = 1;
    public static final int NODE_STARTED = 2;
    public static final int NODE_PAUSED = 3;
    public static final int NODE_RESUME = 4;
    public static final int NODE_STOP = 5;

    public static final int NODE_RELEASED = -1;
    public static final int NODE_ERROR = 255;

}
