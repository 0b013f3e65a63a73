// Stand-in gateway (the app's API gateway can't be had): the community's groups, created by the app's users.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups and their members. community/getGroupIdentity tells a signed-in user whether they may create a group (one
 * group each); community/createGroup creates it (a name is needed, and no two groups share one) with its creator as
 * the owner and first member; community/getGroupListAll answers a group's page (its info, members, labels and one
 * page of its topics) as the viewer sees it. Users join (applyGroup) and leave (quitGroup); the leader changes the
 * group's settings (updateGroupInfo), removes members, keeps topic labels and medals and awards them; members publish
 * topics (releaseTopic; with the leader's check on, a member's topic waits until the leader lets it through:
 * queryGroupList, passAudit) and comment on them (the topic's author reads the others' comments as group messages,
 * a leader reads who joined as notices); findGroups lists the groups with the most members first. Users like topics
 * (likeTopic); the older community home reads the public groups' topics, newest first, as its mixed content
 * (getRecommendPageHybridContent) and its index (getRecommendIndex: the signed-in user; the store keeps no channels,
 * banners or collections). The message box lists the others' comments on a user's topics (ares msg.commentList)
 * and their likes (msg.populartity).
 */
public final class CommunityStore {
    private final AccountStore accounts;
    private final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    private final Map<Integer, String> owners = new LinkedHashMap<>();
    private final Map<Long, JSONObject> topics = new LinkedHashMap<>();
    /** Who likes each topic, and since when. */
    private final Map<Long, Map<String, Long>> likes = new LinkedHashMap<>();
    /** The leaders' notices (who joined which group), oldest first. */
    private final List<JSONObject> notices = new ArrayList<>();
    /** When each user last read their messages and their notices. */
    private final Map<String, Long> messagesRead = new LinkedHashMap<>();
    private final Map<String, Long> noticesRead = new LinkedHashMap<>();
    private int nextGroupId = 5001;
    private long nextTopicId = 7001;
    private long nextLabelId = 9001;
    private long nextMedalId = 11001;

    public CommunityStore(AccountStore accounts) {
        this.accounts = accounts;
    }

    public void registerWith(GatewayServer server) {
        server.register("community", "getGroupIdentity", "1.0", this::groupIdentity);
        server.register("community", "createGroup", "1.0", this::createGroup);
        server.register("community", "getGroupListAll", "1.0", this::groupPage);
        server.register("community", "getGroupMemberInfo", "1.0", this::memberInfo);
        server.register("community", "getGroupMembers", "1.0", this::memberInfo);
        server.register("community", "updateGroupInfo", "1.0", this::updateGroupInfo);
        server.register("community", "updateGroup", "1.0", this::updateGroupInfo);
        server.register("community", "applyGroup", "1.0", this::applyGroup);
        server.register("community", "quitGroup", "1.0", this::quitGroup);
        server.register("community", "removeMember", "1.0", this::removeMember);
        server.register("community", "getFindGroupTags", "1.0", this::findGroupTags);
        server.register("community", "findGroups", "1.0", this::findGroups);
        server.register("community", "getLabels", "1.0", this::labels);
        server.register("community", "getGroupMemberList", "1.0", this::memberInfo);
        server.register("community", "getMedals", "1.0", this::medals);
        server.register("community", "searchMember", "1.0", this::searchMember);
        server.register("community", "addMedal", "1.0", this::addMedal);
        server.register("community", "awardMedal", "1.0", this::awardMedal);
        server.register("community", "addLabel", "1.0", this::addLabel);
        server.register("community", "updateLabel", "1.0", this::updateLabel);
        server.register("community", "cancelLabel", "1.0", this::cancelLabel);
        server.register("community", "releaseTopic", "1.0", this::releaseTopic);
        server.register("community", "getGroupStateInfo", "1.0", this::topic);
        server.register("community", "addGroupComment", "1.0", this::addComment);
        server.register("community", "queryGroupList", "1.0", this::groupPage);
        server.register("community", "passAudit", "1.0", this::passAudit);
        server.register("community", "getGroupMessages", "1.0", this::messages);
        server.register("community", "queryManageList", "1.0", this::notices);
        server.register("community", "getMessageCount", "1.0", this::messageCount);
        server.register("community", "likeTopic", "1.0", this::likeTopic);
        server.register("community", "getRecommendIndex", "1.0", this::recommendIndex);
        server.register("community", "getRecommendPageHybridContent", "1.0", this::hybridContent);
        server.register("ares", "msg.commentList", "1.3", call -> boxMessages(call, false));
        server.register("ares", "msg.populartity", "1.0", call -> boxMessages(call, true));
    }

