package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The fan club guide above the results: one card per club, with its name and picture.
 */
public class ClubGuideDo implements Serializable {
    public List<GuideCardListBean> guideCardList;

    public static class GuideCardListBean implements Serializable {
        public String name;
        public String showPic;
    }
}
