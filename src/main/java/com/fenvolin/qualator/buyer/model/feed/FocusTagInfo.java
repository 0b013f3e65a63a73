/*
 * Serializable display data for one tag: its name, short and detailed descriptions, small and full
 * background images, and the four H5 sharing values.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class FocusTagInfo implements Serializable {
    public String tagName;

    public String tagDesc;

    public String backImageSmall;

    public String backImage;

    public String tagDetailDesc;

    public String h5ShareTitle;

    public String h5ShareDesc;

    public String h5ShareUrl;

    public String h5ShareImg;

}
