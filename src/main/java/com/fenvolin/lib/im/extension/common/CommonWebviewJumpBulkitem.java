/*
 * Turns a configured URL template into a navigation target for a chat-panel item. The constructor
 * stores up to three environment URLs, and getUrl picks one of them from the stored connect_type
 * preference. onItemClick then fills the template's {$...} placeholders from the chat bundle,
 * opens the result and reports the click. Which placeholders are filled depends on chat_type: 0
 * fills the single-chat fields, 1 fills the group fields, and any other value fills only
 * {$contactImId}. onParseData returns no view data.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonWebviewJumpBulkitem extends IMBulkItem {
    /**
     * Template URLs for the three environments, chosen by getUrl. Each one stays null when extObjs
     * is too short to reach its index.
     */
    private String onlineUrl;
    private String sandboxUrl;
    private String dailyUrl;

    /**
     * Literal tokens that onItemClick replaces with String.replace, so every occurrence of a token
     * is substituted. Tokens that the current chat-type branch does not handle stay in the URL as
     * written.
     */
    private final static String PLACEHALDER_CONTACTID = "{$contactId}";
    private final static String PLACEHALDER_CHATTYPE = "{$chatType}";
    private final static String PLACEHALDER_USERID = "{$userId}";
    private final static String PLACEHALDER_SHOPID = "{$shopId}";
    private final static String PLACEHALDER_REDPACKET_TYPE = "{$redPacketType}";
    private final static String PLACEHALDER_EXTEND = "{$extend}";
    private final static String PLACEHALDER_CONTACT_UID = "{$contactImId}";
    private final static String PLACEHALDER_GROUP_TYPE = "{$groupType}";
    private final static String PLACEHALDER_GROUP_MEMBER_TYPE = "{$memberType}";

    public CommonWebviewJumpBulkitem(int bulkType, String tagName, String bulkTitle, String drawableName, boolean enable, List<String> extObjs) {
        super(bulkType, tagName, bulkTitle, drawableName, enable);
        // Entries map by position: index 0 is online, 1 is sandbox and 2 is daily. Entries past
        // index 2 are ignored, and a null list leaves all three fields null.
        if (extObjs != null) {
            for(int i = 0; i < extObjs.size(); i++) {
                if(i == 0) {
                    onlineUrl = extObjs.get(i);
                } else if(i == 1) {
                    sandboxUrl = extObjs.get(i);
                } else if(i == 2) {
                    dailyUrl = extObjs.get(i);
                }
            }
        }
    }

    @Override
    public void onItemClick(Fragment fragment, View itemView, Bundle bundle) {
        String url = getUrl();
        // A null or empty URL ends the click with only a warning, for example when the selected
        // environment had no entry.
        if(TextUtils.isEmpty(url)) {
            ImLog.warn("jump url is null when click tag " + mTagName);
            return;
        }
        if(bundle == null) {
            ImLog.warn("data bundle is null when click tag " + mTagName);
            return;
        }
        ImLog.debug("jump original url is : " + url);
        int chatType = bundle.getInt("chat_type", 0);
        Map<String,Object> plusParms = new HashMap<>();
        // {$contactImId} and the im_plus_contact_id report field are filled for every chat type,
        // before the branch.
        url = url.replace(PLACEHALDER_CONTACT_UID, "" + bundle.getLong("contact_id"));
        plusParms.put("im_plus_contact_id", bundle.getLong("contact_id"));
        // Example for chat_type 0 with contact_buyerid "42": the template
        // "id={$contactId}&type={$chatType}" becomes "id=42&type=1". The group-only tokens are
        // left untouched.
        if(chatType == 0) {
            url = url.replace(PLACEHALDER_CONTACTID, "" + bundle.getString("contact_buyerid"))
                .replace(PLACEHALDER_CHATTYPE, "1")
                .replace(PLACEHALDER_USERID, "" + bundle.getString("contact_buyerid"))
                .replace(PLACEHALDER_SHOPID, "" + bundle.getString("contact_sid"))
                .replace(PLACEHALDER_REDPACKET_TYPE, "2")
                .replace(PLACEHALDER_EXTEND, "" + bundle.getString("contact_extend"));

            plusParms.put("imtype", "single");
            plusParms.put("im_plus_buyer_id", bundle.getString("contact_buyerid"));
            plusParms.put("im_plus_sid", bundle.getString("contact_sid"));
            plusParms.put("im_plus_extend", bundle.getString("contact_extend"));
        } else if(chatType == 1) {
            url = url.replace(PLACEHALDER_CONTACTID, "" + bundle.getLong("contact_id"))
                .replace(PLACEHALDER_CHATTYPE, "2")
                .replace(PLACEHALDER_GROUP_TYPE, "" + bundle.getInt("chat_group_type") )
                .replace(PLACEHALDER_GROUP_MEMBER_TYPE, ""+ bundle.getInt("chat_group_identity"))
                .replace(PLACEHALDER_REDPACKET_TYPE, "1");

            plusParms.put("imtype", "group");
            plusParms.put("im_plus_group_type", String.valueOf(bundle.getInt("chat_group_type")));
            plusParms.put("im_plus_member_identity", String.valueOf(bundle.getInt("chat_group_identity")));
        }
        IMUtils.processUrlInMsg(fragment.getContext(), url);

        // The report runs after the URL is handed on. It also runs for chat types other than 0 and
        // 1, in which case imtype is absent from the parameters.
        plusParms.put("im_plus_id", mBulkType);
        plusParms.put("im_plus_name", mTagName);
        IMReportManager.getInstance().simpleReportWithChatType(IMReportManager.getInstance().getClickEventID(), "a68b3f.detail.plus_sign.0",
                plusParms, chatType);
    }

    public String getUrl() {
        // connect_type 1 selects sandbox and 2 selects daily. Any other value, including the
        // default 0 when the preference is unset, selects online.
        int connectType = IMUtils.getPreferenceEntry().getInt("connect_type", 0);
        String url;
        switch (connectType) {
            case 1:
                url = sandboxUrl;
                break;
            case 2:
                url = dailyUrl;
                break;
            default:
                url = onlineUrl;
        }
        return url;
    }

    @Override
    public IMBulkViewData onParseData(Intent data) {
        return null;
    }
}
