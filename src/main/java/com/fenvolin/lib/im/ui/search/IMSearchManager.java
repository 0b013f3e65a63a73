/*
 * Searches local contacts and groups through ImStorage, and chat records through a remote request,
 * turning each hit into a SearchBean that records which field matched the key. Result rows are
 * filled through an ItemViewBean, with the matched text highlighted by effect and findWord.
 * goToChatPage either opens a chat, opens a message-detail page or hands a group to a custom
 * callback. When a single message hit is opened, its bean is kept in static state so the chat page
 * can find it with checkSearchData and make it blink through startEffectMsg and GlintHandler.
 * clearEffect later resets that state, so the bean must be stored before the blink starts.
 */
package com.fenvolin.lib.im.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.search.SearchMsgBean;
import com.fenvolin.lib.im.request.http.bean.search.SearchMsgDetailsBean;
import com.fenvolin.lib.im.ui.costomview.IMChatSpannableTextView;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import melrelor.imdb.ImStorage;

/**
 * All members are static, so the blink handler, its counter and the selected message bean are
 * shared by every caller in the process.
 */
public class IMSearchManager {

    /**
     * Row limit passed to ImStorage for both the contact search and the group search.
     */
    private static final int MAX_SEARCH_SIZE = 500;
    private static final int MAX_SEARCH_SIZE_CONTACT = 2000;
    /**
     * Type codes that report turns into a text label for the click event.
     */
    public static final int SEARCH_TYPE_CONTACT = 0;
    public static final int SEARCH_TYPE_GROUP = 1;
    public static final int SEARCH_TYPE_MSG = 2;

    /**
     * Intent extra keys that goToChatPage puts on the intent for IMSearchMsgDetailsActivity when a
     * chat has more than one matching message.
     */
    public static final String SEARCH_KEY = "search_key";
    public static final String SEARCH_UID = "search_uid";
    public static final String SEARCH_REAL_UID = "search_real_uid";
    public static final String SEARCH_DETAIL_TYPE = "search_detail_type";
    public static final String SEARCH_COUNT = "search_count";
    public static final String SEARCH_TYPE = "search_type";
    public static final String SEARCH_TITLE = "search_title";

    /**
     * Non-null only while a blink sequence is running; startEffectMsg ignores new calls while it
     * is set, and clearEffect sets it back to null.
     */
    private static Handler mGlintHandler;
    /**
     * Message hit chosen in goToChatPage; effectMsg and checkSearchData act only on a message
     * whose id equals its msgId.
     */
    private static SearchBean mSearchBean;


