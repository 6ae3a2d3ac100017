package com.quariria.security.keystore;

public final class KeyStoreManager {

    private static byte[] scratchBytes;
    public static byte[] stringTable = null;
    public static int tableLength;

    static int savedRegA;
    static int savedRegB;

    static void initTable() {
        try {
            byte[] bytes = new byte[8170];
            System.arraycopy("".getBytes("ISO-8859-1"),
                             0,
                             bytes,
                             0,
                             8170);
            stringTable = bytes;
            tableLength = 170;
        }
        catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    private static void decodeString(int startIndex,
                                      short length,
                                      short key,
                                      Object[] output) {

        int counter = savedRegB + 45;
        savedRegA = counter % 128;
        int parity = counter % 2;

        int result = 106 - key;
        int offset = 66 - startIndex;

        byte[] table = scratchBytes;
        int size = length + 4;
        byte[] decodedBytes = new byte[size];
        int position = -1;
        int endIndex = size - 1;

        if ((table == null ? 0 : 1) == 0) {
            int marker = savedRegA + 59;
            savedRegB = marker % 128;

            if ((marker % 2 == 0 ? 17 : 93) != 93) {
                try {
                    ((KeyStoreManager) null).superHashCode();
                } catch (Throwable err) {
                    throw err;
                }
            }

            result = offset - result - 2;
            position = -1;
        }

        // Decoding loop
        while (true) {
            position++;
            decodedBytes[position] = (byte) result;
            offset++;

            if (position == endIndex) {
                output[0] = new String(decodedBytes, 0);
                return;
            }

            result = result - table[offset] - 2;
        }
    }
}
