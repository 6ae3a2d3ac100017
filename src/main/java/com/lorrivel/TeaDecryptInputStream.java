/*
 * Deciphers a stream of 8-byte blocks with a TEA-style Feistel of 5 to 16 rounds. In mode 3, each
 * block is also chained with the previous ciphertext, starting from iv. The constructor packs k[0]
 * and k[1] into one 64-bit value and derives the four round keys from it, using goldenConst when
 * order is 0 and multiplying and xoring by order otherwise. fillBuffer reads a block plus one
 * lookahead byte and decrypts the block. On the last block it drops the trailing pad bytes counted
 * by its final byte.
 */
package com.lorrivel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A tea cipher decoding stream, with the rounds clamped to 5..16; mode 3 chains the blocks with the iv
 */
public final class TeaDecryptInputStream extends FilterInputStream {

    /**
     * Computed once from the formula shown and truncated to a short. It is used in key derivation
     * and as the per-round step.
     */
    private static final short goldenConst = (short) ((Math.sqrt(5.0) - 1) * Math.pow(2, 15));

    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet, because in.read never returns
     * it.
     */
    private int nextByte = Integer.MAX_VALUE;
    private int rounds;
    private int keyA;
    private int keyB;
    private int keyC;
    private int keyD;
    private int mode;
    private byte[] block;
    private byte[] chain;
    private byte[] savedChain;
    private int readPos;
    private int blockLen;

    /**
     * Construct the object
     * @param in - The source input stream
     * @param k - Keys
     * @param order - Selects how the round keys are derived; 0 uses the golden constant
     * @param iv - The initial chain block, used in mode 3
     * @param rounds - The number of rounds, clamped to 5..16
     * @param mode - The block mode
     */
    public TeaDecryptInputStream(InputStream in, int[] k, int order, byte[] iv, int rounds, int mode) throws IOException {
        super(in);
        this.block = new byte[8];
        this.chain = new byte[8];
        this.savedChain = new byte[8];
        // readPos and blockLen start at 8, so the first read triggers a block load.
        this.readPos = blockLen = 8;
        // Example: rounds 2 becomes 5, and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        // Only mode 3 reads iv, which then needs at least 8 bytes. Other modes ignore it.
        if (mode == 3) {
            System.arraycopy(iv, 0, chain, 0, 8);
        }
        // Only k[0] and k[1] are used. Example: k[0]=1 and k[1]=2 give ll = 0x0000000100000002.
        long ll = k[0] & 0xFFFFFFFFL;
        ll = ll << 32 | k[1] & 0xFFFFFFFFL;

        if (order == 0) {
            this.keyA = (int) ll;
            long shifted = ll >> 3;
            // The product is computed in long, and the top 32 bits are kept.
            this.keyB = (int) (goldenConst * shifted >> 32);
            this.keyC = (int) (ll >> 32);
            this.keyD = (int) (shifted + goldenConst);
        } else {
            this.keyA = (int) ll;
            // Example: with order 1, keyB equals keyA, and keyC is keyA with its lowest bit
            // flipped.
            this.keyB = this.keyA * order;
            this.keyC = this.keyA ^ order;
            this.keyD = (int) (ll >> 32);
        }
    }

    /*
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public final int read() throws IOException {
        fillBuffer();
        return (readPos >= blockLen) ? -1 : block[readPos++] & 0xFF;
    }

    /*
     * @see java.io.FilterInputStream#read(byte[],int,int)
     */
    @Override
    public final int read(byte[] buf, int off, int len) throws IOException {
        int end = off + len;
        for (int i = off; i < end; i++) {
            fillBuffer();
            if (readPos >= blockLen) {
                return (i == off) ? -1 : len - (end - i);
            }
            buf[i] = block[readPos++];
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
        return blockLen - readPos;
    }

    /*
     * @see java.io.FilterInputStream#markSupported()
     */
    @Override
    public final boolean markSupported() {
        return false;
    }

    /**
     * Decrypts the current block
     */
    private void decryptCurrentBlock() {
        // The ciphertext is copied before decrypting in place, so it can become the chain value
        // for the next block.
        if (mode == 3) {
            System.arraycopy(block, 0, savedChain, 0, block.length);
        }
        // Reads big-endian: block[0] is the top byte of k0. The masks remove the sign extension of
        // negative bytes.
        int k0 = (block[0] << 24 & 0xFF000000) + (block[1] << 16 & 0x00FF0000) + (block[2] << 8 & 0x0000FF00) +
                (block[3] & 0x000000FF);
        int k1 = (block[4] << 24 & 0xFF000000) + (block[5] << 16 & 0x00FF0000) + (block[6] << 8 & 0x0000FF00) +
                (block[7] & 0x000000FF);

        for (int i = 0; i < this.rounds; i++) {
            // Rounds undo the cipher counting down. The sum is (rounds - i) * goldenConst, so with
            // 5 rounds the first step uses 5*goldenConst and the last uses 1*goldenConst. k1 is
            // undone before k0 in each round.
            k1 -= ((k0 << 4) + keyC) ^ (k0 + (rounds - i) * goldenConst) ^ ((k0 >>> 5) + keyD);
            k0 -= ((k1 << 4) + keyA) ^ (k1 + (rounds - i) * goldenConst) ^ ((k1 >>> 5) + keyB);
        }
        block[0] = (byte) (k0 >> 24);
        block[1] = (byte) (k0 >> 16);
        block[2] = (byte) (k0 >> 8);
        block[3] = (byte) k0;
        block[4] = (byte) (k1 >> 24);
        block[5] = (byte) (k1 >> 16);
        block[6] = (byte) (k1 >> 8);
        block[7] = (byte) k1;
        if (mode == 3) {
            for (int i = 0; i < 8; i++) {
                // Xors with the previous ciphertext block, or with iv for the first block.
                block[i] ^= chain[i];
            }
            // The saved ciphertext of this block becomes the chain value for the next one.
            System.arraycopy(savedChain, 0, chain, 0, savedChain.length);
        }
    }

    private int fillBuffer() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        // A block is loaded only after the current one has been fully read. A block cut short
        // raises IllegalStateException.
        if (readPos == 8) {
            block[0] = (byte) nextByte;
            if (nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int i = 1;
            while (i < 8) {
                int c = in.read(block, i, 8 - i);
                if (c <= 0) {
                    break;
                }
                i += c;
            }
            if (i < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            decryptCurrentBlock();
            nextByte = in.read();
            readPos = 0;
            // Example: end of input after this block and a final byte of 2 leave 6 readable bytes.
            blockLen = (nextByte < 0) ? 8 - (block[7] & 0xFF) : 8;
        }
        return blockLen;
    }
}
