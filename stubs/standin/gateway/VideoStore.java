// Stand-in gateway (the app's API gateway can't be had): the shops' short videos and the full-screen video flow.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Short videos the catalogue's shops posted, each on one of their goods, in feed order. feed.videoDetail (scope
 * "taylor") pages the flow: by page number from the video the page opened on (feedId), or by cursor around a
 * video (fromId: "backward" true gives the videos after it, false those before it; needFromData adds it).
 * seller.getPersonalPage (scope "ares") is an author's page: the header card (withHeadCard), else its videos tab
 * (tabId 3) a page at a time; the other tabs hold nothing here.
 */
public final class VideoStore {
    static final class Video {
        final long feedId;
        final CatalogStore.Good good;
        final String description;
        final int favorCount;

        Video(long feedId, CatalogStore.Good good, String description, int favorCount) {
            this.feedId = feedId;
            this.good = good;
            this.description = description;
            this.favorCount = favorCount;
        }
    }

    static final int PERSONAL_VIDEO_TYPE = 4103;

    private final CatalogStore catalog;
    private final List<Video> videos = new ArrayList<>();

    public VideoStore(CatalogStore catalog) {
        this.catalog = catalog;
        add(7001, catalog.good("2001"), "今早现摘的蓝莓，颗颗带着白霜", 320);
        add(7002, catalog.good("2004"), "三分钟学会泡普洱熟茶", 85);
        add(7003, catalog.good("2007"), "玫瑰护手霜这样涂才不黏", 540);
        add(7004, catalog.good("2003"), "褚橙礼盒开箱", 210);
        add(7005, catalog.good("2006"), "玫瑰花茶的三种泡法", 66);
        add(7006, catalog.good("2008"), "补水面膜敷多久最好", 430);
    }

    private void add(long feedId, CatalogStore.Good good, String description, int favorCount) {
        videos.add(new Video(feedId, good, description, favorCount));
    }

    public void registerWith(GatewayServer server) {
        server.register("taylor", "feed.videoDetail", "1.0", this::videoDetail);
        server.register("ares", "seller.getPersonalPage", "1.2", this::personalPage);
        server.register("vimg", "queryVideoPublicUrl", "1.0", this::publicUrl);
    }

    private int indexOf(String feedId) {
        for (int i = 0; i < videos.size(); i++) {
            if (String.valueOf(videos.get(i).feedId).equals(feedId)) {
                return i;
            }
        }
        return -1;
    }

    private Object videoDetail(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        int size = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 10;
        int from;
        int to;
        String fromId = param.getString("fromId");
        if (fromId == null || fromId.isEmpty()) {
            String feedId = param.getString("feedId");
            int start = feedId == null || feedId.isEmpty() ? 0 : indexOf(feedId);
            if (start < 0) {
                throw new ApiError(404, "feed not found", "视频不存在");
            }
            from = Math.min(videos.size(), start + Math.max(0, param.getIntValue("page")) * size);
            to = Math.min(videos.size(), from + size);
        } else {
            int at = indexOf(fromId);
            if (at < 0) {
                throw new ApiError(404, "feed not found", "视频不存在");
            }
            boolean withFrom = param.getBooleanValue("needFromData");
            if (param.getBooleanValue("backward")) {
                from = withFrom ? at : at + 1;
                to = Math.min(videos.size(), from + size);
            } else {
                to = withFrom ? at + 1 : at;
                from = Math.max(0, to - size);
            }
        }
        JSONArray list = new JSONArray();
        for (Video video : videos.subList(from, to)) {
            list.add(bean(video));
        }
        JSONObject result = new JSONObject();
        result.put("videoList", list);
        return result;
    }

    /** A video's play addresses (its id is "v" and its feed id), high and low quality, on the stand-in's host. */
    private Object publicUrl(ApiCall call) throws ApiError {
        String id = call.param().getString("id");
        int at = id == null || !id.startsWith("v") ? -1 : indexOf(id.substring(1));
        if (at < 0) {
            throw new ApiError(404, "video not found", "视频不存在");
        }
        String base = "http://" + call.headers.get("host") + "/videos/" + id;
        JSONObject urls = new JSONObject();
        urls.put("highQualityVideo", base + "_hd.mp4");
        urls.put("lowQualityVideo", base + "_sd.mp4");
        // The same two files under the transcoding keys that other callers read (f0 the original, f20 the smaller).
        urls.put("f0", base + "_hd.mp4");
        urls.put("f20", base + "_sd.mp4");
        JSONObject result = new JSONObject();
        result.put("videos", urls);
        return result;
    }

    private static JSONObject bean(Video video) {
        CatalogStore.Good good = video.good;
        JSONObject item = new JSONObject();
        item.put("itemId", good.id);
        item.put("itemName", good.name);
        item.put("itemPriceFormat", OrderStore.yuan(good.priceCents));
        item.put("itemSold", good.sold);
        JSONArray items = new JSONArray();
        items.add(item);
        JSONObject bean = new JSONObject();
        bean.put("feedId", video.feedId);
        bean.put("videoId", "v" + video.feedId);
        bean.put("authorId", good.shop.id);
        bean.put("nickName", good.shop.name);
        bean.put("feedDescription", video.description);
        bean.put("favorCount", video.favorCount);
        bean.put("itemInfoList", items);
        return bean;
    }

    private CatalogStore.Shop author(String userId) {
        for (CatalogStore.Good good : catalog.goods()) {
            if (good.shop.id.equals(userId)) {
                return good.shop;
            }
        }
        return null;
    }

    private Object personalPage(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        CatalogStore.Shop shop = author(param.getString("userId"));
        if (shop == null) {
            throw new ApiError(404, "user not found", "用户不存在");
        }
        JSONArray cards = new JSONArray();
        if (param.getBooleanValue("withHeadCard")) {
            JSONObject header = new JSONObject();
            header.put("shopId", shop.id);
            header.put("shopName", shop.name);
            header.put("finalNameStr", shop.name);
            header.put("shopLocation", shop.city);
            header.put("shopFavorCount", shop.favorites);
            header.put("hostStat", shop.id.equals(call.userId()));
            JSONObject card = new JSONObject();
            card.put("feed", header);
            cards.add(card);
        } else if (param.getIntValue("tabId") == 3) {
            List<Video> own = new ArrayList<>();
            for (Video video : videos) {
                if (video.good.shop == shop) {
                    own.add(video);
                }
            }
            int size = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 10;
            int from = Math.min(own.size(), (Math.max(1, param.getIntValue("page")) - 1) * size);
            for (Video video : own.subList(from, Math.min(own.size(), from + size))) {
                JSONObject feed = new JSONObject();
                feed.put("id", String.valueOf(video.feedId));
                feed.put("referenceId", String.valueOf(video.feedId));
                feed.put("videoId", "v" + video.feedId);
                feed.put("videoAuthorId", shop.id);
                feed.put("finalNameStr", shop.name);
                feed.put("shopId", shop.id);
                feed.put("itemId", video.good.id);
                feed.put("itemName", video.good.name);
                feed.put("videoDescription", video.description);
                feed.put("videoFavorNum", video.favorCount);
                JSONObject card = new JSONObject();
                card.put("frontType", PERSONAL_VIDEO_TYPE);
                card.put("feed", feed);
                cards.add(card);
            }
        }
        JSONObject result = new JSONObject();
        result.put("feedDataList", cards);
        return result;
    }
}
