package com.lorrivel;

public final class StateSeeder {

    /**
     * Expands the two seeds into four chained state words
     */
    static long[] expandSeed(int hashSeed, int size) {
        long[] rand = new long[4];
        rand[0] = (hashSeed & 0xFFFFFFFFL) << 32 | size & 0xFFFFFFFFL;
        for (int i = 1; i < rand.length; i++) {
            long s = rand[i - 1];
            rand[i] = 1812433253L * (s ^ s >> 30) + i;
        }
        return rand;
    }
}
