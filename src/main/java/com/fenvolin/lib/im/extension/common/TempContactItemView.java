/*
 * Contact-list row for the temporary-contacts entry. A click reports a click event and then opens
 * IMTempContactActivity with the participant's id, chat type and name as intent extras. Rows of
 * this kind are never treated as do-not-disturb.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.IMTempContactActivity;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.others.AppUtils2;

public class TempContactItemView extends AbsSpecialBaseContactItemView {

    @Override
    public View CreateView(Context context, ViewGroup viewGroup) {
        return LayoutInflater
                .from(context)
                .inflate(R.layout.lib_im_contact_item_nofriend, null);
    }

    @Override
    public void onItemClick(Context context, IMConversation conversation) {
        // A null conversation is ignored before anything is reported.
        if (conversation == null) {
            return;
        }

        // The click is reported with the manager's current click event id before navigation
        // starts.
        String spm = IMReportManager.getInstance().getClickEventID();
        IMReportManager.getInstance().simpleReportWithoutPage(
                spm, "au2a3g.c2evz9qt.vipw91wcdi.0");

        int chatType = conversation.mChatType;

        Bundle bundle = new Bundle();
        bundle.putInt("key_item_click_type", 1);
        bundle.putString("temp_page_title", conversation.mParticipant.getName());

        Intent intent = getIntentStartChatAction(context,
                conversation.mParticipant.mId,
                chatType,
                bundle);
        // The participant id, chat type and name are written as extras; the name is put under both
        // "key_title" and "title", and the click type is always 1.
        intent.putExtra("key_to_userid",conversation.mParticipant.mId);
        intent.putExtra("key_chat_type", conversation.mChatType);
        intent.putExtra("key_title", conversation.mParticipant.getName());
        intent.putExtra("key_item_click_type", 1);
        intent.putExtra("title", conversation.mParticipant.getName());

        AppUtils2.startActivitySafely(context, intent);
    }

    private Intent getIntentStartChatAction(Context context, long customerId,
                                            int chatType, Bundle extras) {
        // Returns a new explicit intent for IMTempContactActivity.
        return new Intent(context, IMTempContactActivity.class);
    }

    @Override
    protected boolean isDisturb(IMConversation conv) {
        return false;
    }
}
