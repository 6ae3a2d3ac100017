package com.lorrivel;

public final class SyncCounter {
    public static final Object lock = new Object();
    public static int counter = 0;
}
