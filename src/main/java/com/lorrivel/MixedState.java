package com.lorrivel;

/**
 * Five static ints and two chars, all starting at their default zero values, plus one lock object
 * that callers can synchronize on.
 */
public final class MixedState {
    public static final Object lock = new Object();
    public static int valueA = 0;
    public static int valueB = 0;
    public static int valueC = 0;
    public static int valueD = 0;
    public static int valueE = 0;
    public static char charA;
    public static char charB;
}
