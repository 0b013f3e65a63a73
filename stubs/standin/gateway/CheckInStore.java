// Stand-in gateway (the app's API gateway can't be had): check-in points of the campaigns and the check-in posts.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A campaign's check-in points, each known by its auth token, with a place and a radius in metres.
 * auxo/cheerdan.checkBeforePublish says whether the device's fix lies within the point's radius;
 * feedserver/feed.addFeed keeps a signed-in user's post (text, picture addresses, place) and answers its id; a
 * dynamic's pictures may come as pics, each with its address and its tags (texts and linked goods);
 * feedserver/feed.postVideoDynamic keeps a signed-in seller's video dynamic (an uploaded video's vid or a video's
 * address, its cover, description, tag and linked good) among the same posts.
 */
public final class CheckInStore {
    private static final double EARTH_RADIUS_M = 6371000;

    private final Map<String, double[]> points = new LinkedHashMap<>();
    private final List<JSONObject> feeds = new ArrayList<>();
    private long nextFeedId = 31001;

    public CheckInStore() {
        points.put("spot-bridge", new double[]{30.2596, 120.1512, 300});
        points.put("spot-tower", new double[]{30.2311, 120.1486, 200});
    }

    /** The posts kept, oldest first. */
    public synchronized List<JSONObject> feeds() {
        return new ArrayList<>(feeds);
    }

    public void registerWith(GatewayServer server) {
        server.register("auxo", "cheerdan.checkBeforePublish", "1.0", this::checkBeforePublish);
        server.register("feedserver", "feed.addFeed", "1.0", this::addFeed);
        server.register("feedserver", "feed.postVideoDynamic", "1.0", this::postVideoDynamic);
    }

    private Object checkBeforePublish(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        double[] point = points.get(param.getString("auth"));
        if (point == null) {
            throw new ApiError(2001, "unknown check-in point", "活动点位不存在");
        }
        JSONObject result = new JSONObject();
        result.put("canPublish", distance(point[0], point[1],
                param.getDoubleValue("latitude"), param.getDoubleValue("longitude")) <= point[2]);
        return result;
    }

    private synchronized Object addFeed(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2002, "not signed in", "请先登录");
        }
        JSONObject param = call.param();
        JSONArray pics = param.getJSONArray("pics");
        if (param.getJSONArray("picUrls") == null && pics != null) {
            JSONArray urls = new JSONArray();
            for (int i = 0; i < pics.size(); i++) {
                urls.add(pics.getJSONObject(i).getString("url"));
            }
            param.put("picUrls", urls);
        }
        if (param.getJSONArray("picUrls") == null || param.getJSONArray("picUrls").isEmpty()) {
            throw new ApiError(2003, "no picture", "请添加图片");
        }
        JSONObject feed = new JSONObject(true);
        feed.put("feedId", nextFeedId++);
        feed.put("uid", uid);
        feed.put("content", param.getString("content"));
        feed.put("picUrls", param.getJSONArray("picUrls"));
        feed.put("poiId", param.getString("poiId"));
        feed.put("pics", pics);
        feeds.add(feed);
        JSONObject result = new JSONObject();
        result.put("feedId", feed.getLongValue("feedId"));
        result.put("h5Share", "https://feed.example/" + feed.getLongValue("feedId"));
        return result;
    }

    private synchronized Object postVideoDynamic(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2002, "not signed in", "请先登录");
        }
        JSONObject param = call.param();
        if (isEmpty(param.getString("url")) && isEmpty(param.getString("vid"))) {
            throw new ApiError(2004, "no video", "请添加视频");
        }
        JSONObject feed = new JSONObject(true);
        feed.put("feedId", nextFeedId++);
        feed.put("uid", uid);
        for (String key : new String[]{"description", "tag", "url", "vid", "thumbnail", "duration", "size", "itemId"}) {
            feed.put(key, param.getString(key));
        }
        feeds.add(feed);
        JSONObject result = new JSONObject();
        result.put("feedId", feed.getLongValue("feedId"));
        result.put("h5Share", "https://feed.example/" + feed.getLongValue("feedId"));
        return result;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
