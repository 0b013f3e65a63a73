/*
 * Looks up a gift id and returns a GiftSendResult for it.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public interface GiftLookup {
    GiftSendResult lookup(String giftId);
}
