// Stand-in gateway (the app's API gateway can't be had): a user's home page, their dynamics and their groups.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * A user's home page as others see it, from the app's own accounts and community: ares
 * user.personHomePageInfo answers the user's name, whether the viewer is that user, and which
 * tabs have content (dynamics: the topics the user published in groups; groups: those the user is
 * a member of); feed.getUserFeed pages the user's dynamics, newest first, as picture and text
 * cards (frontType 0); group.getGroupInfoInPersonalProfile lists the user's groups with how many
 * of the user's topics each holds; faith search.author finds users by their name (1.0 for the users' list, 3.0
 * for the search results' user tab). The stand-in keeps
 * no shop groups or buyer experiences per user.
 */
public final class ProfileStore {
    private final AccountStore accounts;
    private final CommunityStore community;

    public ProfileStore(AccountStore accounts, CommunityStore community) {
        this.accounts = accounts;
        this.community = community;
    }

    public void registerWith(GatewayServer server) {
        server.register("ares", "user.personHomePageInfo", "1.0", this::homePage);
        server.register("ares", "feed.getUserFeed", "1.0", this::userFeeds);
        server.register("ares", "group.getGroupInfoInPersonalProfile", "1.0", this::userGroups);
        server.register("faith", "search.author", "1.0", this::searchUsers);
        server.register("faith", "search.author", "3.0", this::searchUsers);
    }

    private String name(String uid) throws ApiError {
        String name = uid == null ? null : accounts.nickname(uid);
        if (name == null) {
            throw new ApiError(404, "no such user", "用户不存在");
        }
        return name;
    }

    private Object homePage(ApiCall call) throws ApiError {
        String uid = call.param().getString("userId");
        JSONObject page = new JSONObject();
        page.put("userName", name(uid));
        page.put("userLogo", accounts.profileOf(uid, "headurl"));
        String intro = accounts.profileOf(uid, "introduction");
        page.put("userIntro", intro == null ? "" : intro);
        page.put("gender", accounts.profileOf(uid, "gender"));
        page.put("whetherSelf", uid.equals(call.userId()));
        page.put("whetherFriend", false);
        // Every user of the stand-in is an ordinary member (level 0): it keeps no member levels.
        JSONObject member = new JSONObject();
        member.put("level", 0);
        page.put("member", member);
        page.put("hasFeed", !community.topicsBy(uid).isEmpty());
        page.put("hasGroup", !community.groupsOf(uid).isEmpty());
        return page;
    }

    private Object userFeeds(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String uid = param.getString("authorId");
        JSONObject author = new JSONObject();
        author.put("authorId", uid);
        author.put("authorName", name(uid));
        List<JSONObject> topics = community.topicsBy(uid);
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 20;
        int page = Math.max(1, param.getIntValue("page"));
        JSONArray feeds = new JSONArray();
        for (int i = (page - 1) * limit; i < topics.size() && feeds.size() < limit; i++) {
            JSONObject topic = topics.get(i);
            JSONObject state = topic.getJSONObject("groupState");
            JSONObject feed = new JSONObject();
            feed.put("feedId", state.getLongValue("id"));
            feed.put("feedContent", state.getString("content"));
            feed.put("showTime", state.getLongValue("createDate"));
            feed.put("likeNum", topic.getIntValue("topicLikeNum"));
            feed.put("commentNum", topic.getIntValue("commentCount"));
            feed.put("feedImg", new JSONArray());
            JSONObject card = new JSONObject();
            card.put("frontType", 0);
            card.put("feed", feed);
            feeds.add(card);
        }
        JSONObject result = new JSONObject();
        result.put("authorInfo", author);
        result.put("feedDatas", feeds);
        return result;
    }

    private Object userGroups(ApiCall call) throws ApiError {
        String uid = call.param().getString("userId");
        name(uid);
        List<JSONObject> topics = community.topicsBy(uid);
        JSONArray infos = new JSONArray();
        for (JSONObject group : community.groupsOf(uid)) {
            int count = 0;
            for (JSONObject topic : topics) {
                if (topic.getJSONObject("groupState").getIntValue("groupId") == group.getIntValue("id")) {
                    count++;
                }
            }
            JSONObject info = new JSONObject();
            info.put("groupId", group.getIntValue("id"));
            info.put("groupName", group.getString("name"));
            info.put("groupLogo", group.getString("logo"));
            info.put("groupStateCount", count);
            info.put("experienceCount", 0);
            infos.add(info);
        }
        JSONObject result = new JSONObject();
        result.put("personGroupInfos", infos);
        result.put("isEnd", true);
        return result;
    }

    private Object searchUsers(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        String keyword = param.getString("keyword") == null ? "" : param.getString("keyword").trim();
        List<String> uids = keyword.isEmpty() ? Collections.<String>emptyList() : accounts.usersNamed(keyword);
        int limit = param.getIntValue("limit") > 0 ? param.getIntValue("limit") : 16;
        int page = Math.max(1, param.getIntValue("page"));
        JSONArray users = new JSONArray();
        for (int i = (page - 1) * limit; i < uids.size() && users.size() < limit; i++) {
            String uid = uids.get(i);
            JSONObject author = new JSONObject();
            author.put("id", uid);
            author.put("name", accounts.nickname(uid));
            author.put("headUrl", accounts.profileOf(uid, "headurl"));
            author.put("totalFeedCount", community.topicsBy(uid).size());
            JSONObject row = new JSONObject();
            row.put("authorInfo", author);
            users.add(row);
        }
        JSONObject result = new JSONObject();
        result.put("viewContainer", users);
        return result;
    }
}
