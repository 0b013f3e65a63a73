/*
 * Two gifts count as the same only when aMp and bMp are both true, aType equals bType, and aId is
 * non-null and equals bId.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public final class PurpleVGiftMatcher {

    private PurpleVGiftMatcher() {
    }

    public static boolean isSameGift(boolean aMp, boolean bMp,
                                     String aId, String bId,
                                     int aType, int bType) {
        return aMp && bMp && aType == bType && aId != null && aId.equals(bId);
    }
}
