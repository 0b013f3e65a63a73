package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;

/** The live room of a recommended live card. */
public class LiveInfo implements Serializable {
    public String liveTitle;
    public String liveUrl;
    /** The cover image. */
    public String prePost;
    /** The selling point shown on the card. */
    public String valuePoint;
    public boolean couponAvailable;
}
