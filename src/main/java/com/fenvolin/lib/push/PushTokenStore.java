package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The last token each channel received.
 */
class PushTokenStore {
    private static final String KEY_TOKEN = "key_push_token_";

    static void saveToken(Context context, PushConstants.PushType pushType, String token) {
        PushPrefs.putString(context, KEY_TOKEN + pushType.getPushName(), token);
    }

    static String getToken(Context context, PushConstants.PushType pushType) {
        return PushPrefs.getString(context, KEY_TOKEN + pushType.getPushName());
    }

    /**
     * The tokens of the registered channels that have one.
     */
    static List<TokenInfo> getTokens(Context context) {
        List<TokenInfo> tokens = new ArrayList<>();
        for (PushConstants.PushType type : PushHelper.getRegisterChannels(context)) {
            String token = getToken(context, type);
            if (!TextUtils.isEmpty(token)) {
                tokens.add(new TokenInfo(type, token));
            }
        }
        return tokens;
    }
}
