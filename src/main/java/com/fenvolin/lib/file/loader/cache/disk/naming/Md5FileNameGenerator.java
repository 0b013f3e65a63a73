package com.fenvolin.lib.file.loader.cache.disk.naming;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names a file by the MD5 of its URL, written in base 36 (e.g. "3q2xv7...").
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int RADIX = 10 + 26;

    @Override
    public String generate(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(url.getBytes("UTF-8"));
            return new BigInteger(md5).abs().toString(RADIX);
        } catch (Exception e) {
            return String.valueOf(url.hashCode() & 0x7fffffff);
        }
    }
}