    /**
     * Runs one LIKE query over four contact columns joined with OR, capped at MAX_SEARCH_SIZE
     * rows. Each row becomes a SearchBean with empty strings in place of empty names, memo, shop
     * name or icon. hitType is then chosen in Java in the order memo, nickname, user name, shop
     * name. For key "ab", memo "" and nickname "xAby", the lowered nickname "xaby" contains "ab",
     * so the result is HIT_NICK. If no field contains the lowered key, hitType stays 0, and
     * fillSingle's last branch shows such rows.
     */
    public static List<SearchBean> searchSingle(String key) {
        ImLog.logSearch("search key:" + key);
        // The escaped key is wrapped in % wildcards, and ESCAPE '/' makes each slash-prefixed
        // character from sqliteEscape match literally. For example, key "50%" gives " like
        // '%50/%%' ESCAPE '/' ".
        String condition = " like '%" + sqliteEscape(key) + "%' ESCAPE '/' ";
        long start = System.currentTimeMillis();
        List<IMSearchSingleDBBean> list = ImStorage.searchContacts(" lower(user_udc_name)" + condition
                        + " or lower(memo)" + condition + " or lower(user_shop_name)" + condition
                        + " or lower(user_name)" + condition,
                MAX_SEARCH_SIZE);
        ImLog.logSearch("search key[" + key + "] data set is:" + list.size());
        ImLog.logSearch("contact search time:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        List<SearchBean> resultList = new ArrayList<SearchBean>();
        if (list != null && list.size() > 0) {
            for (IMSearchSingleDBBean bean : list) {
                IMChatContact chatContact = bean.contact;
                SearchBean searchBean = new SearchBean();
                searchBean.uid = chatContact.mId;
                searchBean.realUid = chatContact.mRealUid;
                searchBean.userName = chatContact.mName;
                searchBean.nickName = TextUtils.isEmpty(chatContact.mUdcName) ? "" : chatContact.mUdcName;
                searchBean.memo = TextUtils.isEmpty(chatContact.mMemo) ? "" : chatContact.mMemo;
                searchBean.shopName = TextUtils.isEmpty(chatContact.mShopName) ? "" : chatContact.mShopName;
                searchBean.icon = TextUtils.isEmpty(chatContact.mHeadUrl) ? "" : chatContact.mHeadUrl;
                searchBean.searchKey = key;
                // A source type of 0 is stored as 1; every other value is copied unchanged.
                if(chatContact.mUserSourceType == 0 ){
                    searchBean.userSourceType  = 1;
                }else {
                    searchBean.userSourceType = chatContact.mUserSourceType;
                }

                // Both sides are lowered so the Java check ignores case like the lower() calls in
                // the query. The order of the checks decides which field wins when several contain
                // the key.
                String lowerKey = key.toLowerCase();
                String memo = searchBean.memo.toLowerCase();
                String nickName = searchBean.nickName.toLowerCase();
                String shopName = searchBean.shopName.toLowerCase();
                String userName = searchBean.userName.toLowerCase();
                if(memo.contains(lowerKey)){
                    searchBean.hitType = SearchBean.HIT_MEMO;
                }else if(nickName.contains(lowerKey)){
                    searchBean.hitType = SearchBean.HIT_NICK;
                }else if(userName.contains(lowerKey)){
                    searchBean.hitType = SearchBean.HIT_USER_NAME;
                }else if(shopName.contains(lowerKey)){
                    searchBean.hitType = SearchBean.HIT_SHOP;
                }

                resultList.add(searchBean);
            }
        }

        ImLog.logSearch("contact msg List search time:" + (System.currentTimeMillis() - start));
        return resultList;
    }

    /**
     * The escaped key and row limit go to ImStorage.searchGroups. Rows with group type 7 are
     * dropped. Each kept row records whether the group name or a member memo or name matched. The
     * list is then sorted by the conversation's last message time, newest first.
     */
    public static List<SearchBean> searchGroup(String key) {
        ImLog.logSearch("search group key:" + key);
        String escapedKey = sqliteEscape(key);
        long start = System.currentTimeMillis();
        List<IMSearchGroupDBBean> list = ImStorage.searchGroups(escapedKey, MAX_SEARCH_SIZE);
        ImLog.logSearch("search key[" + key + "] data set is:" + list.size());
        ImLog.logSearch("contact search time:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        List<SearchBean> resultList = new ArrayList<SearchBean>();
        if (list != null && list.size() > 0) {
            for (IMSearchGroupDBBean bean : list) {
                if (bean.groupType == 7) {
                    continue;
                }
                SearchBean searchBean = new SearchBean();
                searchBean.uid = bean.gid;
                searchBean.isGroupChat = true;
                searchBean.groupType = bean.groupType;
                // Computed before the member count is copied, because purple groups never keep a
                // count.
                searchBean.isPurpleGroup = isPurpleGroup(bean.groupType, bean.groupExtension);
                searchBean.groupName = TextUtils.isEmpty(bean.groupName) ? "" : bean.groupName;
                searchBean.icon = TextUtils.isEmpty(bean.headUrl) ? "" : bean.headUrl;
                searchBean.searchKey = key;

                String _key = key.toLowerCase();
                String groupName = TextUtils.isEmpty(searchBean.groupName) ? "" : searchBean.groupName.toLowerCase();
                String memo = TextUtils.isEmpty(bean.groupMemberMemo) ? "" : bean.groupMemberMemo.toLowerCase();
                String groupMemberName = TextUtils.isEmpty(bean.groupMemberName) ? "" : bean.groupMemberName.toLowerCase();

                // Group name is checked first. For a member hit, the memo is shown alone if it
                // contains the key. If only the member name matches, the text is "memo(name)" when
                // a memo exists, otherwise the name alone. For example, memo "bob", name "robert"
                // and key "rob" give "bob(robert)". The text is lowercase because it is built from
                // the lowered strings.
                if(!TextUtils.isEmpty(groupName) && groupName.contains(_key)){
                    searchBean.hitType = SearchBean.HIT_GROUP_NAME;
                }else if(!TextUtils.isEmpty(memo) && memo.contains(_key)){
                    searchBean.hitType = SearchBean.HIT_GROUP_MEMBER;
                    searchBean.groupMember = memo;
                }else if(!TextUtils.isEmpty(groupMemberName) && groupMemberName.contains(_key)){
                    searchBean.hitType = SearchBean.HIT_GROUP_MEMBER;
                    if(TextUtils.isEmpty(memo)){
                        searchBean.groupMember = groupMemberName;
                    }else {
                        searchBean.groupMember = memo + "(" + groupMemberName + ")";
                    }
                }
                // Only a positive count on a non-purple group is kept; fillGroup appends the count
                // only when it is above 0, so purple groups show the bare name.
                if(bean.groupMemberCount > 0 && !searchBean.isPurpleGroup) {
                    searchBean.groupMemberCount = bean.groupMemberCount;
                }

                // The last message time comes from the conversation manager and serves only as the
                // sort key below.
                searchBean.lastMsgTime = IMConversationManager.getConversation(searchBean.uid,1).getLastMsgTime();
                resultList.add(searchBean);
            }
        }
        // Newest first. For example, lhs 200 and rhs 100 returns -1, so lhs comes first.
        // Collections.sort is stable, so equal times keep their query order.
        Collections.sort(resultList, new Comparator<SearchBean>() {

            @Override
            public int compare(SearchBean lhs, SearchBean rhs) {
                if(rhs.lastMsgTime < lhs.lastMsgTime){
                    return -1;
                }
                if(rhs.lastMsgTime > lhs.lastMsgTime){
                    return 1;
                }
                return 0;
            }
        });
        ImLog.logSearch("contact msg List search time:" + (System.currentTimeMillis() - start));
        return resultList;
    }

    /**
     * Returns true only when the group type is 13 and the extension JSON has groupType 8. An empty
     * extension, malformed JSON or a missing field (defaulting to 0) gives false.
     */
    private static boolean isPurpleGroup(int iGroupType,String strExtension){
        if(iGroupType != 13) {
            return false;
        }

        if(TextUtils.isEmpty(strExtension)) {
            return false;
        }

        boolean isPurple = false;
        try {
            JSONObject object = new JSONObject(strExtension);
            int groupType = object.optInt("groupType", 0);
            if (groupType == 8) {
                isPurple = true;
            }
        } catch (Exception e) {
            isPurple = false;
        }
        return isPurple;
    }

    /**
     * Slashes are doubled first so that the slash escapes added by the later replacements are not
     * escaped again. Single quotes are doubled, not slash-escaped, so they stay inside the SQL
     * string literal. For example, "a_b'c" becomes "a/_b''c". A null keyword throws
     * NullPointerException at the first replace.
     */
    public static String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    /**
     * 搜索聊天记录
     */
    public static void searchMessage(int searchType,int page,final String key,final NetworkCallbackFactory.AbsRespDefaultCallback callback){
        // When the switch is 0, the method returns without sending a request and without calling
        // the callback, so callers receive neither success nor error.
        if(IMClientConfManager.EnterConfig.openSearchMsg == 0){
            return ;
        }
        // Converts the server beans to SearchBean with parseSearchMsg before forwarding them. A
        // null callback is allowed and simply receives nothing.
        IRespCallback respCallback = new IRespCallback<List<SearchMsgBean>>() {
            @Override
            public void onSuccess(List<SearchMsgBean> data) {
                List<SearchBean> result = parseSearchMsg(key,data);
                ImLog.debug("-lz- 搜索聊天记录成功 " + result.size());
                if(callback != null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.debug("-lz- 搜索聊天记录失败 " + errCode + errMsg);
                if(callback != null){
                    callback.onError(errCode,errMsg);
                }
            }

            @Override
            public void onProgress(int pregress) {

            }
        };
        // The request carries the app's source-type value, the search type, the page number and
        // the raw key.
        RequestManager.sendThorRequest(HttpRequestFactory.searchMessage(
                IMUtils.getSourceTypeValue(IMHelper.getInstance().getAppContext()),searchType,page,key),respCallback);
    }

    /**
     * Uses the same switch as searchMessage. Only key, detail type and searchId go into the
     * request; realUid is kept only so parseSearchMsgDetails can copy it into every result.
     */
    public static void searchMessageDetails(final String key,final int searchDetailType,final long searchId,final long realUid,final NetworkCallbackFactory.AbsRespDefaultCallback callback){
        if(IMClientConfManager.EnterConfig.openSearchMsg == 0){
            return ;
        }
        IRespCallback respCallback = new IRespCallback<List<SearchMsgDetailsBean>>() {
            @Override
            public void onSuccess(List<SearchMsgDetailsBean> data) {
                List<SearchBean> result = parseSearchMsgDetails(key,searchDetailType,searchId,realUid,data);
                ImLog.debug("-lz- 搜索聊天记录详情成功 " + result.size());
                if(callback != null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ImLog.debug("-lz- 搜索聊天记录详情失败 " + errCode + errMsg);
                if(callback != null){
                    callback.onError(errCode,errMsg);
                }
            }

            @Override
            public void onProgress(int pregress) {

            }
        };
        RequestManager.sendThorRequest(HttpRequestFactory.searchMessageDetail(
                IMUtils.getSourceTypeValue(IMHelper.getInstance().getAppContext()),key,searchDetailType,searchId),respCallback);
    }


    /**
     * Each server entry becomes a HIT_MSG bean. The nickname is stored as both userName and
     * groupName so fillMsg can use either. searchType 0 marks a group chat, and the same value
     * goes into userSourceType, which goToChatPage sends as SEARCH_DETAIL_TYPE.
     */
    private static List<SearchBean> parseSearchMsg(String key,List<SearchMsgBean> origin){
        List<SearchBean> data = new ArrayList<SearchBean>();
        for (int i = 0; i < origin.size(); i++) {
            SearchMsgBean searchMsgBean = origin.get(i);
            SearchBean searchBean = new SearchBean();
            searchBean.hitType = SearchBean.HIT_MSG;
            searchBean.searchKey = key;
            searchBean.userName = searchMsgBean.nickName;
            searchBean.uid = searchMsgBean.searchIdLong;
            searchBean.realUid = searchMsgBean.realUid;
            searchBean.memo = searchMsgBean.note;
            searchBean.icon = searchMsgBean.headUrl;
            searchBean.isGroupChat = searchMsgBean.searchType == 0 ? true : false;
            searchBean.groupName = searchMsgBean.nickName;
            searchBean.msgCount = searchMsgBean.searchCount;
            // With exactly one hit, the first detail's text and id are copied so the row can
            // highlight that text and jump straight to the message. Otherwise msgData becomes a
            // count label such as "3条相关消息记录" and msgId stays 0.
            if(searchMsgBean.searchCount == 1){
                searchBean.msgData = searchMsgBean.msgDetailList.get(0).msgData;
                searchBean.msgId = searchMsgBean.msgDetailList.get(0).msgId;
            }else {
                searchBean.msgData = searchMsgBean.searchCount + "条相关消息记录";
            }

            searchBean.userSourceType = searchMsgBean.searchType;
            data.add(searchBean);
        }
        return data;
    }

    /**
     * Every bean takes uid and realUid from the arguments rather than the server entry, so all
     * rows point to the same conversation. Sender nickname, note and avatar fill nickName, memo
     * and icon, and msgTime goes into lastMsgTime. msgCount stays 0, so fillMsg shows msgData
     * without highlighting. goToChatPage treats these beans as single hits and opens the chat at
     * their msgId.
     */
    private static List<SearchBean> parseSearchMsgDetails(String key,int searchDetailType,long searchId,long realUid,List<SearchMsgDetailsBean> origin){
        List<SearchBean> data = new ArrayList<SearchBean>();
        for (int i = 0; i < origin.size(); i++) {
            SearchMsgDetailsBean searchMsgDetailsBean = origin.get(i);
            SearchBean searchBean = new SearchBean();
            searchBean.hitType = SearchBean.HIT_MSG;
            searchBean.searchKey = key;

            searchBean.isGroupChat = searchDetailType == 0 ? true : false;
            // uid 根据参数来
            searchBean.uid = searchId;
            searchBean.realUid = realUid;

            searchBean.nickName = searchMsgDetailsBean.sendNickName;
            searchBean.memo = searchMsgDetailsBean.sendNote;
            searchBean.icon = searchMsgDetailsBean.sendHeadUrl;
            searchBean.msgId = searchMsgDetailsBean.msgId;
            searchBean.msgData = searchMsgDetailsBean.msgData;
            searchBean.userSourceType = searchDetailType;
            searchBean.lastMsgTime = searchMsgDetailsBean.msgTime;
            data.add(searchBean);
        }

        return data;
    }

    /**
     * hitType is checked before isGroupChat, so message hits from group chats go to fillMsg, not
     * fillGroup.
     */
    public static void fillDataWithItemView(ItemViewBean holder, SearchBean data, Context context){
        if(data.hitType == SearchBean.HIT_MSG){
            fillMsg(holder,data,context);
        } else if (data.isGroupChat) {
            fillGroup(holder,data,context);
        } else {
            fillSingle(holder,data,context);
        }
    }

    /**
     * Layout two is one large line; layout one is a large name above a small line with a prefix
     * label. Memo and user-name hits highlight that field in the large line. A nickname hit with a
     * memo shows the memo plainly and the highlighted nickname after "昵称:"; without a memo, it
     * highlights the nickname in the large line. Any other hitType, including shop and 0, shows
     * memo, then nickname, then user name as the large name, and the highlighted shop name after
     * "店铺:".
     */
    private static void fillSingle(ItemViewBean holder, SearchBean data, Context context){
        if(data.hitType == SearchBean.HIT_MEMO){
            holder.lyContactInfoTwo.setVisibility(View.VISIBLE);
            holder.lyContactInfoOne.setVisibility(View.INVISIBLE);
            effect(context, data.memo, data.searchKey, holder.tvBigNameTwo);
        }else if(data.hitType == SearchBean.HIT_USER_NAME){
            holder.lyContactInfoTwo.setVisibility(View.VISIBLE);
            holder.lyContactInfoOne.setVisibility(View.INVISIBLE);
            effect(context, data.userName, data.searchKey, holder.tvBigNameTwo);
        }else if(data.hitType == SearchBean.HIT_NICK) {
            if ( !TextUtils.isEmpty(data.memo)) {
                holder.lyContactInfoTwo.setVisibility(View.INVISIBLE);
                holder.lyContactInfoOne.setVisibility(View.VISIBLE);
                holder.tvBigName.setText(data.memo);
                holder.tvPreName.setText("昵称:");
                effect(context, data.nickName, data.searchKey, holder.tvSmallName);
            } else  {
                holder.lyContactInfoTwo.setVisibility(View.VISIBLE);
                holder.lyContactInfoOne.setVisibility(View.INVISIBLE);
                effect(context, data.nickName, data.searchKey, holder.tvBigNameTwo);
            }
        }else{
            holder.lyContactInfoTwo.setVisibility(View.INVISIBLE);
            holder.lyContactInfoOne.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.memo)) {
                holder.tvBigName.setText(data.memo);
            } else if (!TextUtils.isEmpty(data.nickName)) {
                holder.tvBigName.setText(data.nickName);
            } else {
                holder.tvBigName.setText(data.userName);
            }
            holder.tvPreName.setText("店铺:");
            effect(context, data.shopName, data.searchKey, holder.tvSmallName);
        }

        // The container is measured with UNSPECIFIED specs to get its natural width, which is
        // requested as both width and height, giving a square image. When there is no icon URL,
        // the placeholder resource id is formatted into a scheme URL so the loader still shows the
        // default icon.
        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.rlyContainer.measure(width, height);
        width = holder.rlyContainer.getMeasuredWidth();
        builder.setWidth(width).setHeight(width).setCacheOnDisk(true);
        int placeHolder = R.drawable.lib_im_default_contact_icon;
        if (!TextUtils.isEmpty(data.icon)) {
            builder.setPlaceholderRes(placeHolder).setUrl(data.icon);
        } else {
            builder.setPlaceholderRes(placeHolder).setUrl(
                    IMLoadImageUtil.getScheme().formatScheme(String.valueOf(placeHolder), 6));
        }
        IMLoadImageUtil.getImageLoader().display(holder.imgIcon, builder.build(), null);

    }

    /**
     * The shown name gets the member count in parentheses when it is positive, for example
     * "Team(12)". Group-name hits highlight it in the large line. Member hits show it plainly,
     * followed by the highlighted member text after "包含:". For hitType 0, or a member hit with no
     * member text, no text or layout visibility is changed; only the icon is loaded.
     */
    public static void fillGroup(ItemViewBean holder, SearchBean data, Context context){
        String showName = data.groupName;
        if(data.groupMemberCount > 0) {
            showName = data.groupName + "(" + data.groupMemberCount + ")";
        }
        if(data.hitType == SearchBean.HIT_GROUP_NAME){
            holder.lyContactInfoTwo.setVisibility(View.VISIBLE);
            holder.lyContactInfoOne.setVisibility(View.INVISIBLE);
            effect(context, showName, data.searchKey, holder.tvBigNameTwo);
        }else if (data.hitType == SearchBean.HIT_GROUP_MEMBER && !TextUtils.isEmpty(data.groupMember)){
            holder.lyContactInfoTwo.setVisibility(View.INVISIBLE);
            holder.lyContactInfoOne.setVisibility(View.VISIBLE);
            holder.tvBigName.setText(showName);
            holder.tvPreName.setText("包含:");
            effect(context, data.groupMember, data.searchKey, holder.tvSmallName);
        }

        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.rlyContainer.measure(width, height);
        width = holder.rlyContainer.getMeasuredWidth();
        builder.setWidth(width).setHeight(width).setCacheOnDisk(true);
        int placeHolder = R.drawable.lib_im_default_contact_icon;
        if (!TextUtils.isEmpty(data.icon)) {
            builder.setPlaceholderRes(placeHolder).setUrl(data.icon);
        } else {
            builder.setPlaceholderRes(placeHolder).setUrl(
                    IMLoadImageUtil.getScheme().formatScheme(String.valueOf(placeHolder), 6));
        }
        IMLoadImageUtil.getImageLoader().display(holder.imgIcon, builder.build(), null);
    }

    /**
     * Layout two is set to GONE here, unlike the INVISIBLE used by the contact and group fillers,
     * so it takes no space. Single-hit rows highlight the message text; count rows show the count
     * label plainly.
     */
    public static void fillMsg(ItemViewBean holder, SearchBean data, Context context){
        holder.lyContactInfoTwo.setVisibility(View.GONE);
        holder.lyContactInfoOne.setVisibility(View.VISIBLE);
        if(data.isGroupChat){
            holder.tvBigName.setText(data.groupName);
        }else{
            holder.tvBigName.setText(data.userName);
        }
        if(data.msgCount == 1){
            effect(context,data.msgData,data.searchKey,holder.tvSmallName);
        }else {
            holder.tvSmallName.setText(data.msgData);
        }

        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.rlyContainer.measure(width, height);
        width = holder.rlyContainer.getMeasuredWidth();
        builder.setWidth(width).setHeight(width).setCacheOnDisk(true);
        int placeHolder = R.drawable.lib_im_default_contact_icon;
        if (!TextUtils.isEmpty(data.icon)) {
            builder.setPlaceholderRes(placeHolder).setUrl(data.icon);
        } else {
            builder.setPlaceholderRes(placeHolder).setUrl(
                    IMLoadImageUtil.getScheme().formatScheme(String.valueOf(placeHolder), 6));
        }
        IMLoadImageUtil.getImageLoader().display(holder.imgIcon, builder.build(), null);
    }



    /**
     * Half-open range [start, end) taken from Matcher, used directly as setSpan bounds.
     */
    public static class KSpan {
        public int start;
        public int end;

    }

    /**
     * Newlines become spaces so the text stays on one line. If the whole key is found and its
     * first match starts after index 10, the text is cut to begin 10 characters before it, with
     * "..." prepended. For example, a match at 25 gives "..." + substring(15), so the match moves
     * to 13; the matches are therefore searched again in the cut text. If the whole key is not
     * found, a fallback highlights the key's characters one at a time.
     */
    public static void effect(Context context, String str, String key, TextView textView) {
        Pattern p = Pattern.compile("\r|\n");
        Matcher m = p.matcher(str);
        str = m.replaceAll(" "); //从字符串中去掉回车,换行
        List<KSpan> list = null;
        list = findWord(str, key);
        SpannableString ss = null;
        if (list.isEmpty()) {
            ss = new SpannableString(str);
            // 整个关键字没有命中时, 逐个字符高亮, 以第一个命中字符的位置截取展示文本
            String shown = "";
            // Characters are tried in key order. The first character found decides the cut, and
            // later characters are highlighted only within that same shown text, so occurrences
            // before the cut are not highlighted.
            for (int i = 0; i < key.length(); i++) {
                String newStr = key.substring(i, i + 1);
                List<KSpan> ilist = findWord(str, newStr);
                // Characters after the first one that is missing are never highlighted. For key
                // "xyz" in "a y x", x and y are highlighted and z stops the loop. If the first
                // character is missing, ss stays the full text with no spans. A space character
                // always counts as missing, because findWord returns nothing for a blank match.
                if (ilist.size() == 0) {
                    break;
                } else {
                    if (TextUtils.isEmpty(shown)) {
                        if (ilist.get(0).start > 10) {
                            shown = "..." + str.substring(ilist.get(0).start - 10);
                        } else {
                            shown = str;
                        }
                        ss = new SpannableString(shown);
                        // Offsets are recomputed on shown, because the cut and the "..." prefix
                        // shift every position.
                        List<KSpan> spanList = findWord(shown, newStr);
                        for (KSpan span : spanList) {
                            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.im_search_foreground_span)), span.start, span.end,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        List<KSpan> spanList = findWord(shown, newStr);
                        for (KSpan span : spanList) {
                            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.im_search_foreground_span)), span.start, span.end,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } else {
            //展示处理过的结果
            KSpan first = list.get(0);
            if (first.start > 10) {
                str = "..." + str.substring(first.start - 10);
            }
            // Searched again because the cut and the "..." prefix moved every offset found in the
            // original text.
            list = findWord(str, key);
            ss = new SpannableString(str);
            for (KSpan span : list) {
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.im_search_foreground_span)), span.start, span.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            }
        }

        textView.setText(ss);
    }


    /**
     * Starts a blink only when none is running; a call during a blink is ignored, even for another
     * message. The no-argument Handler constructor binds to the calling thread's Looper, so this
     * must be called on a thread that has one, such as the main thread. The first step runs as
     * soon as that Looper handles it.
     */
    public static void startEffectMsg(final Context context, final IMMessage message, final IMChatSpannableTextView textView) {
        if(mGlintHandler == null){
            mGlintHandler = new GlintHandler(context,message,textView);
            mGlintHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Countdown shared by all blinks; clearEffect resets it to 3. mGlintTime is the delay in
     * milliseconds.
     */
    private static int mGlintCount = 3;
    private static int mGlintTime = 600;

    /**
     * Starting from 3, the view shows plain text, then the highlight after 300 ms, plain text
     * after 600 ms, the highlight after 300 ms, and plain text after 600 ms, when clearEffect
     * runs. Because Java's remainder of -1 % 2 is -1, not 0, the final step at -1 shows plain text
     * and then clears.
     */
    static class GlintHandler extends Handler{

        Context mContext;
        IMMessage mMessage;
        IMChatSpannableTextView mTextView;

        public GlintHandler(Context mContext, IMMessage mMessage, IMChatSpannableTextView mTextView) {
            this.mContext = mContext;
            this.mMessage = mMessage;
            this.mTextView = mTextView;
        }

        @Override
        public void handleMessage(Message msg) {
            if(mGlintCount%2 == 0){
                ImLog.debug("-lz- GlintHandler 高亮");
                effectMsg(mContext,mMessage,mTextView);
            }else {
                ImLog.debug("-lz- GlintHandler 正常");
                mTextView.setText(mMessage.getMsgBodyData());
            }
            if(mGlintCount >= 0){
                mGlintCount--;
                if(mGlintCount%2 == 0){
                    // An even count after the decrement means the next step highlights, so plain
                    // text is shown for half the time and each highlight lasts the full time.
                    mGlintHandler.sendEmptyMessageDelayed(1,mGlintTime/2);
                }else {
                    mGlintHandler.sendEmptyMessageDelayed(1,mGlintTime);
                }
            }else {
                ImLog.debug("-lz- GlintHandler 清除");
                clearEffect(mMessage,mTextView);
            }
        }
    }

    /**
     * Acts only when the stored bean's msgId equals the message's server id. It highlights the
     * view's current text with background spans: every match of the whole key, or, if there is
     * none, every match of each key character on its own. Unlike effect, the character loop does
     * not stop at a missing character and does not cut the text.
     */
    public static void effectMsg(Context context, IMMessage message, IMChatSpannableTextView textView) {
        if(mSearchBean != null && mSearchBean.msgId == message.mServerMsgID){
            // 进行高亮
            CharSequence text = textView.getText();
            SpannableString ss = new SpannableString(text);
            List<KSpan> list = findWord(text.toString(),mSearchBean.searchKey);
            if (list.isEmpty()) {
                for(int i = 0;i < mSearchBean.searchKey.length();i++){
                    String searchKey = mSearchBean.searchKey.substring(i,i+1);
                    List<KSpan> spanList = findWord(text.toString(),searchKey);
                    for (KSpan span : spanList) {
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.im_search_background_span)), span.start, span.end,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                //展示处理过的结果
                ss = new SpannableString(text);
                for (KSpan span : list) {
                    ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.im_search_background_span)), span.start, span.end,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(ss);
        }
    }

    /**
     * The handler reference and counter are reset at once, so a new blink can start. Restoring the
     * text and clearing the stored bean happen mGlintTime later on the UI thread, so
     * checkSearchData still returns the bean during that delay.
     */
    private static void clearEffect(final IMMessage message, final IMChatSpannableTextView textView) {
        mGlintHandler = null;
        mGlintCount = 3;
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                mSearchBean = null;
                textView.setText(message.getMsgBodyData());
            }
        },mGlintTime);

    }



