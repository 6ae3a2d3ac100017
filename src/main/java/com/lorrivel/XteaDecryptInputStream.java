/*
 * Deciphers a stream of 8-byte blocks through BlockDecryptor. It uses the subKeys and sBoxes of a
 * KeySchedule built from k and a round count clamped to 3 to 16. In mode 2, each decrypted block
 * is xored with the previous ciphertext block, starting from iv. fillBuffer reads a block plus one
 * lookahead byte and decrypts the block. On the last block it drops the trailing pad bytes counted
 * by its final byte. A truncated block throws IllegalStateException.
 */
package com.lorrivel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Block decipher for InputStream on 8-byte blocks; mode 2 chains the blocks with the iv
 */
public final class XteaDecryptInputStream extends FilterInputStream {
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet, because in.read never returns
     * it.
     */
    private int nextByte = Integer.MAX_VALUE;
    private final int rounds;
    private int mode;
    private byte[] outBlock;
    private byte[] chain;
    private byte[] savedBlock;
    private int[] blockWords;
    private int readPos;
    private int blockLen;
    private KeySchedule decoder;

    /**
     * Construct the object
     * @param in - The source input stream
     * @param k - Keys
     * @param iv - The initial chain block, used in mode 2
     * @param rounds - The number of rounds, clamped to 3..16
     * @param mode - The block mode
     */
    public XteaDecryptInputStream(InputStream in, int[] k, byte[] iv, int rounds, boolean printed, int mode) throws IOException {
        super(in);
        // Example: rounds 1 becomes 3, and 40 becomes 16.
        this.rounds = Math.min(Math.max(rounds,3), 16);
        this.outBlock = new byte[8];
        this.chain = new byte[8];
        this.savedBlock = new byte[8];
        this.blockWords = new int[2];
        // Starting both at 8 makes the first read load a block.
        readPos = blockLen = 8;
        this.mode = mode;
        // Only mode 2 reads iv, which then needs at least 8 bytes.
        if (mode == 2) {
            System.arraycopy(iv, 0, chain, 0, 8);
        }
        // The schedule is built from the clamped round count, the same value that is later passed
        // to decryptBlock.
        decoder = new KeySchedule(k, this.rounds, true, false);
    }

    /*
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public final int read() throws IOException {
        fillBuffer();
        return (readPos >= blockLen) ? -1 : outBlock[readPos++] & 0xFF;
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
            buf[i] = outBlock[readPos++];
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
        if (mode == 2) {

            // The ciphertext is kept before in-place decryption so it can chain into the next
            // block.
            System.arraycopy(outBlock, 0, savedBlock, 0, outBlock.length);
        }
        // Packs the block big-endian into two words. The masks strip the sign extension of
        // negative bytes.
        int k0 = (outBlock[0] << 24 & 0xFF000000) + (outBlock[1] << 16 & 0x00FF0000) + (outBlock[2] << 8 & 0x0000FF00) +
                (outBlock[3] & 0x000000FF);
        int k1 = (outBlock[4] << 24 & 0xFF000000) + (outBlock[5] << 16 & 0x00FF0000) + (outBlock[6] << 8 & 0x0000FF00) +
                (outBlock[7] & 0x000000FF);

        // With done set to false, decryptBlock reverses subKeys in place and reverses them back
        // before returning. The two result words come back in blockWords.
        BlockDecryptor.decryptBlock(k0, k1, false, rounds, decoder.subKeys, decoder.sBoxes, blockWords);

        k0 = blockWords[0];
        k1 = blockWords[1];
        outBlock[0] = (byte) (k0 >> 24);
        outBlock[1] = (byte) (k0 >> 16);
        outBlock[2] = (byte) (k0 >> 8);
        outBlock[3] = (byte) k0;
        outBlock[4] = (byte) (k1 >> 24);
        outBlock[5] = (byte) (k1 >> 16);
        outBlock[6] = (byte) (k1 >> 8);
        outBlock[7] = (byte) k1;
        if (mode == 2) {
            for (int i = 0; i < 8; i++) {
                // Xors with the previous ciphertext block, or with iv for the first block.
                outBlock[i] ^= chain[i];
            }
            // This block's ciphertext becomes the chain value for the next block.
            System.arraycopy(savedBlock, 0, chain, 0, savedBlock.length);
        }
    }

    private int fillBuffer() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        // A new block is read only after the current one is used up, and it must be complete.
        if (readPos == 8) {
            outBlock[0] = (byte) nextByte;
            if (nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int i = 1;
            while (i < 8) {
                int c = in.read(outBlock, i, 8 - i);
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
            // Example: with no lookahead byte and a final byte of 8, the last block yields no
            // bytes.
            blockLen = (nextByte < 0) ? 8 - (outBlock[7] & 0xFF) : 8;
        }
        return blockLen;
    }
}
