/*
 * Holds one gift panel state: two flags, membership info, the gift list and the balance. The
 * constructors replace a null membership, gift list or balance with an empty or zero default. The
 * gift list is copied on the way in and is only handed out as an unmodifiable view.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftSnapshot {

    private final boolean pvValid;
    private final boolean pvActive;
    private final MembershipInfo membership;
    private final List<PurpleVGift> gifts;
    private final PurpleVGiftBalance balance;

    public GiftSnapshot(boolean pvValid, boolean pvActive, MembershipInfo membership, List<PurpleVGift> gifts) {
        // The four-argument form uses a zero balance of (0, 0).
        this(pvValid, pvActive, membership, gifts, new PurpleVGiftBalance(0L, 0L));
    }

    public GiftSnapshot(boolean pvValid,
                        boolean pvActive,
                        MembershipInfo membership,
                        List<PurpleVGift> gifts,
                        PurpleVGiftBalance balance) {
        this.pvValid = pvValid;
        this.pvActive = pvActive;
        this.membership = membership == null ? MembershipInfo.empty() : membership;
        this.gifts = gifts == null
                ? Collections.<PurpleVGift>emptyList()
                : new ArrayList<PurpleVGift>(gifts);
        this.balance = balance == null
                ? new PurpleVGiftBalance(0L, 0L)
                : balance;
    }

    /**
     * Both flags are false here, while the snapshots that refresh and emitIfReady build set both
     * to true.
     */
    public static GiftSnapshot empty() {
        return new GiftSnapshot(
                false,
                false,
                MembershipInfo.empty(),
                Collections.<PurpleVGift>emptyList()
        );
    }

    public boolean isPvValid() {
        return pvValid;
    }

    public boolean isPvActive() {
        return pvActive;
    }

    public boolean isMember() {
        return membership.isMember();
    }

    public MembershipInfo getMembership() {
        return membership;
    }

    public List<PurpleVGift> getGifts() {
        // Each call returns a new unmodifiable view over this snapshot's private copy of the list.
        return Collections.unmodifiableList(gifts);
    }

    public PurpleVGiftBalance getBalance() {
        return balance;
    }
}
