package com.fenvolin.qualator.buyer.view;

/**
 * Told by the nearby section of the find page when its "more" row is tapped.
 */
public interface FindNearbyListener {
    void onNearbyMoreClick();
}
