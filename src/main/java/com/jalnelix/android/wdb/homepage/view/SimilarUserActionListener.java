package com.jalnelix.android.wdb.homepage.view;

import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;

/**
 * Told by a similar user card that it was closed or its follow state changed. Positions count from
 * the first card, after the list's header rows.
 */
public interface SimilarUserActionListener {
    void onCloseClick(String userId, int position);

    void onCollectStatusChanged(int position, boolean followed, SimilarUserResponse.SimilarUser user);

    int getHeaderCount();
}
