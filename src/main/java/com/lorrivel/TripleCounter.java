package com.lorrivel;

/**
 * Three static shared ints with a lock object that callers can synchronize on.
 */
public final class TripleCounter {
    public static final Object lock = new Object();
    public static int valueA = 0;
    public static int valueB = 0;
    public static int valueC = 0;
}
