package com.fenvolin.qualator.buyer.template.fragment;

/**
 * Run a while after the page paused: its adapter is told whether the page is still seen.
 */
final class DelayedRefresh implements Runnable {
    private final TemplateFragment<?, ?> fragment;

    DelayedRefresh(TemplateFragment<?, ?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.setUserVisible(fragment.isResumed() && fragment.isPageVisible());
        }
    }
}
