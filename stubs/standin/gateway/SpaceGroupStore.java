// Stand-in gateway (the app's API gateway can't be had): the talk space's groups and their members.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The talk space's groups ({@link #group}); space group.getUserGroupList pages the signed-in user's
 * groups, newest message first: those whose last message id is below the request's msgId, at most
 * pageSize of them.
 */
public final class SpaceGroupStore {
    private final List<JSONObject> groups = new ArrayList<>();
    private final List<Set<String>> members = new ArrayList<>();
    private long nextMsgId = 1;

    public void registerWith(GatewayServer server) {
        server.register("space", "group.getUserGroupList", "1.0", this::userGroupList);
    }

    /** A new group of the users (by user id); its opening notice is its last message. Answers its id. */
    public synchronized String group(String name, String... userIds) {
        JSONObject group = new JSONObject();
        group.put("groupId", String.valueOf(groups.size() + 1));
        group.put("groupName", name);
        group.put("lastMsgId", nextMsgId++);
        groups.add(group);
        members.add(new TreeSet<>(Arrays.asList(userIds)));
        return group.getString("groupId");
    }

    private synchronized Object userGroupList(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        long before = param.containsKey("msgId") ? param.getLongValue("msgId") : Long.MAX_VALUE;
        int pageSize = param.containsKey("pageSize") ? param.getIntValue("pageSize") : 20;
        JSONArray page = new JSONArray();
        for (int i = groups.size() - 1; i >= 0 && page.size() < pageSize; i--) {
            if (members.get(i).contains(uid) && groups.get(i).getLongValue("lastMsgId") < before) {
                page.add(groups.get(i));
            }
        }
        JSONObject result = new JSONObject();
        result.put("groupInfos", page);
        return result;
    }
}
