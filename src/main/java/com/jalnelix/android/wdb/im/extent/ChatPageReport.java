/*
 * Extends the default chat page report so that, on page entry, the analytics page properties also
 * carry the shop id, chat id and group flag. After the base report runs, it reads the target id
 * and chat type from the ChatFragment arguments. It then looks up the contact (type 0) or the
 * group (type 1) and passes the result to WDUT.updatePageProperties.
 */
package com.jalnelix.android.wdb.im.extent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.extension.common.CommonDefaultReport;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.ui.ChatFragment;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public class ChatPageReport extends CommonDefaultReport {

    @Override
    public void doReportWithPageTimeEnter(Fragment fragment, Map<String, String> properties) {
        super.doReportWithPageTimeEnter(fragment, properties);
        updateChatPageProperties(fragment);
    }

    private void updateChatPageProperties(Fragment fragment) {
        if (!(fragment instanceof ChatFragment)) {
            return;
        }

        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            return;
        }

        // Missing keys default to id 0 and type 0, which leads to a one-to-one contact lookup.
        long uid = arguments.getLong("key_to_userid", 0);
        int chatType = arguments.getInt("key_chat_type", 0);
        Map<String, String> properties = new HashMap<>(3);
        if (chatType == 0) {
            IMChatContact p2PInfo = (IMChatContact) IMContactManager.getContact(uid, 0);
            if (p2PInfo != null) {
                properties.put("shopId", p2PInfo.mSid);
                // In a one-to-one chat, groupId carries the peer user id.
                properties.put("groupId", String.valueOf(uid));
                properties.put("isGroup", "0");
            }
        } else if (chatType == 1) {
            IMChatGroupInfo groupInfo = (IMChatGroupInfo) IMContactManager.getContact(uid, 1);
            if (groupInfo != null) {
                properties.put("shopId", groupInfo.ownerShopId);
                properties.put("groupId", String.valueOf(uid));
                properties.put("isGroup", "1");
            }
        }
        // Also runs when no contact was found or the type is neither 0 nor 1; the map passed is
        // then empty.
        WDUT.updatePageProperties(properties);
    }
}
