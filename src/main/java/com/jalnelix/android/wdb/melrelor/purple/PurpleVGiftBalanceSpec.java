/*
 * Turns a PurpleVGiftBalance into two display items for the balance area, V electric first and V
 * coin second. Each item has a label made of the count plus a unit suffix, an image and a link. A
 * null balance is treated as zero with empty strings. BalanceItems looks items up by Kind, and
 * BalanceItem reports a blank image or link as "" with matching boolean checks.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 紫色 V 礼物余额区的数据规格定义。
 */
public final class PurpleVGiftBalanceSpec {
    private PurpleVGiftBalanceSpec() {
    }

    public static BalanceItems buildSpec(PurpleVGiftBalance balance) {
        // A null input falls back to a zero balance, so the result always has both items.
        PurpleVGiftBalance safeBalance = balance == null ? new PurpleVGiftBalance(0, 0) : balance;
        // Example: a V electric balance of 30 yields the label "30 V电"; the suffix carries its own
        // leading space.
        BalanceItem vElectric = new BalanceItem(
                Kind.V_ELECTRIC,
                formatCount(safeBalance.getVElectricBalance()) + Kind.V_ELECTRIC.getSuffix(),
                safeBalance.getVElectricImage(),
                safeBalance.getVElectricUrl()
        );
        BalanceItem vCoin = new BalanceItem(
                Kind.V_COIN,
                formatCount(safeBalance.getVCoinBalance()) + Kind.V_COIN.getSuffix(),
                safeBalance.getVCoinImage(),
                safeBalance.getVCoinUrl()
        );
        // This order is the order getItems returns: V electric, then V coin.
        return new BalanceItems(Arrays.asList(vElectric, vCoin));
    }

    private static String formatCount(long value) {
        // PurpleVGiftBalance already clamps its balances; the extra max keeps the label
        // non-negative for any value passed in.
        return String.valueOf(Math.max(0, value));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public enum Kind {
        V_ELECTRIC(" V电"),
        V_COIN(" V币"),
        ;

        private final String suffix;

        Kind(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    public static final class BalanceItems {
        private final List<BalanceItem> items;

        private BalanceItems(List<BalanceItem> items) {
            // Copied and wrapped, so the list cannot change after construction.
            this.items = Collections.unmodifiableList(new ArrayList<>(items));
        }

        public List<BalanceItem> getItems() {
            return items;
        }

        /**
         * Scans linearly and returns the first item of that kind, or null if none is present.
         */
        public BalanceItem findItem(Kind kind) {
            for (BalanceItem item : items) {
                if (item.getKind() == kind) {
                    return item;
                }
            }
            return null;
        }
    }

    public static final class BalanceItem  {
        private final Kind kind;
        private final String label;
        private final String imageUrl;
        private final String linkUrl;

        private BalanceItem(Kind kind, String label, String imageUrl, String linkUrl) {
            this.kind = kind;
            this.label = label;
            this.imageUrl = imageUrl;
            this.linkUrl = linkUrl;
        }

        public Kind getKind() {
            return kind;
        }

        public String getLabel() {
            return label;
        }

        public String getImageUrl() {
            // A null, empty or whitespace-only URL reads as "".
            return isBlank(imageUrl) ? "" : imageUrl;
        }

        public boolean isImageBlank() {
            return isBlank(imageUrl);
        }

        public String getLinkUrl() {
            return isBlank(linkUrl) ? "" : linkUrl;
        }

        /**
         * False exactly when getLinkUrl returns "", that is for a null, empty or whitespace-only
         * link.
         */
        public boolean hasLink() {
            return !isBlank(linkUrl);
        }
    }
}
