package com.jalnelix.android.lib.media.base.bus;

/**
 * The key of one sticky post: the event key and the message's number.
 */
final class StickyKeys {

    private StickyKeys() {
    }

    static String build(String key, int what) {
        return key + "#" + what;
    }
}
