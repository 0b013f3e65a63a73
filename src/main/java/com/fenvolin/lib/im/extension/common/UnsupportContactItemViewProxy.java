/*
 * Fallback contact row for conversation types this version can't show. It displays the
 * participant's name, or a placeholder when the name is empty, together with an upgrade prompt,
 * and a click only shows that same prompt as a toast.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.util.others.ToastUtil2;

public class UnsupportContactItemViewProxy extends CommonContactItemViewProxy {

    @Override
    public void onItemClick(final Context context, IMConversation conversation) {
        ToastUtil2.showToast(context, "当前版本暂不支持，请升级到最新版本");
    }

    @Override
    public void handleContact(Context context, Object holder, IMConversation conversation) {
        ViewHolder viewHolder = (ViewHolder)holder;
        String name = conversation.mParticipant.getName();
        if (TextUtils.isEmpty(name)) {
            name = "不支持的联系人类型";
        }
        viewHolder.contactNameTV.setText(name);
        viewHolder.messageTV.setText("当前版本暂不支持，请升级到最新版本");
    }
}
