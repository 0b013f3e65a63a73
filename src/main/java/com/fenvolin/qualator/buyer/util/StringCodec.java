package com.fenvolin.qualator.buyer.util;

/**
 * The stored form of the ids the collected-shop table keeps. Its writer exists in no file of this
 * build, so, as for the feed pages' DbValueCodec, an id reads as stored.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String value) {
        return DbValueCodec.decode(value);
    }
}
