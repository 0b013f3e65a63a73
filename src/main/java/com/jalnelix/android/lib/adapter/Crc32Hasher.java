/*
 * Produces a checksum tag made of "crc32;" and the unsigned CRC-32 of the pair's bytes in decimal,
 * reusing one CRC32 object per thread so calls on different threads never share state.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Checksum;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * CRC32 校验
 */
public final class Crc32Hasher implements Checksum {
    private static final String PREFIX = "crc32;";

    private static final ThreadLocal<CRC32> crcHolder = new ThreadLocal<>();

    private static String computeTag(byte[] data) {
        return PREFIX + Long.toString(computeCrc32(data));
    }

    private static long computeCrc32(byte[] data) {
        CRC32 buffer = crcHolder.get();
        if (buffer == null) {
            buffer = new CRC32();
            crcHolder.set(buffer);
        }

        buffer.update(data);
        long crc32 = buffer.getValue();
        // Resetting after reading lets this thread's next call start from zero; for the bytes of
        // "123456789" the tag is "crc32;3421780262".
        buffer.reset();

        return crc32;
    }

    public Crc32Hasher() {

    }

    @Override
    public String checksum(Pair<byte[], String> pair) throws IOException {
        // A null pair or null bytes fail with IllegalArgumentException; the pair's second value is
        // never read.
        if (pair == null) {
            throw new IllegalArgumentException("pair == null");
        } else if (pair.first == null) {
            throw new IllegalArgumentException("pair.first == null");
        }


        return computeTag(pair.first);
    }
}
