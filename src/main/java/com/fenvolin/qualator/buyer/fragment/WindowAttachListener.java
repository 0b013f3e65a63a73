package com.fenvolin.qualator.buyer.fragment;

/**
 * A page that its container tells when it is put on screen, taken off, or asked to reset its data.
 */
public interface WindowAttachListener {
    void onAttachToWindow();

    void onDetachFromWindow();

    void onResetState();
}
