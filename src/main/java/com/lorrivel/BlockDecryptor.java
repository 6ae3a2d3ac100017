package com.lorrivel;

/**
 * Feistel block decryption with four table lookups per round
 */
public final class BlockDecryptor {
    /**
     * Decrypts the given ciphertext and puts it into decrypted[];
     * the key words are used in reverse order unless done is set
     */
    public static void decryptBlock(int k0, int k1, boolean done, int rounds, int[] k, int[][] k_index, int[] decrypted) {

        int sum = k0;
        int y = 0;
        int z = k1;
        if (!done) {
            reverseWords(k);
        }
        for (int i = 0; i < rounds; i++) {
            y = sum ^ k[i];
            int f = k_index[0][y >>> 24] + k_index[1][(y >>> 16) & 0xFF];
            sum = z ^ (k_index[2][(y >>> 8) & 0xFF] ^ f) + k_index[3][y & 0xFF];
            z = y;
        }
        y = k[k.length - 2] ^ sum;
        z = k[k.length - 1] ^ z;
        if (!done) {
            reverseWords(k);
        }
        decrypted[0] = z;
        decrypted[1] = y;
    }

    private static void reverseWords(int[] barebonesVals) {
        for (int i = 0; i < barebonesVals.length / 2; i++) {
            int temp = barebonesVals[i];
            barebonesVals[i] = barebonesVals[barebonesVals.length - i - 1];
            barebonesVals[barebonesVals.length - i - 1] = temp;
        }
    }
}
