package com.lorrivel;

/**
 * One static shared counter with a lock object that callers can synchronize on.
 */
public class LockedCounter {
    public static final Object lock = new Object();
    public static int counter;
}
