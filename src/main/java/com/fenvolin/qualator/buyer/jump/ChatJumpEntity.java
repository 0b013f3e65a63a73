/*
 * Builds a chat screen or chat list intent on the app's own URI scheme from the "src" value in the
 * info's extras. With no extras there is no intent.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 消息会话或者消息会话列表
 */
public class ChatJumpEntity extends AbsJumpEntity {

    public static final int SRC_CHAT_VIEW = 1; //会话
    public static final int SRC_CHAT_LIST = 2; //会话列表
    public static final int SRC_DEFAULT = 3; //默认会话列表


    public ChatJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    public Intent createJumpIntent() {
        // No extras means no intent, so jump() launches nothing and only calls onJumpFinished.
        if (mJumpEntityInfo.extras == null) {
            return null;
        }

        int src = SRC_DEFAULT;
        // A missing or non-numeric "src" throws inside parseInt and leaves SRC_DEFAULT, so it
        // opens the chat list.
        try {
            src = Integer.parseInt(mJumpEntityInfo.extras.getString("src"));
        } catch (Exception ignored) {

        }

        switch (src) {
            case SRC_CHAT_VIEW:
                return buildChatViewIntent(mJumpEntityInfo.extras);
            case SRC_CHAT_LIST:
            case SRC_DEFAULT:
                return buildChatListIntent(mJumpEntityInfo.extras);
            // Any other number, such as "5", yields null and no launch.
            default:
                return null;
        }
    }

    /**
     * 转到消息会话界面
     */
    private Intent buildChatViewIntent(Bundle param) {

        // Example: value "u1", sub_type "2", sub_id "a b" gives
        // "...chat_view?key_to_userid=u1&sub_type=2&sub_id=a+b". The value and sub_type are
        // appended as they are; only sub_id is URL-encoded.
        try {
            Intent intent = new Intent();
            StringBuilder builder = new StringBuilder("weidianbuyer://wdb/chat_view?");

            //客服Id
            builder.append("key_to_userid");
            builder.append("=");
            builder.append(mJumpEntityInfo.value);

            //用于标识配件或者商品
            if(mJumpEntityInfo.extras != null){
                if(!TextUtils.isEmpty(mJumpEntityInfo.extras.getString("sub_type"))){
                    builder.append("&");
                    builder.append("sub_type");
                    builder.append("=");
                    builder.append(mJumpEntityInfo.extras.getString("sub_type"));
                }

                //配件或者商品Id
                if(!TextUtils.isEmpty(mJumpEntityInfo.extras.getString("sub_id"))){
                    builder.append("&");
                    builder.append("sub_id");
                    builder.append("=");
                    builder.append(URLEncoder.encode(mJumpEntityInfo.extras.getString("sub_id"),"utf-8"));
                }
            }

            intent.setData(Uri.parse(builder.toString()));
            // The full extras bundle is passed as param, so every extra also travels to Nav
            // alongside the query.
            intent.putExtras(param);
            return intent;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the UTF-8 encoding throws UnsupportedEncodingException.
        return null;
    }

    /**
     * 转到消息列表界面
     */
    private Intent buildChatListIntent(Bundle param) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("weidianbuyer://wdb/chat_list"));
        intent.putExtras(param);
        return intent;
    }
}