    /**
     * Pattern.LITERAL makes regex metacharacters in the key match as plain text. CASE_INSENSITIVE
     * without UNICODE_CASE folds only ASCII letters. Matches are non-overlapping and in order; for
     * example, findWord("Hello hello", "HE") gives [0,2) and [6,8). An empty text, a null match,
     * or a match that is empty after trimming gives an empty list.
     */
    public static List<KSpan> findWord(String str, String match) {
        List<KSpan> list = new ArrayList<KSpan>();
        if (TextUtils.isEmpty(str) || match == null || TextUtils.isEmpty(match.trim())) {
            return list;
        }
        Pattern p = Pattern.compile(match, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
        Matcher m = p.matcher(str);
        while (m.find()) {
            KSpan span = new KSpan();
            span.start = m.start();
            span.end = m.end();
            list.add(span);
        }
        return list;
    }


    /**
     * A message hit with more than one matching message opens the detail page. Any other message
     * hit is stored in mSearchBean and opens the chat at its msgId. A contact opens chat type 0. A
     * group opens chat type 1, unless its type is 13, a custom callback is registered and the
     * cached contact is an IMChatGroupInfo; then the callback receives the group and returns
     * without opening a chat.
     */
    public static void goToChatPage(Activity activity,SearchBean searchBean){
        if(searchBean.hitType == SearchBean.HIT_MSG){
            if(searchBean.msgCount > 1){
                // 跳转到 多条聊天记录的地方去
                Intent intent = new Intent(activity,IMSearchMsgDetailsActivity.class);
                intent.putExtra(IMSearchManager.SEARCH_KEY,searchBean.searchKey);
                intent.putExtra(IMSearchManager.SEARCH_UID,searchBean.uid);
                intent.putExtra(IMSearchManager.SEARCH_REAL_UID,searchBean.realUid);
                intent.putExtra(IMSearchManager.SEARCH_DETAIL_TYPE,searchBean.userSourceType);
                intent.putExtra(IMSearchManager.SEARCH_COUNT,searchBean.msgCount);
                // The title shown on the detail page follows the chat kind: the group name for
                // group chats, otherwise the user name.
                String title = searchBean.isGroupChat ? searchBean.groupName : searchBean.userName;
                intent.putExtra(IMSearchManager.SEARCH_TITLE,title);
                AppUtils2.startActivitySafely(activity, intent);
            }else {
                // 搜索一个的聊天
                mSearchBean = searchBean;
                Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(activity));
                intent.putExtra("key_to_userid", searchBean.uid);
                intent.putExtra("key_to_real_uid", searchBean.realUid);
                intent.putExtra("key_search_msg_id", searchBean.msgId);
                intent.putExtra("key_chat_type", searchBean.isGroupChat ? 1 : 0);
                intent.putExtra("key_user_source_type",searchBean.userSourceType );
                intent.putExtra("key_item_click_type",2 );
                AppUtils2.startActivitySafely(activity, intent);
            }
        }else {
            if(!searchBean.isGroupChat) {
                Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(activity));
                intent.putExtra("key_to_userid", searchBean.uid);
                intent.putExtra("key_to_real_uid", searchBean.realUid);
                intent.putExtra("key_chat_type", 0);
                intent.putExtra("key_title", searchBean.userName);
                intent.putExtra("key_user_source_type",searchBean.userSourceType );
                intent.putExtra("key_item_click_type",2 );
                AppUtils2.startActivitySafely(activity, intent);
            }else {
                // The ids are read from the group's extension JSON. They stay 0 when the extension
                // is empty, a field is missing, or parsing fails; the failure is only printed.
                if (searchBean.groupType == 13 && IMChatConfig.mOnCustomIntentCallback != null) {
                    IMContact contactManager = IMContactManager.getContact(searchBean.uid, 1);
                    if(contactManager instanceof IMChatGroupInfo){
                        IMChatGroupInfo groupInfo = (IMChatGroupInfo)contactManager;
                        long spaceId = 0;
                        long classId = 0;
                        if(!TextUtils.isEmpty(groupInfo.mGroupExtension)){
                            try {
                                JSONObject object = new JSONObject(groupInfo.mGroupExtension);
                                spaceId = object.optLong("spaceId",0);
                                classId = object.optLong("groupId",0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        IMChatConfig.mOnCustomIntentCallback.newSpaceGroupClickIntent(classId,groupInfo,spaceId);
                        return ;
                    }
                }
                // The group intent carries no real uid and no source type, unlike the contact
                // intent.
                Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(activity));
                intent.putExtra("key_to_userid", searchBean.uid);
                intent.putExtra("key_chat_type", 1);
                intent.putExtra("key_title", searchBean.groupName);
                intent.putExtra("key_item_click_type",2 );
                AppUtils2.startActivitySafely(activity, intent);
            }
        }

    }

    /**
     * Labels the click by search type; an unknown type sends an empty parameter map.
     */
    public static void report(int type, String oid){
        Map<String,String> parh = new HashMap<String, String>();
        if(type == SEARCH_TYPE_MSG){
            parh.put("im_type","聊天记录");
        }else if(type == SEARCH_TYPE_CONTACT){
            parh.put("im_type","联系人");
        }else if(type == SEARCH_TYPE_GROUP){
            parh.put("im_type","群聊");
        }
        IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(),oid,parh);
    }


