package com.fenvolin.qualator.buyer.model.collectshop;

import java.io.Serializable;

/**
 * A hot-sale item of a collected shop: the im part's SyveVanProduct (its fields, the video's
 * videoId and coverUrl among them), which the shop rows' item views bind.
 */
public class SyveVanProduct extends com.jalnelix.android.wdb.im.ui.model.SyveVanProduct implements Serializable {
}
