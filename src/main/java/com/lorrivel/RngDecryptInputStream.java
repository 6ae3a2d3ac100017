/*
 * Deciphers a stream in blocks of 4 to 8 bytes by xoring each block with bytes from a four-word
 * state that advances once per block. fillBuffer reads one full block plus one lookahead byte. A
 * missing lookahead marks the last block, whose final byte gives the number of trailing pad bytes
 * to drop. read, skip and available all go through fillBuffer. A truncated block throws
 * IllegalStateException.
 */
package com.lorrivel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A keystream xor decipher for InputStream
 */
public final class RngDecryptInputStream extends FilterInputStream {
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet. in.read only returns values
     * from -1 to 255, so it never produces this value.
     */
    private int nextByte = Integer.MAX_VALUE;
    private long[] seedA;
    private long[] seedB;
    private byte[] blockBuf;
    private int readPos;
    /**
     * block size in bytes, clamped to 4..8
     */
    private final int blockSize;
    private short stepIndex;
    private int validLen;

    public RngDecryptInputStream(InputStream in, int _seeda, int _seedb, short blockS, int _seedc, int _seedd) throws IOException {
        super(in);
        // Example: blockS 2 becomes 4, and 12 becomes 8.
        this.blockSize = Math.min(Math.max(blockS,4), 8);
        this.blockBuf = new byte[blockSize];
        this.seedA = new long[4];
        this.seedB = new long[4];
        // readPos starts equal to blockSize so that the first fillBuffer call loads a block.
        readPos = blockSize;
        validLen = blockSize;
        //both states are expanded from seeds masked with _seedd; seedA also takes in the block size
        seedA = StateSeeder.expandSeed(_seeda ^ _seedd, blockSize ^ _seedd);
        seedB = StateSeeder.expandSeed(_seedb ^ _seedd, _seedc ^ _seedd);
    }

    /*
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public final int read() throws IOException {
        fillBuffer();
        return (readPos >= validLen) ? -1 : blockBuf[readPos++] & 0xFF;
    }

    /*
     * @see java.io.FilterInputStream#read(byte[],int,int)
     */
    @Override
    public final int read(byte[] buf, int off, int len) throws IOException {
        int end = off + len;
        for (int i = off; i < end; i++) {
            fillBuffer();
            if (readPos >= validLen) {
                // Returns the number of bytes copied so far, or -1 if none were copied.
                return (i == off) ? -1 : len - (end - i);
            }
            buf[i] = blockBuf[readPos++];
        }
        return len;
    }

    /*
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public final long skip(long n) throws IOException {
        long i = 0;
        while ((i < n) && (read() != -1)) {
            i++;
        }
        return i;
    }

    /*
     * @see java.io.FilterInputStream#available()
     */
    @Override
    public final int available() throws IOException {
        fillBuffer();
        return validLen - readPos;
    }

    /*
     * @see java.io.FilterInputStream#markSupported()
     */
    @Override
    public final boolean markSupported() {
        return false;
    }

    /**
     * Combines state words into new entries at index (stepIndex+3)%4 of both arrays. It then xors
     * the block with the low blockSize bytes of seedA[stepIndex]. stepIndex cycles through 0 to 3,
     * so the key bytes for each block depend on every block deciphered before it.
     */
    private void advanceState() {
        long tempsa = seedA[stepIndex % 4];
        tempsa *= 2147483085L;
        int x1 = (stepIndex + 2) % 4;
        tempsa += seedB[x1];
        tempsa %= Integer.MAX_VALUE;
        int x2 = (stepIndex + 3) % 4;
        long tempsb = seedA[x2];
        tempsb *= 2147483085L;
        tempsb += seedB[x1];
        tempsb /= Integer.MAX_VALUE;
        seedB[x2] = tempsb;
        seedA[x2] = tempsa;
        for (int i = 0; i < blockSize; i++) {
            // i<<3 picks byte i of the state word, lowest byte first. For example, i = 2 uses bits
            // 16 to 23.
            blockBuf[i] ^= 0xFF & (seedA[stepIndex] >> (i << 3));
        }

        stepIndex = (short) ((stepIndex + 1) % 4);
    }

    private int fillBuffer() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        if (readPos == blockSize) {
            blockBuf[0] = (byte) nextByte;
            if (nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int i = 1;
            while (i < blockSize) {
                int c = in.read(blockBuf, i, blockSize - i);
                if (c <= 0) {
                    break;
                }
                i += c;
            }
            if (i < blockSize) {
                throw new IllegalStateException("unexpected block size");
            }
            advanceState();
            nextByte = in.read();
            readPos = 0;
            // Example: blockSize 8, end of input after the block, and a final byte of 3 give
            // validLen 5.
            validLen = (nextByte < 0) ? blockSize - (blockBuf[blockSize - 1] & 0xFF) : blockSize;
        }
        return validLen;
    }
}
