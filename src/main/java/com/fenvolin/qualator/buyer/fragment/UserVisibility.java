package com.fenvolin.qualator.buyer.fragment;

/**
 * A page that is told when it becomes visible to the user.
 */
public interface UserVisibility {
    void onVisibleToUser();
}
