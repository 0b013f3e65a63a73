/*
 * Holds the latest gift snapshot and the live source it was built for, and rebuilds the snapshot
 * through a GiftStateController when something changes. onLiveInfoChanged must run first: until
 * then currentLiveInfo is null, so every payment event is ignored. Payment events trigger a
 * rebuild only when the current state is active, the live source is special and the event names
 * the same shop. markDirty and refreshIfDirty let a caller record a change now and rebuild later.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public class PurpleVGiftRefresher {

    private final GiftStateController resolver;
    /**
     * Starts empty rather than null, so getState never returns null before the first refresh.
     */
    private GiftSnapshot currentState = GiftSnapshot.empty();
    private LiveSource currentLiveInfo;
    private boolean pendingRefresh;

    public PurpleVGiftRefresher(PurpleVGiftDataSource dataSource) {
        this.resolver = new GiftStateController(dataSource);
    }

    public GiftSnapshot onLiveInfoChanged(LiveSource liveInfo) {
        currentLiveInfo = liveInfo;
        currentState = resolver.refresh(liveInfo);
        return currentState;
    }

    public PurpleVGiftPaymentRefreshResult onPaymentEvent(ShopIdEvent event) {
        // The disabled checks come before event validation, so a null event while inactive reports
        // IGNORED_DISABLED, not IGNORED_INVALID_EVENT.
        if (currentState == null || !currentState.isPvActive()) {
            return PurpleVGiftPaymentRefreshResult.create(
                    PurpleVGiftPaymentRefreshResult.Action.IGNORED_DISABLED, currentState);
        }
        if (currentLiveInfo == null || !currentLiveInfo.isSpecial()) {
            return PurpleVGiftPaymentRefreshResult.create(
                    PurpleVGiftPaymentRefreshResult.Action.IGNORED_DISABLED, currentState);
        }
        // ShopIdEvent maps a missing shop id to an empty string, which this blank check rejects.
        if (event == null || isBlank(event.getShopId())) {
            return PurpleVGiftPaymentRefreshResult.create(
                    PurpleVGiftPaymentRefreshResult.Action.IGNORED_INVALID_EVENT, currentState);
        }
        if (!isSameShop(currentLiveInfo.getShopId(), event.getShopId())) {
            return PurpleVGiftPaymentRefreshResult.create(
                    PurpleVGiftPaymentRefreshResult.Action.IGNORED_SHOP_MISMATCH, currentState);
        }
        // Rebuilds using the stored live source, not anything taken from the event.
        currentState = resolver.refresh(currentLiveInfo);
        return PurpleVGiftPaymentRefreshResult.refreshed(currentState);
    }

    public void markDirty() {
        pendingRefresh = true;
    }

    /**
     * Returns null when nothing was marked, so a null result means there was no refresh. Clears
     * the flag before refreshing, and passes currentLiveInfo even if onLiveInfoChanged was never
     * called.
     */
    public GiftSnapshot refreshIfDirty() {
        if (!pendingRefresh) {
            return null;
        }
        pendingRefresh = false;
        currentState = resolver.refresh(currentLiveInfo);
        return currentState;
    }

    public GiftSnapshot getState() {
        return currentState;
    }

    private boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    private boolean isSameShop(String currentShopId, String eventShopId) {
        // Two null ids count as the same shop.
        return currentShopId == null ? eventShopId == null : currentShopId.equals(eventShopId);
    }
}
