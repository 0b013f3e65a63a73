/*
 * Sorts a gift list into accepted gifts, rejected gifts with a reason, and accepted gifts that
 * lack a playable video. A gift is rejected if it is null, has a blank id, name or image, or has a
 * type outside 1 to 4. Types 2 to 4 also need a video URL and a positive width and height. Those
 * without them are still accepted, but they are listed in the missing-video list as well. The
 * result lists are copies and cannot be changed.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PurpleVGiftPanelGiftFilter {

    private PurpleVGiftPanelGiftFilter() {
    }

    /**
     * A null list gives three empty lists. For example, a type 3 gift with a URL but width 0 ends
     * up in both the accepted and the missing-video lists.
     */
    public static FilterResult filter(List<PurpleVGift> gifts) {
        List<PurpleVGift> accepted = new ArrayList<PurpleVGift>();
        List<RejectedGift> rejected = new ArrayList<RejectedGift>();
        List<PurpleVGift> missingVideoGifts = new ArrayList<PurpleVGift>();
        if (gifts == null) {
            return new FilterResult(accepted, rejected, missingVideoGifts);
        }

        for (PurpleVGift gift : gifts) {
            if (gift == null
                    || isBlank(gift.getGiftId())
                    || isBlank(gift.getGiftName())
                    || isBlank(gift.getGiftImage())) {
                rejected.add(new RejectedGift(gift, Reason.MISSING_FIELD));
                continue;
            }
            if (!isSupportedType(gift.getGiftType())) {
                rejected.add(new RejectedGift(gift, Reason.UNSUPPORTED_TYPE));
                continue;
            }
            if (requiresVideo(gift.getGiftType()) && !hasPlayableVideo(gift)) {
                missingVideoGifts.add(gift);
            }
            accepted.add(gift);
        }
        return new FilterResult(accepted, rejected, missingVideoGifts);
    }

    private static boolean hasPlayableVideo(PurpleVGift gift) {
        return !isBlank(gift.getGiftVideoUrl()) && gift.getGiftVideoWidth() > 0 && gift.getGiftVideoHeight() > 0;
    }

    /**
     * Unlike the cache's check, strings made only of whitespace count as blank here.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    private static boolean isSupportedType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 4;
    }

    private static boolean requiresVideo(int type) {
        return type != 1;
    }

    public enum Reason {
        MISSING_FIELD,
        UNSUPPORTED_TYPE
    }

    public static final class FilterResult {
        private final List<PurpleVGift> accepted;
        private final List<RejectedGift> rejected;
        private final List<PurpleVGift> missingVideoGifts;

        /**
         * Copies the lists, so later changes to the lists passed in do not show through.
         */
        private FilterResult(List<PurpleVGift> accepted, List<RejectedGift> rejected,
                             List<PurpleVGift> missingVideoGifts) {
            this.accepted = Collections.unmodifiableList(new ArrayList<PurpleVGift>(accepted));
            this.rejected = Collections.unmodifiableList(new ArrayList<RejectedGift>(rejected));
            this.missingVideoGifts = Collections.unmodifiableList(new ArrayList<PurpleVGift>(missingVideoGifts));
        }

        public List<PurpleVGift> getAccepted() {
            return accepted;
        }

        public List<RejectedGift> getRejected() {
            return rejected;
        }

        public List<PurpleVGift> getMissingVideo() {
            return missingVideoGifts;
        }
    }

    public static final class RejectedGift {
        private final PurpleVGift gift;
        private final Reason reason;

        private RejectedGift(PurpleVGift gift, Reason reason) {
            this.gift = gift;
            this.reason = reason;
        }

        public PurpleVGift getGift() {
            return gift;
        }

        public Reason getReason() {
            return reason;
        }

        /**
         * Give the string "null" and type 0 for a null gift, so callers can read them without a
         * null check.
         */
        public String getGiftId() {
            return gift == null ? "null" : gift.getGiftId();
        }

        public int getGiftType() {
            return gift == null ? 0 : gift.getGiftType();
        }
    }
}
