package com.fenvolin.qualator.buyer.view.operation;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;

/**
 * The free tasting page as its rows tell it of a sign-up tap.
 */
public interface TasteItemListener {
    void onItemClick(FreeFoodTasteItemBean item);
}
