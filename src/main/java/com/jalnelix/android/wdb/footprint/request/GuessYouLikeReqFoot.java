package com.jalnelix.android.wdb.footprint.request;

import java.io.Serializable;

/** "Guess you like" under the goods footprints: page from 1, the list's source, the visited items. */
public class GuessYouLikeReqFoot implements Serializable {
    public int page;
    public String source;
    public String itemInfo;
}