    /**
     * One search result, shared by contact, group and message hits; each search fills only the
     * fields it uses.
     */
    public static class SearchBean {

        public static final int HIT_MEMO = 1;
        public static final int HIT_NICK = 2;
        public static final int HIT_SHOP = 3;
        public static final int HIT_USER_NAME = 4;
        public static final int HIT_GROUP_NAME = 5;
        public static final int HIT_GROUP_MEMBER = 6;
        public static final int HIT_MSG = 7;

        public long uid;
        public long realUid;
        public String userName;
        public String nickName;
        public String memo;
        public String shopName;
        public String icon;
        public boolean isGroupChat;
        public String groupName;
        public String searchKey;
        public String groupMember;
        public int groupType;
        public boolean isPurpleGroup;
        public int groupMemberCount;
        /**
         * 0 means no field was identified as the match; fillSingle and fillGroup treat it
         * differently.
         */
        public int hitType = 0;
        /**
         * For contacts, the contact's source type with 0 stored as 1; for message hits, the
         * server's search or detail type.
         */
        public int userSourceType;
        /**
         * For groups, the sort key from the conversation; for detail hits, the message time.
         */
        public long lastMsgTime;

        // 聊天记录
        public long msgId;
        /**
         * Either the matched message text or, for a count above 1, the count label.
         */
        public String msgData;
        public int msgCount;
    }

