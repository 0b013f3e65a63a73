/*
 * Builds a GiftSnapshot synchronously from a PurpleVGiftDataSource and keeps the latest one as
 * current. refresh reads membership by shop id, then the gift list and the balance by live id.
 * Each read catches its own exception and falls back to an empty or zero value, so one failed part
 * does not discard the others.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.Collections;
import java.util.List;

public class GiftStateController {

    private final PurpleVGiftDataSource source;
    private GiftSnapshot current = GiftSnapshot.empty();

    public GiftStateController(PurpleVGiftDataSource source) {
        this.source = source;
    }

    public GiftSnapshot refresh(LiveSource source) {
        // The parameter hides the field: source is the live room here and this.source is the data
        // source. If the room is missing or not special, or there is no data source, current is
        // reset to the empty snapshot rather than kept.
        if (source == null || !source.isSpecial() || this.source == null) {
            current = GiftSnapshot.empty();
            return current;
        }
        MembershipInfo membership = resolveMembership(source.getShopId());
        List<PurpleVGift> gifts = resolveGifts(source.getLiveId());
        PurpleVGiftBalance balance = resolveBalance(source.getLiveId());
        current = new GiftSnapshot(true, true, membership, gifts, balance);
        return current;
    }

    public GiftSnapshot getCurrent() {
        return current;
    }

    public void setCurrent(GiftSnapshot snapshot) {
        // A null argument is ignored, so the previous snapshot stays current.
        if (snapshot != null) {
            current = snapshot;
        }
    }

    private MembershipInfo resolveMembership(String shopId) {
        try {
            return source.getGiftDetail(shopId);
        } catch (Exception e) {
            return MembershipInfo.empty();
        }
    }

    private List<PurpleVGift> resolveGifts(String liveId) {
        try {
            List<PurpleVGift> gifts = source.getGiftList(liveId);
            return gifts == null ? Collections.<PurpleVGift>emptyList() : gifts;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    private PurpleVGiftBalance resolveBalance(String liveId) {
        // The balance is only read when the data source also implements
        // PurpleVGiftBalanceProvider; otherwise it is zero.
        if (!(source instanceof PurpleVGiftBalanceProvider)) {
            return new PurpleVGiftBalance(0L, 0L);
        }
        try {
            PurpleVGiftBalance balance = ((PurpleVGiftBalanceProvider) source).getBalance(liveId);
            return balance == null ? new PurpleVGiftBalance(0L, 0L) : balance;
        } catch (Exception e) {
            return new PurpleVGiftBalance(0L, 0L);
        }
    }
}
