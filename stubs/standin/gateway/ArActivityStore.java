// Stand-in gateway (the app's API gateway can't be had): the AR activities a link opens.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AR activities (elephant ar.getActivity): each with its name, its circle and tag, the poster and what a share of
 * it shows. An unknown activity id is refused.
 */
public final class ArActivityStore {
    private final Map<Long, JSONObject> activities = new LinkedHashMap<>();

    public ArActivityStore() {
        add(7001, "春日寻花 AR", 8001, "赏花", "花友圈");
        add(7002, "茶山寻宝 AR", 8002, "寻茶", "茶友圈");
    }

    private void add(long id, String name, long circleId, String tagName, String circleName) {
        JSONObject activity = new JSONObject();
        activity.put("activityId", id);
        activity.put("activityName", name);
        activity.put("circleId", circleId);
        activity.put("tagId", circleId + 100);
        activity.put("tagName", tagName);
        activity.put("circleName", circleName);
        JSONObject poster = new JSONObject();
        poster.put("posterBgPic", "");
        poster.put("posterSearchHint", "对准" + tagName + "图片");
        activity.put("posterInfo", poster);
        JSONObject share = new JSONObject();
        share.put("title", name);
        share.put("subTitle", "来" + circleName + "一起玩");
        share.put("picture", "");
        share.put("url", "https://example.com/ar?activityId=" + id);
        activity.put("shareInfo", share);
        activity.put("modelList", new JSONArray());
        activities.put(id, activity);
    }

    public void registerWith(GatewayServer server) {
        server.register("elephant", "ar.getActivity", "1.0", this::activity);
    }

    private synchronized Object activity(ApiCall call) throws ApiError {
        JSONObject activity = activities.get(call.param().getLongValue("activityId"));
        if (activity == null) {
            throw new ApiError(404, "activity not found", "活动不存在");
        }
        return activity;
    }
}
