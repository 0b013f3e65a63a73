/*
 * Compresses the pixel index bytes of one image with variable-width LZW codes and writes them as
 * length-prefixed sub-blocks. encode reads pixels through readPixel and looks up each pair of
 * prefix code and next byte in an open-addressed hash table. It passes codes to writeCode, which
 * packs them low bit first into whole bytes; writeByte buffers those bytes in block until
 * flushBlock writes them. Code width starts one bit above the minimum code size and grows to 12
 * bits; when all 4096 codes are used, a clear code resets the table and the width.
 */
package melrelor.gif;

import java.io.IOException;
import java.io.OutputStream;

// LZW compressor for GIF image data, writing the output as data sub-blocks.
class graph {
    static final int MAX_BITS = 12;
    static final int HASH_SIZE = 5003;
    private static final int EOF = -1;
    int codeSize;
    int maxCode;
    int initCodeSize;
    int clearCode;
    int endCode;
    int blockSize;
    int maxBits = MAX_BITS;
    int tableLimit = 1 << maxBits;
    /**
     * Stores the key (byte << 12) + prefix for each used slot and -1 for an empty one; codeTable
     * at the same slot holds the code for that string.
     */
    int[] hashKeys = new int[HASH_SIZE];
    int[] codeTable = new int[HASH_SIZE];
    int hashSize = HASH_SIZE;
    int nextCode = 0;
    boolean clearPending = false;
    int bitBuffer = 0;
    int bitCount = 0;
    /**
     * masks[n] keeps the low n bits of bitBuffer.
     */
    int[] masks = {0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
    byte[] block = new byte[256];
    private int minCodeSize;
    private int width, height;
    private byte[] pixels;
    private int remaining;
    private int pixelPos;

    /**
     * maxBits here is the pixel bit depth, raised to at least 2 to serve as the minimum code size.
     */
    graph(int width, int height, byte[] pad, int maxBits) {
        this.width = width;
        this.height = height;
        this.pixels = pad;
        this.minCodeSize = Math.max(2, maxBits);
    }

    void writeByte(byte b, OutputStream stream) throws IOException {
        byte[] bArr = this.block;
        int idx = this.blockSize++;
        bArr[idx] = b;
        // Flushing at 254 keeps each sub-block's length within the single byte that prefixes it.
        if (this.blockSize >= 254) {
            flushBlock(stream);
        }
    }

    void emitClear(OutputStream stream) throws IOException {
        clearHashTable(this.hashSize);
        this.nextCode = this.clearCode + 2;
        // writeCode emits the clear code at the current width, then sees this flag and resets the
        // width.
        this.clearPending = true;
        writeCode(this.clearCode, stream);
    }

    void clearHashTable(int hsize) {
        for (int i = 0; i < hsize; i++) {
            this.hashKeys[i] = -1;
        }
    }

    void encode(int initCodeSize, OutputStream stream) throws IOException {
        this.initCodeSize = initCodeSize;
        this.clearPending = false;
        this.codeSize = initCodeSize;
        this.maxCode = maxCodeFor(initCodeSize);
        // With 8-bit pixels the width starts at 9, clear is 256, end is 257 and the first new
        // string gets 258.
        this.clearCode = 1 << (initCodeSize - 1);
        this.endCode = this.clearCode + 1;
        this.nextCode = this.clearCode + 2;
        this.blockSize = 0;
        int prevKey = readPixel();
        int hsizeBits = 0;
        // For 5003 the loop runs 4 times (5003, 10006, 20012, 40024), so hshift is 4 and (c << 4)
        // ^ prefix stays below 4096, inside the table.
        for (int hsize = this.hashSize; hsize < 65536; hsize *= 2) {
            hsizeBits++;
        }
        int hshift = 8 - hsizeBits;
        int hsize = this.hashSize;
        clearHashTable(hsize);
        writeCode(this.clearCode, stream);
        encodeLoop:
        while (true) {
            int c = readPixel();
            if (c == -1) {
                break;
            }
            int keyValue = (c << this.maxBits) + prevKey;
            int hashIdx = (c << hshift) ^ prevKey;
            if (this.hashKeys[hashIdx] == keyValue) {
                prevKey = this.codeTable[hashIdx];
            } else {
                if (this.hashKeys[hashIdx] >= 0) {
                    // secondary probe through the hash table
                    int i = hashIdx != 0 ? hsize - hashIdx : 1;
                    do {
                        if ((hashIdx -= i) < 0) {
                            hashIdx += hsize;
                        }
                        if (this.hashKeys[hashIdx] == keyValue) {
                            prevKey = this.codeTable[hashIdx];
                            // The string is already known, so it becomes the prefix and the next
                            // pixel is read.
                            continue encodeLoop;
                        }
                    } while (this.hashKeys[hashIdx] >= 0);
                }
                // With no match, the prefix is written and the new byte starts the next string;
                // the new string is recorded in the empty slot just found.
                writeCode(prevKey, stream);
                prevKey = c;
                if (this.nextCode < this.tableLimit) {
                    int nc = this.nextCode++;
                    this.codeTable[hashIdx] = nc;
                    this.hashKeys[hashIdx] = keyValue;
                } else {
                    // The table is full, so a clear code is sent instead of adding an entry.
                    emitClear(stream);
                }
            }
        }
        writeCode(prevKey, stream);
        writeCode(this.endCode, stream);
    }

    void encodeImage(OutputStream stream) throws IOException {
        stream.write(this.minCodeSize);
        this.remaining = this.width * this.height;
        this.pixelPos = 0;
        encode(this.minCodeSize + 1, stream);
        // A zero-length sub-block ends the image data.
        stream.write(0);
    }

    void flushBlock(OutputStream stream) throws IOException {
        if (this.blockSize > 0) {
            stream.write(this.blockSize);
            stream.write(this.block, 0, this.blockSize);
            this.blockSize = 0;
        }
    }

    private int readPixel() {
        if (this.remaining == 0) {
            return EOF;
        }
        this.remaining--;
        return this.pixels[this.pixelPos++] & 255;
    }

    void writeCode(int c, OutputStream stream) throws IOException {
        // Drops bits above bitCount left over from earlier shifts before the new code is placed
        // above the pending ones.
        this.bitBuffer &= this.masks[this.bitCount];
        if (this.bitCount > 0) {
            this.bitBuffer |= c << this.bitCount;
        } else {
            this.bitBuffer = c;
        }
        this.bitCount += this.codeSize;
        while (this.bitCount >= 8) {
            writeByte((byte) (this.bitBuffer & 255), stream);
            this.bitBuffer >>= 8;
            this.bitCount -= 8;
        }
        // Width grows once nextCode passes the current maximum: at 9 bits maxCode is 511, so
        // nextCode 512 switches to 10 bits. At 12 bits the limit becomes 4096, which nextCode
        // never exceeds.
        if (this.nextCode > this.maxCode || this.clearPending) {
            if (this.clearPending) {
                this.codeSize = this.initCodeSize;
                this.maxCode = maxCodeFor(this.codeSize);
                this.clearPending = false;
            } else {
                this.codeSize++;
                if (this.codeSize == this.maxBits) {
                    this.maxCode = this.tableLimit;
                } else {
                    this.maxCode = maxCodeFor(this.codeSize);
                }
            }
        }
        // After the end code, the remaining bits go out as a final padded byte and the partial
        // block is flushed.
        if (c == this.endCode) {
            while (this.bitCount > 0) {
                writeByte((byte) (this.bitBuffer & 255), stream);
                this.bitBuffer >>= 8;
                this.bitCount -= 8;
            }
            flushBlock(stream);
        }
    }

    final int maxCodeFor(int n_bits) {
        return (1 << n_bits) - 1;
    }
}
