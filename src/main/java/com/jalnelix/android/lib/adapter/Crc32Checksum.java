/*
 * Computes a CRC32 over the first element of a pair and returns it as a string with a "crc32;"
 * prefix. The second element of the pair is ignored.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Checksum;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * CRC32 校验
 */

public final class Crc32Checksum implements Checksum {
    /**
     * Each thread gets its own CRC32 instance, so concurrent calls never share running checksum
     * state.
     */
    private static final ThreadLocal<CRC32> crcThreadLocal = new ThreadLocal<>();

    private static final String PREFIX = "crc32;";

    /**
     * The result is the prefix followed by the decimal value; for example, an empty array gives
     * "crc32;0".
     */
    private static String formatChecksum(byte[] input) {
        return PREFIX + computeCrc32(input);
    }

    private static long computeCrc32(byte[] bytes) {
        CRC32 crc32 = crcThreadLocal.get();
        if (crc32 == null) {
            crc32 = new CRC32();
            crcThreadLocal.set(crc32);
        }
        crc32.update(bytes);

        long value = crc32.getValue();

        // 复用
        crc32.reset();
        return value;
    }

    @Override
    public String checksum(Pair<byte[], String> encrypted) throws IOException {
        // A null pair or a null byte array is rejected with IllegalArgumentException, not
        // IOException.
        if (encrypted == null) {
            throw new IllegalArgumentException("pair == null");
        }

        if (encrypted.first == null) {
            throw new IllegalArgumentException("pair.first == null");
        }

        return formatChecksum(encrypted.first);
    }
}
