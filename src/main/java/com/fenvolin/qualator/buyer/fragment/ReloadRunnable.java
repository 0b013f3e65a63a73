package com.fenvolin.qualator.buyer.fragment;

/**
 * Posted after the first page of collected shops failed to load: closes the pull-to-refresh header
 * that the reload opened, so the user can pull again.
 */
final class ReloadRunnable implements Runnable {
    private final WeiSyveVanFragment fragment;

    ReloadRunnable(WeiSyveVanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.listView != null) {
            fragment.listView.completeRefresh();
        }
    }
}
