package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of launch.materialJson: which material, for which item.
 */
public class BigSaleImgReq implements Serializable {
    public ExhibitBehaviorParam exhibitBehaviorParam;

    public static class ExhibitBehaviorParam implements Serializable {
        public BehaviorExtend behaviorExtend;
    }

    public static class BehaviorExtend implements Serializable {
        public String itemId;
    }
}
