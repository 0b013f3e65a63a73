package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;

/**
 * The guide block of the recommend card: a title, promotion texts and the page it opens.
 */
public class RecommendGuideInfo implements Serializable {
    public String title;
    public String promotionText;
    public String subPromotionText;
    public String jumpUrl;
}
