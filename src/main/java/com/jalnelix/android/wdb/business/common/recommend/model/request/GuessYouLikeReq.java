package com.jalnelix.android.wdb.business.common.recommend.model.request;

import java.io.Serializable;
import java.util.Map;

/**
 * A page of "guess you like" goods: which list asks (source), the page, its size, the list's
 * own parameters (seller, item ids, keywords ...), and whether the operation banner comes along.
 */
public class GuessYouLikeReq implements Serializable {
    public String source;
    public int page;
    public int limit = 20;
    public Map<String, ?> params;
    public boolean queryOperationBanner;
}
