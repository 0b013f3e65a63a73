package com.fenvolin.qualator.buyer.mvp.base;

/**
 * A page that a presenter drives.
 */
public interface MvpView {
}
