package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ItemBarragesResponse implements Serializable {
    public List<ItemBarrage> itemBarrageList;

    public static class ItemBarrage implements Serializable {
        public String buyerHeadImage;
        public String barrageText;
        /** The comment the barrage quotes, and its kind (the goods page opens it). */
        public String barrageId;
        public int sourceType;
    }
}
