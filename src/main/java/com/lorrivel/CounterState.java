package com.lorrivel;

/**
 * Static shared counters, seed and index, with a lock object that callers can synchronize on.
 */
public final class CounterState {
    public static final Object lock = new Object();
    public static int counterA = 0;
    public static int counterB = 0;
    public static int seed = 0;
    public static int index = 0;
}
