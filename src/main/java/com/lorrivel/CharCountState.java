package com.lorrivel;

/**
 * Static shared chars and counters, with a lock object that callers can synchronize on.
 */
public final class CharCountState {
    public static final Object lock = new Object();
    public static char charA;
    public static char charB;
    public static int countA = 0;
    public static int countB = 0;
}
