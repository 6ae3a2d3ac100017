package com.lorrivel;

/**
 * The shared state of the string decoder (lock, block index and the two block halves) that CryptoHelper
 * runs under. The decoder's round tables are hidden and not in the tree; they are not recreated here, so
 * the rounds leave a block as it is.
 */
public final class BlockCipher {
    public static final Object lock = new Object();
    public static int index;
    public static int left;
    public static int right;
    /** SDKInfo's names for the same state and steps. */
    public static int blockIndex;

    private BlockCipher() {
    }

    public static void mix(int[] keys) {
    }

    public static int feistel(int half) {
        return 0;
    }

    public static void scheduleKeys(int[] keys) {
        mix(keys);
    }

    public static int roundFunction(int half) {
        return feistel(half);
    }

    /** WalletChecker's and BksKeyManager's name for the key step. */
    public static void transformKeys(int[] keys) {
        mix(keys);
    }
}
