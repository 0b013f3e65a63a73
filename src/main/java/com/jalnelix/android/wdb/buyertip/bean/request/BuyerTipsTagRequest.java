package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Page of content cards of one tag.
 */
public class BuyerTipsTagRequest implements Serializable {
    public String id;
    public String tagName;
    public String adsk;
    public int type;
    public int cardType;
    public int page;
    public int pageSize;
}
