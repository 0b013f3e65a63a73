package com.fenvolin.qualator.buyer.view;

/**
 * The retry callback of LoadingInfoView under the name the screens import.
 */
public interface OnRetryListener extends LoadingInfoView.OnRetryListener {
}
