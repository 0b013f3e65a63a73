package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Rewards of an exhibit place: groups of pictures, each leading to a page.
 */
public class PoseidonRewardsResponse implements Serializable {
    public List<Group> dataList;

    public static class Group implements Serializable {
        public List<Reward> dataList;
    }

    public static class Reward implements Serializable {
        public String renderImage;
        public String redirectUrl;
    }
}
