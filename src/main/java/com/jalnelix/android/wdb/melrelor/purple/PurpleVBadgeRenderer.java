/*
 * Builds immutable BadgeInfo values, each holding an ordered badge list and a label.
 * createBadgeInfo adds ADMIN and then PURPLE_V from two flags. createPurpleVBadgeInfo returns an
 * empty result for anchors or when the new-audience flag is false, and otherwise a lone PURPLE_V
 * with intimacyUrl as the label.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 组装和展示紫色 V 等身份标识。
 */
public final class PurpleVBadgeRenderer {
    private PurpleVBadgeRenderer() {
    }

    public static BadgeInfo createBadgeInfo(boolean admin, boolean purpleV, String label) {
        List<Badge> badges = new ArrayList<>();
        // The order is fixed, ADMIN before PURPLE_V, and getBadges lists them that way.
        if (admin) {
            badges.add(Badge.ADMIN);
        }
        if (purpleV) {
            badges.add(Badge.PURPLE_V);
        }
        return new BadgeInfo(badges, label);
    }

    /**
     * 紫色 V 徽章信息。
     */
    public static final class BadgeInfo {
        private final List<Badge> badges;
        private final String label;

        private BadgeInfo(List<Badge> badges, String label) {
            // Copies the list before wrapping it, so later changes to the caller's list do not
            // show here.
            this.badges = Collections.unmodifiableList(new ArrayList<>(badges));
            this.label = label;
        }

        public List<Badge> getBadges() {
            return badges;
        }

        public boolean isAdmin() {
            return badges.contains(Badge.ADMIN);
        }

        public boolean isPurpleV() {
            return badges.contains(Badge.PURPLE_V);
        }

        public String getLabel() {
            return label;
        }

        /**
         * True for PURPLE_V with a null, empty or whitespace-only label.
         */
        public boolean isPurpleVWithoutLabel() {
            return isPurpleV() && (label == null || label.trim().length() == 0);
        }
    }

    public enum Badge {
        ADMIN,
        PURPLE_V
    }


    public static BadgeInfo createPurpleVBadgeInfo(boolean newAudienceFlag, String intimacyUrl, boolean isAnchor) {
        // isAnchor overrides the flag, so an anchor never gets the badge. Example: (true, url,
        // true) gives no badges and label "".
        if (isAnchor || !newAudienceFlag) {
            return new BadgeInfo(Collections.emptyList(),"");
        }
        return new BadgeInfo(Collections.singletonList(Badge.PURPLE_V),  intimacyUrl);
    }
}
