package com.fenvolin.qualator.buyer.dialog;

/**
 * A screen whose back key a dialog can hold (while the privacy agreement is open, say).
 */
public interface BackInterceptable extends InterceptBackListener {
}
