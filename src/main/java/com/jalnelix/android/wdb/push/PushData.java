package com.jalnelix.android.wdb.push;

import java.io.Serializable;

/**
 * A push message's payload: title and description shown, route_data the page a tap opens, wt the
 * tracking mark, mRichData an optional picture.
 */
public class PushData implements Serializable {
    public String title;
    public String description;
    public String route_data;
    public String wt;
    public String pushId;
    public RichData mRichData;

    public static class RichData implements Serializable {
        public String url;
    }
}
