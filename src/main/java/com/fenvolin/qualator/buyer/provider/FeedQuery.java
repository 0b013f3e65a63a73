package com.fenvolin.qualator.buyer.provider;

import android.net.Uri;

/**
 * The local records of deleted dynamics, as a list of dynamics watches them: the ids of the
 * dynamics the user deleted.
 */
public class FeedQuery {

    public Uri getUri() {
        return ProviderContract.DeleteMessage.CONTENT_URI;
    }

    public String[] getProjection() {
        return new String[]{"feed_id"};
    }
}
