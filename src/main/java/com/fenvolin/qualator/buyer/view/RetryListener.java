package com.fenvolin.qualator.buyer.view;

/**
 * The retry callback of LoadingInfoView under the name the address and area screens import.
 */
public interface RetryListener extends LoadingInfoView.RetryListener {
}
