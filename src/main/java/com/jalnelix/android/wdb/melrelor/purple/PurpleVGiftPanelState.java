/*
 * Builds the read-only view model for a gift panel from a session snapshot. A null, invalid or
 * inactive session gives a hidden panel with no items and a zero balance. Otherwise each non-null
 * gift becomes an Item, with its sub-gifts turned into skin items by recursion. The entry is shown
 * only when at least one item exists, and the session's membership flag decides which items are
 * locked.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurpleVGiftPanelState implements Serializable {

    private static final long serialVersionUID = 1L;
    private final boolean showEntry;
    private final List<Item> items;
    private final PurpleVGiftBalance balance;

    private PurpleVGiftPanelState(boolean showEntry, List<Item> items, PurpleVGiftBalance balance) {
        this.showEntry = showEntry;
        this.items = Collections.unmodifiableList(new ArrayList<Item>(items));
        this.balance = balance;
    }

    public static PurpleVGiftPanelState fromSession(GiftSnapshot session) {
        if (session == null || !session.isPvValid() || !session.isPvActive()) {
            return new PurpleVGiftPanelState(false, Collections.<Item>emptyList(),
                    new PurpleVGiftBalance(0L, 0L));
        }

        List<Item> items = new ArrayList<Item>();
        for (PurpleVGift gift : session.getGifts()) {
            if (gift != null) {
                items.add(Item.fromGift(gift, session.isMember()));
            }
        }
        // canOpenPanel returns this same flag, so the panel opens exactly when the entry is shown.
        boolean showEntry = !items.isEmpty();
        return new PurpleVGiftPanelState(showEntry, items, session.getBalance());
    }

    public boolean shouldShowEntry() {
        return showEntry;
    }

    public boolean canOpenPanel() {
        return showEntry;
    }

    public List<Item> getItems() {
        return items;
    }

    public PurpleVGiftBalance getBalance() {
        // A null balance from the session is replaced by a new zero balance on each call.
        return balance == null ? new PurpleVGiftBalance(0L, 0L) : balance;
    }

    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        private final PurpleVGift gift;
        private final boolean memberExclusive;
        private final boolean locked;
        private final boolean disabled;
        private final String disabledReason;
        private final List<Item> skinItems;

        private Item(PurpleVGift gift, boolean memberExclusive, boolean locked, boolean disabled,
                     String disabledReason, List<Item> skinItems) {
            this.gift = gift;
            this.memberExclusive = memberExclusive;
            this.locked = locked;
            this.disabled = disabled;
            this.disabledReason = disabledReason;
            this.skinItems = Collections.unmodifiableList(new ArrayList<Item>(skinItems));
        }

        /**
         * Types 2 and 4 are member-exclusive and locked for non-members. Only type 2 can be
         * disabled, when the remaining count is zero or less and isVElectricFallback is false. For
         * example, a type 2 gift with count 0 and no fallback is disabled, while the same gift
         * with the fallback set stays enabled. Skin items use the same member flag, and null
         * sub-gifts are skipped.
         */
        public static Item fromGift(PurpleVGift gift, boolean member) {
            boolean memberExclusive = gift.getGiftType() == 2 || gift.getGiftType() == 4;
            boolean locked = memberExclusive && !member;
            boolean disabled = gift.getGiftType() == 2
                    && gift.getUserRemainCount() <= 0
                    && !gift.isVElectricFallback();
            List<Item> skinItems = new ArrayList<Item>();
            for (PurpleVGift skinGift : gift.getSubGifts()) {
                if (skinGift != null) {
                    skinItems.add(fromGift(skinGift, member));
                }
            }
            return new Item(gift, memberExclusive, locked, disabled,
                    disabled ? PurpleVGiftUtils.orDefaultText("") : "", skinItems);
        }

        public PurpleVGift getGift() {
            return gift;
        }

        public List<Item> getSkinItems() {
            return skinItems == null ? Collections.<Item>emptyList() : skinItems;
        }

        public boolean hasSkins() {
            return !getSkinItems().isEmpty();
        }

        public boolean isMemberExclusive() {
            return memberExclusive;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public String getDisabledReason() {
            return disabledReason;
        }
    }
}
