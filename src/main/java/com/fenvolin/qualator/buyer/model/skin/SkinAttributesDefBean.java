/*
 * Serializable holder for one skin entry: its text, id, a selection flag, a background type and
 * several integer fields for backgrounds, text colours and the icon.
 */
package com.fenvolin.qualator.buyer.model.skin;

import java.io.Serializable;

public class SkinAttributesDefBean implements Serializable {

    public String txt;

    public int id;

    public boolean isSelect;

    public int typeBg;

    public int layoutBgImgR;

    public int layoutBgColorR;

    public int txtColorR;

    public int iconR;

    public int txtImgBgR;

    public int txtColorBgR;
}
