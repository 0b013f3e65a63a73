package com.fenvolin.qualator.buyer.activity.operation;

/**
 * Posted to the tasting list: has the list bind its rows again, from the view's UI-thread queue.
 */
final class LifeServiceCartCallback implements Runnable {
    private final FreeFoodTasteActivity activity;

    LifeServiceCartCallback(FreeFoodTasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getTasteAdapter() != null) {
            activity.getTasteAdapter().notifyDataSetChanged();
        }
    }
}
