package com.jalnelix.android.wdb.business.common.model;

import com.fenvolin.qualator.buyer.model.skin.SkinBean;

import java.io.Serializable;

/** Posted on "event_skin_change" when the tab bar skin in use changes. */
public class SkinChangeEvent implements Serializable {
    public SkinBean skinBean;
}
