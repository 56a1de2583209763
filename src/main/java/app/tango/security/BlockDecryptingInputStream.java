/*
 * Decrypts a byte stream by reading it in fixed blocks of 4 to 8 bytes, XORing each block with
 * bytes of a key word that KeySchedule.advance updates just before, and handing out the plain
 * bytes one at a time. fillBlock keeps one byte of lookahead in nextByte, so it knows when the
 * block it holds is the last one; for that block the last decrypted byte says how many trailing
 * bytes to drop. Every read path goes through fillBlock and shares bufPos and bufLimit with it.
 */
package app.tango.security;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads fixed-size blocks and XORs them with a key stream; the last byte of the final block holds its padding length.
public class BlockDecryptingInputStream extends FilterInputStream {
    /**
     * Bounded to 4..8 so that every byte index i gives a shift i * 8 of at most 56, which stays
     * inside one 64-bit key word.
     */
    private final int blockSize;
    private byte[] blockBuffer;
    /**
     * Number of usable bytes in blockBuffer; it is below blockSize only for a padded final block.
     */
    private int bufLimit;
    private int bufPos;
    private long[] keyA;
    private long[] keyB;
    private short keyIndex;
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet; after that it holds the next
     * raw byte, or -1 at end of input.
     */
    private int nextByte = Integer.MAX_VALUE;

    public BlockDecryptingInputStream(InputStream inputStream, int firstSeed, int secondSeed, short requestedBlockSize, int secondSize, int mask) {
        super(new BufferedInputStream(inputStream, 4096));
        // For example, a requested size of 2 becomes 4 and 16 becomes 8.
        this.blockSize = Math.min(Math.max((int) requestedBlockSize, 4), 8);
        this.blockBuffer = new byte[this.blockSize];
        this.keyA = new long[4];
        this.keyB = new long[4];
        // Starting both positions at blockSize makes the first fillBlock call load a block.
        this.bufPos = this.blockSize;
        this.bufLimit = this.blockSize;
        // The mask is XORed into each seed and size before expansion, so both key arrays depend on
        // it.
        this.keyA = KeySchedule.expand(firstSeed ^ mask, this.blockSize ^ mask);
        this.keyB = KeySchedule.expand(secondSeed ^ mask, secondSize ^ mask);
    }

    @Override
    public int read() throws IOException {
        fillBlock();
        if (this.bufPos >= this.bufLimit) {
            return -1;
        }
        byte[] block = this.blockBuffer;
        int index = this.bufPos;
        this.bufPos = index + 1;
        return block[index] & 255;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Copies one byte per fillBlock call until length bytes are copied or the data ends; a
        // length of 0 returns 0 without reading.
        int end = offset + length;
        int pos = offset;
        while (pos < end) {
            fillBlock();
            if (this.bufPos >= this.bufLimit) {
                if (pos == offset) {
                    return -1;
                }
                // This equals pos - offset, the count copied before the end was reached.
                return length - (end - pos);
            }
            byte[] block = this.blockBuffer;
            int index = this.bufPos;
            this.bufPos = index + 1;
            buffer[pos] = block[index];
            pos++;
        }
        return length;
    }

    @Override
    public long skip(long count) throws IOException {
        long skipped = 0;
        // Skipping reads and decrypts each byte so that the key schedule stays in step with the
        // data.
        while (skipped < count && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        // May read and decrypt a new block; it reports only the bytes left in the current block.
        fillBlock();
        return this.bufLimit - this.bufPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private void decryptBlock() {
        // The key words advance before the XOR; byte i of the block is XORed with byte i, counting
        // from the low end, of keyA[keyIndex].
        KeySchedule.advance(this.keyA, this.keyB, this.keyIndex);
        for (int i = 0; i < this.blockSize; i++) {
            byte[] block = this.blockBuffer;
            block[i] = (byte) (block[i] ^ ((int) ((this.keyA[this.keyIndex] >> (i * 8)) & 255)));
        }
        // keyIndex cycles 0, 1, 2, 3 and back to 0, one step per block.
        this.keyIndex = (short) ((short) ((this.keyIndex + 1) % 4));
    }

    private int fillBlock() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        // A new block is loaded only once bufPos has reached the full block size.
        if (this.bufPos == this.blockSize) {
            byte[] block = this.blockBuffer;
            int first = this.nextByte;
            block[0] = (byte) first;
            if (first >= 0) {
                int filled = 1;
                do {
                    // Loops because the underlying read may return fewer bytes than asked.
                    int read = this.in.read(this.blockBuffer, filled, this.blockSize - filled);
                    if (read <= 0) {
                        break;
                    }
                    filled += read;
                } while (filled < this.blockSize);
                if (filled < this.blockSize) {
                    throw new IllegalStateException("unexpected block size");
                }
                decryptBlock();
                // One byte of lookahead tells whether this block is the last one.
                this.nextByte = this.in.read();
                this.bufPos = 0;
                if (this.nextByte < 0) {
                    // With blockSize 8 and a last byte of 3, bufLimit is 5 and bytes 0 to 4 are
                    // served.
                    this.bufLimit = this.blockSize - (this.blockBuffer[this.blockSize - 1] & 255);
                } else {
                    this.bufLimit = this.blockSize;
                }
            } else {
                // An input with no bytes reaches this throw on the first read.
                throw new IllegalStateException("unexpected block size");
            }
        }
        return this.bufLimit;
    }
}