    /**
     * Caches a result row's views so the fillers can update them without looking them up again.
     */
    static class ItemViewBean {
        ImageView imgIcon;
        TextView tvBigName;
        TextView tvSmallName;
        TextView tvBigNameTwo;
        RelativeLayout rlyContainer;
        LinearLayout lyContactInfoOne;
        LinearLayout lyContactInfoTwo;
        LinearLayout lySmallContainer;
        TextView tvPreName;

        /**
         * The icon view comes from the image loader, or is a plain ImageView if the loader returns
         * null, and is added to fill the container. Each call adds another view, so this should
         * run once per inflated row.
         */
        public static ItemViewBean create(Context context, View view) {
            ItemViewBean holder = new ItemViewBean();
            holder.tvBigName = (TextView) view.findViewById(R.id.im_id_search_contact_item_big);
            holder.tvSmallName = (TextView) view.findViewById(R.id.im_id_search_contact_item_small);
            holder.rlyContainer = (RelativeLayout) view.findViewById(R.id.im_id_search_contact_item_img_container);
            holder.lyContactInfoOne = (LinearLayout) view.findViewById(R.id.im_id_search_contact_info_one);
            holder.lyContactInfoTwo = (LinearLayout) view.findViewById(R.id.im_id_search_contact_info_two);
            holder.tvBigNameTwo = (TextView) view.findViewById(R.id.im_id_search_contact_item_big_two);
            holder.imgIcon = IMLoadImageUtil.getImageLoader().createImageView(context);
            if (holder.imgIcon == null) {
                holder.imgIcon = new ImageView(context);
            }
            holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            holder.lySmallContainer = (LinearLayout) view.findViewById(R.id.im_id_search_contact_item_small_group);
            holder.tvPreName = (TextView) view.findViewById(R.id.im_id_search_contact_prename);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            holder.rlyContainer.addView(holder.imgIcon, params);
            return holder;
        }
    }

    /**
     * Returns the stored bean only for the matching message id, so the chat page can learn the
     * search key for that message; any other id gives null.
     */
    public static SearchBean checkSearchData(long msgid){
        if(mSearchBean != null && mSearchBean.msgId == msgid){
            return mSearchBean;
        }
        return null;
    }

    public static void clearSearchData(){
    }
}