    private static String signedIn(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        return uid;
    }

    private JSONObject ownedBy(String uid) {
        for (Map.Entry<Integer, String> owner : owners.entrySet()) {
            if (uid.equals(owner.getValue())) {
                return groups.get(owner.getKey());
            }
        }
        return null;
    }

    private synchronized Object groupIdentity(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject identity = new JSONObject();
        boolean noGroupYet = ownedBy(uid) == null;
        identity.put("userId", uid);
        identity.put("onlyOneGroup", noGroupYet);
        // The stand-in counts no likes: every signed-in user has the likes a creator needs.
        identity.put("minLikeNum", true);
        identity.put("permitted", noGroupYet);
        return identity;
    }

    private synchronized Object createGroup(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject param = call.param();
        String name = param.getString("name") == null ? "" : param.getString("name").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "name empty", "请输入圈子名称");
        }
        if (ownedBy(uid) != null) {
            throw new ApiError(403, "one group each", "每人只能创建一个圈子");
        }
        for (JSONObject group : groups.values()) {
            if (name.equals(group.getString("name"))) {
                throw new ApiError(409, "name taken", "圈子名称已存在");
            }
        }
        JSONObject owner = new JSONObject();
        owner.put("memberId", uid);
        owner.put("memberName", accounts.nickname(uid));
        owner.put("role", 0);
        JSONArray members = new JSONArray();
        members.add(owner);
        JSONObject group = new JSONObject();
        group.put("id", nextGroupId++);
        group.put("name", name);
        group.put("logo", param.getString("logo"));
        group.put("description", param.getString("description"));
        group.put("memberStatus", 0);
        group.put("groupMemberCount", members.size());
        group.put("groupStateCount", 0);
        group.put("privacy", 0);
        // verify 1: anyone may join without the leader's check; push and check-all-topics 1: off.
        group.put("verify", 1);
        group.put("pushSwitchForAdmin", 1);
        group.put("checkAllTopic", 1);
        group.put("members", members);
        group.put("barred", new JSONArray());
        group.put("labels", new JSONArray());
        group.put("medals", new JSONArray());
        groups.put(group.getIntValue("id"), group);
        owners.put(group.getIntValue("id"), uid);
        JSONObject result = new JSONObject();
        result.put("created", group);
        return result;
    }

    private synchronized Object groupPage(ApiCall call) throws ApiError {
        JSONObject group = groups.get(call.param().getIntValue("groupId"));
        if (group == null) {
            throw new ApiError(404, "no such group", "小组不存在");
        }
        String uid = call.userId();
        boolean member = false;
        JSONArray members = group.getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            member |= members.getJSONObject(i).getString("memberId").equals(uid);
        }
        JSONObject info = new JSONObject();
        for (String field : new String[]{"id", "name", "logo", "description", "groupMemberCount", "groupStateCount",
                "privacy"}) {
            info.put(field, group.get(field));
        }
        JSONObject page = new JSONObject();
        page.put("groupInfo", info);
        page.put("members", members);
        // 0: a member; 1: may apply to join.
        page.put("memberStatus", member ? 0 : 1);
        page.put("whetherAdmin", uid != null && uid.equals(owners.get(group.getIntValue("id"))));
        // Newest first; type 1 (the good topics) lists those marked good. The stand-in keeps no labels yet.
        // Type 2 (the leader's check list) lists the topics waiting for the check (status 3), which the others leave out.
        JSONArray list = new JSONArray();
        int type = call.param().getIntValue("type");
        if (type == 2 && !Boolean.TRUE.equals(page.get("whetherAdmin"))) {
            throw new ApiError(403, "not the leader", "只有组长可以审核");
        }
        for (JSONObject topic : topics.values()) {
            JSONObject state = topic.getJSONObject("groupState");
            if (state.getIntValue("groupId") == group.getIntValue("id") && (type != 1 || topic.getBooleanValue("good"))
                    && (type == 2) == (state.getIntValue("status") == 3)) {
                list.add(0, topic);
            }
        }
        int size = call.param().getIntValue("pageSize") > 0 ? call.param().getIntValue("pageSize") : 10;
        int from = Math.max(call.param().getIntValue("page") - 1, 0) * size;
        page.put("groupStateList", new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
        page.put("groupStateTag", labelsOf(group));
        return page;
    }

    private JSONObject group(ApiCall call, String idField) throws ApiError {
        JSONObject group = groups.get(call.param().getIntValue(idField));
        if (group == null) {
            throw new ApiError(404, "no such group", "小组不存在");
        }
        return group;
    }

    private static int memberIndex(JSONObject group, String uid) {
        JSONArray members = group.getJSONArray("members");
        for (int i = 0; uid != null && i < members.size(); i++) {
            if (uid.equals(members.getJSONObject(i).getString("memberId"))) {
                return i;
            }
        }
        return -1;
    }

    /** The group's settings as the viewer sees them, with one page (page, limit) of its members. */
    private synchronized Object memberInfo(ApiCall call) throws ApiError {
        JSONObject group = group(call, call.param().containsKey("id") ? "id" : "groupId");
        String uid = call.userId();
        JSONArray members = group.getJSONArray("members");
        int limit = call.param().getIntValue("limit") > 0 ? call.param().getIntValue("limit") : 20;
        int from = Math.max(call.param().getIntValue("page") - 1, 0) * limit;
        JSONObject info = new JSONObject();
        JSONObject settings = new JSONObject();
        for (String field : new String[]{"id", "name", "logo", "background", "description", "groupMemberCount",
                "groupStateCount", "privacy", "verify", "pushSwitchForAdmin", "checkAllTopic", "permitUpdate"}) {
            settings.put(field, group.get(field));
        }
        info.put("group", settings);
        info.put("topicTagTotal", group.getJSONArray("labels").size());
        info.put("groupMemberInfos", new JSONArray(members.subList(Math.min(from, members.size()),
                Math.min(from + limit, members.size()))));
        info.put("memberTotalNum", members.size());
        info.put("memberStatus", memberIndex(group, uid) >= 0 ? 0 : 1);
        info.put("admin", uid != null && uid.equals(owners.get(group.getIntValue("id"))));
        info.put("uncheckTopicCount", topics.values().stream().map(topic -> topic.getJSONObject("groupState"))
                .filter(state -> state.getIntValue("groupId") == group.getIntValue("id") && state.getIntValue("status") == 3)
                .count());
        return info;
    }

    /** The leader changes the group's name, description, pictures or switches (the fields sent, as strings). */
    private synchronized Object updateGroupInfo(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject group = group(call, "id");
        if (!uid.equals(owners.get(group.getIntValue("id"))) && group.getIntValue("permitUpdate") != 1) {
            throw new ApiError(403, "not the leader", "只有组长可以修改");
        }
        for (String field : new String[]{"name", "description", "logo", "background"}) {
            String value = call.param().getString(field);
            if (value != null) {
                if (value.trim().isEmpty()) {
                    throw new ApiError(400, field + " empty", "输入错误，请重新输入");
                }
                group.put(field, value);
            }
        }
        for (String field : new String[]{"pushSwitchForAdmin", "checkAllTopic"}) {
            if (call.param().containsKey(field)) {
                group.put(field, call.param().getIntValue(field));
            }
        }
        return true;
    }

    /** A signed-in user joins the group (no leader's check: verify is 1); true once a member. */
    private synchronized Object applyGroup(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject group = group(call, "targetId");
        if (group.getJSONArray("barred").contains(uid)) {
            throw new ApiError(403, "barred", "你已被移出该小组，无法加入");
        }
        if (memberIndex(group, uid) < 0) {
            JSONObject member = new JSONObject();
            member.put("memberId", uid);
            member.put("memberName", accounts.nickname(uid));
            member.put("role", 1);
            group.getJSONArray("members").add(member);
            group.put("groupMemberCount", group.getJSONArray("members").size());
            JSONObject notice = new JSONObject();
            notice.put("memberId", uid);
            notice.put("memberName", accounts.nickname(uid));
            notice.put("content", "加入了小组");
            notice.put("groupId", String.valueOf(group.getIntValue("id")));
            notice.put("groupName", group.getString("name"));
            notice.put("time", System.currentTimeMillis());
            notices.add(notice);
        }
        return true;
    }

    /** A member leaves the group; its leader can't. */
    private synchronized Object quitGroup(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject group = group(call, "id");
        if (uid.equals(owners.get(group.getIntValue("id")))) {
            throw new ApiError(403, "leader", "组长不可以退出小组哦");
        }
        int at = memberIndex(group, uid);
        if (at < 0) {
            throw new ApiError(404, "not a member", "你不是小组成员");
        }
        group.getJSONArray("members").remove(at);
        group.put("groupMemberCount", group.getJSONArray("members").size());
        return true;
    }

    /** The stand-in sorts its groups under one tag: the hot groups. */
    private static final int TAG_HOT = 1;

    private Object findGroupTags(ApiCall call) {
        JSONObject hot = new JSONObject();
        hot.put("id", TAG_HOT);
        hot.put("tagName", "热门小组");
        JSONArray tags = new JSONArray();
        tags.add(hot);
        return tags;
    }

    /** One page (page, pageSize) of the groups to find, most members first, with the viewer's membership. */
    private synchronized Object findGroups(ApiCall call) {
        List<JSONObject> sorted = new ArrayList<>(groups.values());
        sorted.sort((a, b) -> b.getIntValue("groupMemberCount") - a.getIntValue("groupMemberCount"));
        int size = call.param().getIntValue("pageSize") > 0 ? call.param().getIntValue("pageSize") : 10;
        int from = Math.max(call.param().getIntValue("page") - 1, 0) * size;
        JSONArray list = new JSONArray();
        for (JSONObject group : sorted.subList(Math.min(from, sorted.size()), Math.min(from + size, sorted.size()))) {
            JSONObject item = new JSONObject();
            JSONObject info = new JSONObject();
            for (String field : new String[]{"id", "name", "logo", "description", "groupMemberCount", "privacy"}) {
                info.put(field, group.get(field));
            }
            item.put("groupDO", info);
            item.put("memberStatus", memberIndex(group, call.userId()) >= 0 ? 0 : 1);
            list.add(item);
        }
        return list;
    }

    private static JSONObject label(JSONObject group, long id) {
        for (Object label : group.getJSONArray("labels")) {
            if (((JSONObject) label).getLongValue("id") == id) {
                return (JSONObject) label;
            }
        }
        return null;
    }

    /** The group's labels in their order, each with the count of its topics. */
    private JSONArray labelsOf(JSONObject group) {
        JSONArray labels = new JSONArray();
        for (Object each : group.getJSONArray("labels")) {
            JSONObject label = (JSONObject) ((JSONObject) each).clone();
            int count = 0;
            for (JSONObject topic : topics.values()) {
                count += topic.getJSONObject("groupState").getLongValue("tagId") == label.getLongValue("id") ? 1 : 0;
            }
            label.put("topicNum", count);
            labels.add(label);
        }
        return labels;
    }

    private synchronized Object labels(ApiCall call) throws ApiError {
        return labelsOf(group(call, "groupId"));
    }

    private JSONObject ledGroup(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject group = group(call, "groupId");
        if (!uid.equals(owners.get(group.getIntValue("id")))) {
            throw new ApiError(403, "not the leader", "只有组长可以管理标签");
        }
        return group;
    }

    /** The leader names a label (at most 7 a group, no two of one name) and describes it. */
    private synchronized Object addLabel(ApiCall call) throws ApiError {
        JSONObject group = ledGroup(call);
        JSONArray labels = group.getJSONArray("labels");
        if (labels.size() >= 7) {
            throw new ApiError(400, "too many labels", "最多创建7个标签");
        }
        JSONObject label = nameLabel(group, new JSONObject(), call);
        label.put("id", nextLabelId++);
        labels.add(label);
        return label;
    }

    private synchronized Object updateLabel(ApiCall call) throws ApiError {
        JSONObject group = ledGroup(call);
        JSONObject label = label(group, call.param().getLongValue("tagId"));
        if (label == null) {
            throw new ApiError(404, "no such label", "该标签已删除");
        }
        return nameLabel(group, label, call);
    }

    private static JSONObject nameLabel(JSONObject group, JSONObject label, ApiCall call) throws ApiError {
        String name = call.param().getString("name") == null ? "" : call.param().getString("name").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "name empty", "请输入标签名称");
        }
        for (Object other : group.getJSONArray("labels")) {
            if (other != label && name.equals(((JSONObject) other).getString("name"))) {
                throw new ApiError(409, "name taken", "标签名称已存在");
            }
        }
        label.put("name", name);
        label.put("description", call.param().getString("description"));
        return label;
    }

    /** The leader takes a label off; its topics stay, without a label. */
    private synchronized Object cancelLabel(ApiCall call) throws ApiError {
        JSONObject group = ledGroup(call);
        JSONObject label = label(group, call.param().getLongValue("tagId"));
        if (label == null) {
            throw new ApiError(404, "no such label", "该标签已删除");
        }
        group.getJSONArray("labels").remove(label);
        for (JSONObject topic : topics.values()) {
            if (topic.getJSONObject("groupState").getLongValue("tagId") == label.getLongValue("id")) {
                topic.getJSONObject("groupState").remove("tagId");
                topic.getJSONObject("groupState").remove("tagName");
            }
        }
        return true;
    }

    /** The group's members whose nickname holds the searched text, with their medals. */
    private synchronized Object searchMember(ApiCall call) throws ApiError {
        JSONObject group = group(call, "groupId");
        String key = call.param().getString("nickName") == null ? "" : call.param().getString("nickName").trim();
        JSONArray found = new JSONArray();
        for (Object each : group.getJSONArray("members")) {
            JSONObject member = (JSONObject) each;
            if (!key.isEmpty() && member.getString("memberName") != null && member.getString("memberName").contains(key)) {
                JSONObject info = new JSONObject();
                info.put("userId", member.getString("memberId"));
                info.put("nickName", member.getString("memberName"));
                info.put("logo", member.getString("memberLogo"));
                info.put("role", member.getIntValue("role"));
                info.put("groupMedalDOs", member.getJSONArray("medalDOS"));
                found.add(info);
            }
        }
        JSONObject result = new JSONObject();
        result.put("nickNameInfos", found);
        return result;
    }

    /** The group's own medals; the stand-in has no platform-wide default medals. */
    private synchronized Object medals(ApiCall call) throws ApiError {
        JSONObject list = new JSONObject();
        list.put("groupMedals", group(call, "groupId").getJSONArray("medals"));
        list.put("defaultMedals", new JSONArray());
        return list;
    }

    /** The leader creates a medal (at most 9, no two of one name). */
    private synchronized Object addMedal(ApiCall call) throws ApiError {
        JSONObject group = ledGroup(call);
        JSONArray medals = group.getJSONArray("medals");
        String name = call.param().getString("name") == null ? "" : call.param().getString("name").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "name empty", "请输入勋章名称");
        }
        if (medals.size() >= 9) {
            throw new ApiError(400, "too many medals", "最多创建9个勋章");
        }
        for (Object medal : medals) {
            if (name.equals(((JSONObject) medal).getString("name"))) {
                throw new ApiError(409, "name taken", "勋章名称已存在");
            }
        }
        JSONObject medal = new JSONObject();
        medal.put("id", nextMedalId++);
        medal.put("name", name);
        medals.add(medal);
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("groupMedalDO", medal);
        return result;
    }

    /** The leader gives a member one of the group's medals, or takes the member's medal back (medalId -1). */
    private synchronized Object awardMedal(ApiCall call) throws ApiError {
        JSONObject group = ledGroup(call);
        int at = memberIndex(group, call.param().getString("memberUserId"));
        if (at < 0) {
            throw new ApiError(404, "not a member", "该用户不是小组成员");
        }
        JSONArray wears = new JSONArray();
        long medalId = call.param().getLongValue("medalId");
        if (medalId != -1) {
            JSONObject medal = null;
            for (Object each : group.getJSONArray("medals")) {
                medal = ((JSONObject) each).getLongValue("id") == medalId ? (JSONObject) each : medal;
            }
            if (medal == null) {
                throw new ApiError(404, "no such medal", "勋章不存在");
            }
            wears.add(medal);
        }
        group.getJSONArray("members").getJSONObject(at).put("medalDOS", wears);
        JSONObject result = new JSONObject();
        result.put("isSuccess", true);
        return result;
    }

    /** The leader removes a member (type 1: with their topics; 2: not to join again; 3: both). */
    private synchronized Object removeMember(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject group = group(call, "id");
        if (!uid.equals(owners.get(group.getIntValue("id")))) {
            throw new ApiError(403, "not the leader", "只有组长可以移除成员");
        }
        String member = call.param().getString("userId");
        int at = memberIndex(group, member);
        if (at < 0 || uid.equals(member)) {
            throw new ApiError(404, "not a member", "该用户不是小组成员");
        }
        group.getJSONArray("members").remove(at);
        group.put("groupMemberCount", group.getJSONArray("members").size());
        if ((call.param().getIntValue("type") & 1) != 0) {
            topics.values().removeIf(topic -> member.equals(topic.getJSONObject("groupState").getString("creatorId"))
                    && topic.getJSONObject("groupState").getIntValue("groupId") == group.getIntValue("id"));
        }
        if ((call.param().getIntValue("type") & 2) != 0) {
            group.getJSONArray("barred").add(member);
        }
        return true;
    }

    /** A member publishes a topic (text and/or pictures) in the group. */
    private synchronized Object releaseTopic(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject group = group(call, "groupId");
        if (memberIndex(group, uid) < 0) {
            throw new ApiError(403, "not a member", "加入小组，解锁更多功能");
        }
        JSONObject label = label(group, call.param().getLongValue("tagId"));
        if (call.param().getLongValue("tagId") != 0 && label == null) {
            throw new ApiError(404, "no such label", "该标签已删除");
        }
        String content = call.param().getString("content") == null ? "" : call.param().getString("content").trim();
        JSONArray pics = call.param().getJSONArray("pics") == null ? new JSONArray() : call.param().getJSONArray("pics");
        if (content.isEmpty() && pics.isEmpty()) {
            throw new ApiError(400, "empty topic", "请填写内容或上传图片");
        }
        JSONObject state = new JSONObject();
        state.put("id", nextTopicId++);
        state.put("groupId", group.getIntValue("id"));
        state.put("content", content);
        state.put("pics", pics);
        state.put("createDate", String.valueOf(System.currentTimeMillis()));
        state.put("creatorId", uid);
        state.put("creatorName", accounts.nickname(uid));
        state.put("groupName", group.getString("name"));
        // With the leader's check on (checkAllTopic 0), a member's topic waits for it (status 3); the leader's does not.
        boolean waits = group.getIntValue("checkAllTopic") == 0 && !uid.equals(owners.get(group.getIntValue("id")));
        state.put("status", waits ? 3 : 1);
        if (label != null) {
            state.put("tagId", label.getLongValue("id"));
            state.put("tagName", label.getString("name"));
        }
        JSONObject topic = new JSONObject();
        topic.put("groupState", state);
        topic.put("commentList", new JSONArray());
        topic.put("commentCount", 0);
        topic.put("topicLikeNum", 0);
        topics.put(state.getLongValue("id"), topic);
        if (!waits) {
            group.put("groupStateCount", group.getIntValue("groupStateCount") + 1);
        }
        return true;
    }

    /** The leader lets a topic waiting for the check through: the group lists it from then on. */
    private synchronized Object passAudit(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject state = topic(call.param().getLongValue("id")).getJSONObject("groupState");
        JSONObject group = groups.get(state.getIntValue("groupId"));
        if (!uid.equals(owners.get(group.getIntValue("id")))) {
            throw new ApiError(403, "not the leader", "只有组长可以审核");
        }
        if (state.getIntValue("status") != 3) {
            throw new ApiError(400, "not waiting", "该话题已审核");
        }
        state.put("status", 1);
        group.put("groupStateCount", group.getIntValue("groupStateCount") + 1);
        return true;
    }

    /** Likes (likeStatus 1) or takes back the like of (-1) a topic. */
    private synchronized Object likeTopic(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        long id = call.param().getLongValue("topicId");
        JSONObject topic = topic(id);
        Map<String, Long> likers = likes.computeIfAbsent(id, k -> new LinkedHashMap<>());
        if (call.param().getIntValue("likeStatus") == 1) {
            likers.putIfAbsent(uid, System.currentTimeMillis());
        } else {
            likers.remove(uid);
        }
        topic.put("topicLikeNum", likers.size());
        return true;
    }

    /** The older community home's index: the signed-in user (no channels, banners or collections are kept). */
    private synchronized Object recommendIndex(ApiCall call) {
        JSONObject index = new JSONObject();
        index.put("channel", new JSONArray());
        index.put("banner", new JSONArray());
        index.put("topic", new JSONArray());
        String uid = call.userId();
        if (uid != null) {
            JSONObject user = new JSONObject();
            user.put("userId", uid);
            user.put("nick", accounts.nickname(uid));
            index.put("user", user);
        }
        return index;
    }

    /** One page of the public groups' listed topics, newest first, as mixed content rows. */
    private synchronized Object hybridContent(ApiCall call) {
        List<JSONObject> listed = new ArrayList<>();
        for (JSONObject topic : topics.values()) {
            JSONObject state = topic.getJSONObject("groupState");
            JSONObject group = groups.get(state.getIntValue("groupId"));
            if (state.getIntValue("status") == 1 && !"1".equals(group.getString("privacy"))) {
                listed.add(0, topic);
            }
        }
        int size = call.param().getIntValue("pageSize") > 0 ? call.param().getIntValue("pageSize") : 20;
        int from = Math.max(call.param().getIntValue("page") - 1, 0) * size;
        JSONArray rows = new JSONArray();
        for (JSONObject topic : listed.subList(Math.min(from, listed.size()), Math.min(from + size, listed.size()))) {
            JSONObject state = topic.getJSONObject("groupState");
            JSONObject item = new JSONObject();
            item.put("id", state.getLongValue("id"));
            item.put("title", state.getString("groupName"));
            item.put("authorId", state.getString("creatorId"));
            item.put("authorNick", state.getString("creatorName"));
            item.put("description", state.getString("content"));
            item.put("praiseCount", topic.getIntValue("topicLikeNum"));
            Map<String, Long> likers = likes.get(state.getLongValue("id"));
            item.put("inFavour", likers != null && likers.containsKey(call.userId()));
            JSONObject row = new JSONObject();
            row.put("type", 0);
            row.put("data", item);
            rows.add(row);
        }
        return rows;
    }

    private JSONObject topic(long id) throws ApiError {
        JSONObject topic = topics.get(id);
        if (topic == null) {
            throw new ApiError(404, "no such topic", "话题不存在");
        }
        return topic;
    }

    /** A topic with its comments, as the viewer sees it (member or not, leader or not). */
    private synchronized Object topic(ApiCall call) throws ApiError {
        JSONObject topic = (JSONObject) topic(call.param().getLongValue("topicId")).clone();
        JSONObject group = groups.get(topic.getJSONObject("groupState").getIntValue("groupId"));
        String uid = call.userId();
        // The topic's group card reads the group's member and topic counts from its state.
        JSONObject state = (JSONObject) topic.getJSONObject("groupState").clone();
        state.put("groupMemberCount", group.getJSONArray("members").size());
        state.put("groupStateCount", group.getIntValue("groupStateCount"));
        topic.put("groupState", state);
        topic.put("memberStatus", memberIndex(group, uid) >= 0 ? 0 : 1);
        topic.put("whetherAdmin", uid != null && uid.equals(owners.get(group.getIntValue("id"))));
        topic.put("verify", 0);
        topic.put("isCommentEnd", true);
        return topic;
    }

    /** A member comments on a topic; the new comment is answered. */
    private synchronized Object addComment(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject topic = topic(call.param().getLongValue("bizId"));
        JSONObject group = groups.get(topic.getJSONObject("groupState").getIntValue("groupId"));
        if (memberIndex(group, uid) < 0) {
            throw new ApiError(403, "not a member", "加入小组，解锁更多功能");
        }
        String content = call.param().getString("content") == null ? "" : call.param().getString("content").trim();
        if (content.isEmpty() && call.param().getString("pic") == null) {
            throw new ApiError(400, "empty comment", "请输入评论内容");
        }
        JSONObject comment = new JSONObject();
        comment.put("id", topic.getJSONArray("commentList").size() + 1);
        comment.put("content", content);
        comment.put("commentPic", call.param().getString("pic"));
        comment.put("creatorId", uid);
        comment.put("creatorName", accounts.nickname(uid));
        comment.put("createTime", System.currentTimeMillis());
        topic.getJSONArray("commentList").add(comment);
        topic.put("commentCount", topic.getJSONArray("commentList").size());
        return comment;
    }

    /** The others' comments on the user's topics, newest first, as group messages. */
    private List<JSONObject> messagesOf(String uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject topic : topics.values()) {
            JSONObject state = topic.getJSONObject("groupState");
            if (!uid.equals(state.getString("creatorId"))) {
                continue;
            }
            for (int i = 0; i < topic.getJSONArray("commentList").size(); i++) {
                JSONObject comment = topic.getJSONArray("commentList").getJSONObject(i);
                if (uid.equals(comment.getString("creatorId"))) {
                    continue;
                }
                JSONObject member = new JSONObject();
                member.put("memberId", comment.getString("creatorId"));
                member.put("memberName", comment.getString("creatorName"));
                member.put("groupId", state.getString("groupId"));
                JSONObject on = new JSONObject();
                on.put("id", state.getLongValue("id"));
                on.put("circleId", state.getIntValue("groupId"));
                on.put("title", state.getString("content"));
                on.put("creatorId", uid);
                JSONObject message = new JSONObject();
                message.put("groupMemberInfo", member);
                message.put("content", comment.getString("content"));
                message.put("receiveTime", comment.getLongValue("createTime"));
                message.put("msgType", 1);
                message.put("topicDO", on);
                found.add(0, message);
            }
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("receiveTime"), a.getLongValue("receiveTime")));
        return found;
    }

    private static List<JSONObject> page(List<JSONObject> all, ApiCall call) {
        int size = call.param().getIntValue("pageSize") > 0 ? call.param().getIntValue("pageSize") : 10;
        int from = Math.max(call.param().getIntValue("page") - 1, 0) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    /** One page of the user's group messages; reading the first page reads them all. */
    private synchronized Object messages(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        List<JSONObject> all = messagesOf(uid);
        JSONObject data = new JSONObject();
        data.put("messageInfos", new JSONArray(new ArrayList<Object>(page(all, call))));
        data.put("unreadMessageCount", unread(all, "receiveTime", messagesRead.get(uid)));
        if (call.param().getIntValue("page") <= 1) {
            messagesRead.put(uid, System.currentTimeMillis());
        }
        return data;
    }

    /**
     * One page (page, limit) of the message box's rows on the user's topics, newest first: the others' comments
     * (messageList) or their likes (myPopulartityList); each names its sender, previews the topic and opens its group.
     */
    private synchronized Object boxMessages(ApiCall call, boolean liked) throws ApiError {
        String uid = signedIn(call);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject topic : topics.values()) {
            JSONObject state = topic.getJSONObject("groupState");
            if (!uid.equals(state.getString("creatorId"))) {
                continue;
            }
            List<JSONObject> acts = new ArrayList<>();
            if (liked) {
                for (Map.Entry<String, Long> like : likes.getOrDefault(state.getLongValue("id"), new LinkedHashMap<>()).entrySet()) {
                    JSONObject act = new JSONObject();
                    act.put("creatorId", like.getKey());
                    act.put("creatorName", accounts.nickname(like.getKey()));
                    act.put("content", "赞了你的话题");
                    act.put("createTime", like.getValue());
                    acts.add(act);
                }
            } else {
                acts.addAll(topic.getJSONArray("commentList").toJavaList(JSONObject.class));
            }
            for (JSONObject act : acts) {
                if (uid.equals(act.getString("creatorId"))) {
                    continue;
                }
                JSONObject sender = new JSONObject();
                sender.put("userId", act.getString("creatorId"));
                sender.put("userNickName", act.getString("creatorName"));
                JSONArray pics = state.getJSONArray("pics");
                JSONObject row = new JSONObject();
                row.put("senderInfo", sender);
                row.put("title", act.getString("creatorName"));
                row.put("content", act.getString("content"));
                row.put("receiveTime", act.getLongValue("createTime"));
                row.put("image", pics.isEmpty() ? null : pics.getString(0));
                row.put("replaceText", state.getString("content"));
                row.put("source", state.getString("groupName"));
                row.put("redirectUrl", "weidianbuyer://wdb/group_detail?groupId=" + state.getIntValue("groupId"));
                row.put("status", 1);
                row.put("msgType", liked ? 2 : 1);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("receiveTime"), a.getLongValue("receiveTime")));
        int limit = call.param().getIntValue("limit") > 0 ? call.param().getIntValue("limit") : 20;
        int from = Math.max(call.param().getIntValue("page") - 1, 0) * limit;
        JSONObject data = new JSONObject();
        data.put(liked ? "myPopulartityList" : "messageList",
                new JSONArray(new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size())))));
        return data;
    }

    /** One page of the notices of the groups the user leads, newest first; reading them reads them all. */
    private synchronized Object notices(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        List<JSONObject> all = noticesOf(uid);
        JSONObject data = new JSONObject();
        data.put("groupInformInfos", new JSONArray(new ArrayList<Object>(page(all, call))));
        data.put("unReadNum", unread(all, "time", noticesRead.get(uid)));
        noticesRead.put(uid, System.currentTimeMillis());
        return data;
    }

    private List<JSONObject> noticesOf(String uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject notice : notices) {
            if (uid.equals(owners.get(Integer.parseInt(notice.getString("groupId"))))) {
                found.add(0, notice);
            }
        }
        return found;
    }

    private static int unread(List<JSONObject> all, String timeField, Long readAt) {
        int count = 0;
        for (JSONObject item : all) {
            count += readAt == null || item.getLongValue(timeField) > readAt ? 1 : 0;
        }
        return count;
    }

    /** The user's unread messages and notices. */
    private synchronized Object messageCount(ApiCall call) throws ApiError {
        String uid = signedIn(call);
        JSONObject count = new JSONObject();
        int messages = unread(messagesOf(uid), "receiveTime", messagesRead.get(uid));
        int notices = unread(noticesOf(uid), "time", noticesRead.get(uid));
        count.put("unReadNumForMyMessages", messages);
        count.put("unReadNumForMyNotice", notices);
        count.put("unReadNum", messages + notices);
        return count;
    }

    /** The group of that name, or null. */
    /** The user's topics the groups list (not those waiting for the leader's check), newest first. */
    synchronized List<JSONObject> topicsBy(String uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject topic : topics.values()) {
            JSONObject state = topic.getJSONObject("groupState");
            if (uid.equals(state.getString("creatorId")) && state.getIntValue("status") == 1) {
                found.add(0, topic);
            }
        }
        return found;
    }

    /** The groups the user is a member of. */
    synchronized List<JSONObject> groupsOf(String uid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject group : groups.values()) {
            if (memberIndex(group, uid) >= 0) {
                found.add(group);
            }
        }
        return found;
    }

    public synchronized JSONObject group(String name) {
        for (JSONObject group : groups.values()) {
            if (name.equals(group.getString("name"))) {
                return group;
            }
        }
        return null;
    }
}
