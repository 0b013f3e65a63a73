package com.fenvolin.qualator.buyer.model.operation;

import java.io.Serializable;

/**
 * One dish of a free tasting theme (FreeFoodTasteBean.items); the tasting pages hand it on whole.
 */
public class FreeFoodTasteItemBean implements Serializable {
}
