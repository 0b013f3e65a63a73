package com.jalnelix.expcommunity.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a user's profile page or a chat with the user from the community screens; sourceType
 * tells the profile page where it was opened from.
 */
public final class FeedNavigator {

    private FeedNavigator() {
    }

    public static void openUserPage(Context context, String userId, String sourceType) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        WDBRoute.personalProfile(context, userId, sourceType);
    }

    public static void toUserHome(Context context, String userId, String sourceType) {
        openUserPage(context, userId, sourceType);
    }

    public static void open(Context context, String userId, String sourceType) {
        openUserPage(context, userId, sourceType);
    }

    /** The chat with the user (or shop) of that id. */
    public static void openChat(Context context, String chatId, String sourceType) {
        if (context == null || TextUtils.isEmpty(chatId)) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        extras.put("key_title", chatId);
        extras.put("sid", chatId);
        extras.put("source_type", sourceType);
        WDBRoute.imChatDetail(context, extras, null);
    }
}
