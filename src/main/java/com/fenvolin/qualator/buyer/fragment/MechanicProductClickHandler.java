package com.fenvolin.qualator.buyer.fragment;

/**
 * A host page of the order list that can ask it to reload from the first page when it comes back.
 */
public interface MechanicProductClickHandler {
    boolean isNeedReload();

    void setNeedReload(boolean needReload);
}
