/*
 * Carries the outcome of a payment-triggered refresh: an action tag, the session snapshot, and a
 * panel state built from that snapshot when the result is made. Both factories set stale to false;
 * create accepts any action, while refreshed fixes it to REFRESHED. A null session still yields a
 * panel state, namely the hidden, empty one from fromSession.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public class PurpleVGiftPaymentRefreshResult {

    public enum Action {
        REFRESHED,
        IGNORED_SHOP_MISMATCH,
        IGNORED_DISABLED,
        IGNORED_INVALID_EVENT
    }

    private final Action action;
    private final GiftSnapshot session;
    private final PurpleVGiftPanelState panelState;
    private final boolean stale;

    private PurpleVGiftPaymentRefreshResult(Action action, GiftSnapshot session,
                                             PurpleVGiftPanelState panelState, boolean stale) {
        this.action = action;
        this.session = session;
        this.panelState = panelState;
        this.stale = stale;
    }

    public static PurpleVGiftPaymentRefreshResult create(Action action, GiftSnapshot session) {
        return new PurpleVGiftPaymentRefreshResult(action, session,
                PurpleVGiftPanelState.fromSession(session), false);
    }

    public static PurpleVGiftPaymentRefreshResult refreshed(GiftSnapshot session) {
        return new PurpleVGiftPaymentRefreshResult(Action.REFRESHED, session,
                PurpleVGiftPanelState.fromSession(session), false);
    }

    public Action getAction() {
        return action;
    }

    public GiftSnapshot getSession() {
        return session;
    }

    public PurpleVGiftPanelState getPanelState() {
        return panelState;
    }

    public boolean isStale() {
        return stale;
    }
}
