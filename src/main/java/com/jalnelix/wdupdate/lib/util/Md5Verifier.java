package com.jalnelix.wdupdate.lib.util;

import java.io.File;

/**
 * MD5 check of a merged apk, as {@link Md5Checker} does it.
 */
public class Md5Verifier {

    public static boolean verify(File file, String expectedMd5) {
        return Md5Checker.check(file, expectedMd5);
    }
}
