package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of getItemCommentCard: the comment card of the detail page (count, praise rate, tags and
 * the first comments). exposed is set by the page once the card has been reported as seen.
 */
public class ItemCommentsResponse implements Serializable {
    public long commentCount;
    public String positiveRate;
    public int commentCardType;
    public List<ItemCommentTag> itemCommentTagList;
    public List<ItemComment> itemCommentList;
    public boolean exposed;

    public static class ItemCommentTag implements Serializable {
        public String tagId;
        public String tagName;
        public long tagNum;
    }

    /**
     * One comment. sourceType -1 marks the "more" entry the lists append at their end.
     */
    public static class ItemComment implements Serializable {
        public String commentId;
        public String commentText;
        public String buyerName;
        public String buyerHeadImage;
        public boolean buyerRecommended;
        public List<String> itemCommentImgs;
        public String videoId;
        public String videoCoverImg;
        public String videoUrlByVideoId;
        public int sourceType;
    }
}
