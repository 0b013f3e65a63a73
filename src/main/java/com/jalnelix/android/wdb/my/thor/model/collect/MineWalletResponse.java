package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;
import java.util.List;

/**
 * The wallet entrances of the My page. The card bag entry of the info response is put in front by
 * the page itself.
 */
public class MineWalletResponse implements Serializable {
    public List<EntrancesBean> entrances;
    /** The wallet home page, and whether its entry shows a dot until tapped. */
    public String homeUrl;
    public boolean showHomePoint;

    public static class EntrancesBean implements Serializable {
        public String infoId;
        public String name;
        public String upMemo;
        public String downMemo;
        public String detailUrl;
        public String topRightTag;
        /** 0 shows no corner tag, 1 shows it animated, any other value shows it still. */
        public int bubbleStyle;
        public int showStyle;
    }
}
