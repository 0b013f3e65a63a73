package com.fenvolin.qualator.buyer.fragment.attention;

/**
 * Shows the follow tab's guide once the window has been laid out, while the page is still there.
 */
class GuideShowRunnable implements Runnable {
    private final HomeAttentionFragment page;

    GuideShowRunnable(HomeAttentionFragment page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.isAdded() && page.getActivity() != null) {
            page.showGuideOverlay();
        }
    }
}
