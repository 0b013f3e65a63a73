/*
 * Turns IM module broadcasts into navigation. The intent action is compared with four action
 * strings from IMUtils.ActionUtil, and the matching branch opens a chat, a goods page or web link,
 * a chat detail or dialog, or the chat list. The contact and web-link branches then post
 * "im_finish" on MessageBus, and several branches log click events through WDUT.
 */
package com.fenvolin.qualator.buyer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.navigation.FeedNavigator;

import java.util.HashMap;
import java.util.Map;

public class IMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (IMUtils.ActionUtil.getStartContactInfoAction(AppUtil.getAppContext()).equals(intent.getAction())) {
            IMChatContact chatConversation = (IMChatContact) intent.getSerializableExtra("contact");
            try{
                // Uses the buyer id when it is present, otherwise the sid. A failure here is
                // printed and is still followed by the im_finish post.
                String chatId = TextUtils.isEmpty(chatConversation.mBuyerId) ? chatConversation.mSid : chatConversation.mBuyerId;
                FeedNavigator.openChat(context, chatId, "0");
            }catch (Exception e){
                e.printStackTrace();
            }

            MessageBus.getInstance().post("im_finish");
        } else if (IMUtils.ActionUtil.getStartWebLinkAction(AppUtil.getAppContext()).equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            String productId = intent.getStringExtra("product_id");
            Log.e("productId",""+productId);
            // A non-empty product_id wins over the url and opens the goods detail page; the click
            // event below records the url either way, even when it is null.
            if (!TextUtils.isEmpty(productId)){
                Map<String,String> param = new HashMap<String,String>();
                param.put("product_id",productId);
                WDBRoute.goodsDetail(context,param);
            }else{
                try {
                    HybridRouter.openUrl(context, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Map<String, String> attr = new HashMap<>(1);
            attr.put("url", url);
            WDUT.commitClickEvent("im_click", attr);
            MessageBus.getInstance().post("im_finish");
        } else if (IMUtils.ActionUtil.getStartChatAction(AppUtil.getAppContext()).equals(intent.getAction())) {
            Map<String,String> param = new HashMap<String,String>(2);

            // Missing extras give a user id of 0 and a null title, which are still passed on as
            // "0" and null.
            long toUserID = intent.getLongExtra("key_to_userid", 0);
            String title = intent.getStringExtra("key_title");
            param.put("key_to_userid",String.valueOf(toUserID));
            param.put("key_title",title);

            // Only the mercury case opens the dialog form and logs msg_push_at with the user id.
            boolean fromMercury = intent.getBooleanExtra("key_from_mercury",false);
            if(fromMercury) {
                WDBRoute.imChatDialog(context,param);
                Map<String, String> attrs = new HashMap<>(1);
                attrs.put("uid", String.valueOf(toUserID));
                WDUT.commitClickEvent("msg_push_at", attrs);
            } else{
                WDBRoute.imChatDetail(context,param,null);
            }
        } else if (IMUtils.ActionUtil.getStartChatListAction(AppUtil.getAppContext()).equals(intent.getAction())){
            // msg_push is logged only when key_from_push is false. push_type defaults to 1, which
            // falls through to the chat list, while 5 and 6 open the group message and group
            // manage pages.
            boolean fromPush = intent.getBooleanExtra("key_from_push",false);
            long type = intent.getLongExtra("push_type",1);
            if (!fromPush) {
                Map<String, String> attr = new HashMap<>(1);
                attr.put("type", String.valueOf(type));
                WDUT.commitClickEvent("msg_push", attr);
            }
            if (type == 5){
                Nav.from(context).toUri("weidianbuyer://wdb/group_message");
            }else if (type == 6){
                Nav.from(context).toUri("weidianbuyer://wdb/group_manage");
            }else{
                WDBRoute.imChatList(context);
            }
        }
    }
}
