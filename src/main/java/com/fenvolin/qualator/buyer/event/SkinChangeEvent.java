package com.fenvolin.qualator.buyer.event;

import com.fenvolin.qualator.buyer.model.skin.SkinBean;

/**
 * Posted on "event_skin_change" when the app's skin changes; a null skin means the default look.
 */
public class SkinChangeEvent {

    public SkinBean skinBean;
}
