// Stand-in gateway (the app's API gateway can't be had): the buyers' comments on the goods.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods comments: the goods page's comment card (detailmjb getItemCommentCard: the count, the
 * share of good ones, the tags and the first comments) and the comment page's list
 * (wdcomment queryCommentList: a page of the comments of one score or tag, newest first, with the
 * counts its tabs show), and the goods page's barrages (detailmjb getItemBarrages: the good's comments,
 * newest first). A score of 4 or 5 is good, 3 medium, below that bad.
 */
public final class CommentStore {
    /** Comments the card shows before "more". */
    static final int CARD_SIZE = 3;

    static final class Comment {
        final String id;
        final String itemId;
        final String buyer;
        final int score;
        final String text;
        final String tag;
        final String time;
        /** The video the buyer posted with it (an id of the video service, see {@link VideoStore}), or null. */
        final String videoId;

        Comment(String id, String itemId, String buyer, int score, String text, String tag, String time, String videoId) {
            this.id = id;
            this.itemId = itemId;
            this.buyer = buyer;
            this.score = score;
            this.text = text;
            this.tag = tag;
            this.time = time;
            this.videoId = videoId;
        }
    }

    /** The tags comments are filed under; a tag's id is its place here, from 1. */
    private static final String[] TAGS = {"新鲜", "包装好"};
    private final List<Comment> comments = new ArrayList<>();

    public CommentStore() {
        comments.add(new Comment("6001", "2001", "小*果", 5, "蓝莓很新鲜，颗颗饱满", "新鲜", "2026-11-02", null));
        comments.add(new Comment("6002", "2001", "阿*", 4, "包装很用心，一颗没坏", "包装好", "2026-11-10", null));
        comments.add(new Comment("6003", "2001", "李*", 2, "有几颗压坏了，味道偏酸", null, "2026-11-20", "v7001"));
        comments.add(new Comment("6004", "2004", "茶*客", 5, "茶饼压得紧实，汤色红浓", null, "2026-10-08", null));
        comments.add(new Comment("6005", "2006", "花*", 5, "玫瑰香气足，小罐刚好喝一周", null, "2026-11-12", null));
    }

    public void registerWith(GatewayServer server) {
        server.register("detailmjb", "getItemCommentCard", "1.0", this::card);
        server.register("wdcomment", "queryCommentList", "1.0", this::list);
        server.register("detailmjb", "getItemBarrages", "1.0", this::barrages);
    }

    private List<Comment> of(String itemId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.itemId.equals(itemId)) {
                list.add(0, comment);
            }
        }
        return list;
    }

    private static JSONArray tags(List<Comment> comments) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < TAGS.length; i++) {
            int n = 0;
            for (Comment comment : comments) {
                n += TAGS[i].equals(comment.tag) ? 1 : 0;
            }
            if (n > 0) {
                JSONObject tag = new JSONObject();
                tag.put("tagId", i + 1);
                tag.put("tagName", TAGS[i]);
                tag.put("tagNum", n);
                list.add(tag);
            }
        }
        return list;
    }

    private synchronized Object card(ApiCall call) {
        List<Comment> own = of(call.param().getString("itemId"));
        int good = 0;
        JSONArray shown = new JSONArray();
        for (Comment comment : own) {
            good += comment.score >= 4 ? 1 : 0;
            if (shown.size() < CARD_SIZE) {
                JSONObject view = new JSONObject();
                view.put("commentId", comment.id);
                view.put("commentText", comment.text);
                view.put("buyerName", comment.buyer);
                view.put("sourceType", 0);
                view.put("videoId", comment.videoId);
                shown.add(view);
            }
        }
        JSONObject result = new JSONObject();
        result.put("commentCount", own.size());
        result.put("positiveRate", own.isEmpty() ? "" : good * 100 / own.size() + "%");
        result.put("itemCommentTagList", tags(own));
        result.put("itemCommentList", shown);
        return result;
    }

    /** The good's comments as the barrages over its pictures; a tap opens the comments at that one. */
    private synchronized Object barrages(ApiCall call) {
        JSONArray list = new JSONArray();
        for (Comment comment : of(call.param().getString("itemId"))) {
            JSONObject barrage = new JSONObject();
            barrage.put("barrageId", comment.id);
            barrage.put("barrageText", comment.text);
            barrage.put("sourceType", 0);
            list.add(barrage);
        }
        JSONObject result = new JSONObject();
        result.put("itemBarrageList", list);
        return result;
    }

    /** scoreType 0 all, 1 good, 2 medium, 3 bad, 4 with pictures, 5 appended, 10 with video; a tagId other than 0 picks a tag. */
    private static boolean matches(Comment comment, int scoreType, int tagId) {
        if (tagId > 0) {
            return tagId <= TAGS.length && TAGS[tagId - 1].equals(comment.tag);
        }
        switch (scoreType) {
            case 0:
                return true;
            case 1:
                return comment.score >= 4;
            case 2:
                return comment.score == 3;
            case 3:
                return comment.score < 3;
            case 10:
                return comment.videoId != null;
            default:
                return false;
        }
    }

    private synchronized Object list(ApiCall call) {
        JSONObject param = call.param();
        List<Comment> own = of(param.getString("vItemId"));
        JSONArray excluded = param.getJSONArray("excludeIdList");
        int page = Math.max(0, param.getIntValue("pageNum"));
        int size = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 10;
        List<Comment> chosen = new ArrayList<>();
        for (Comment comment : own) {
            if (matches(comment, param.getIntValue("scoreType"), param.getIntValue("tagId"))
                    && (excluded == null || !excluded.contains(comment.id))) {
                chosen.add(comment);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = page * size; i < Math.min(chosen.size(), (page + 1) * size); i++) {
            Comment comment = chosen.get(i);
            JSONObject buyer = new JSONObject();
            buyer.put("buyerName", comment.buyer);
            JSONObject view = new JSONObject();
            view.put("buyerVO", buyer);
            view.put("score", comment.score);
            view.put("comment", comment.text);
            view.put("addTime", comment.time);
            list.add(view);
        }
        JSONObject stats = new JSONObject();
        int good = 0;
        int medium = 0;
        for (Comment comment : own) {
            good += comment.score >= 4 ? 1 : 0;
            medium += comment.score == 3 ? 1 : 0;
        }
        stats.put("total", own.size());
        stats.put("goodNum", good);
        stats.put("defaultGoodNum", 0);
        stats.put("mediumNum", medium);
        stats.put("badNum", own.size() - good - medium);
        JSONObject result = new JSONObject();
        result.put("commentList", list);
        result.put("commentStats", stats);
        result.put("tagList", tags(own));
        result.put("time", System.currentTimeMillis());
        return result;
    }
}
