package com.fenvolin.qualator.buyer.activity;

/**
 * Watches the feedback page's contact field, with the same rule as ContentWatcher: send is enabled
 * only while both fields hold something.
 */
final class EmailWatcher extends ContentWatcher {
    EmailWatcher(FeedBackActivity activity) {
        super(activity);
    }
}
