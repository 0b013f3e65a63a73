package com.fenvolin.qualator.buyer.util;

/**
 * Reads the ids of the local records (likes, deleted dynamics, collected shops) as the feed pages
 * compare them. The records' writer (the out CollectShopProvider of network/collect) exists in no
 * file of this build, so no stored form other than the id itself is known: an id reads as stored.
 */
public final class DbValueCodec {

    private DbValueCodec() {
    }

    public static String decode(String value) {
        return value;
    }
}
