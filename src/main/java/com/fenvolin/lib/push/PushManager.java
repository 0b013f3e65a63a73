package com.fenvolin.lib.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access to the push library's tokens for the debug screen, over {@link KDPushManager}.
 */
public class PushManager {
    private final KDPushManager manager;

    private PushManager(KDPushManager manager) {
        this.manager = manager;
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(KDPushManager.getInstance(context));
    }

    public List<PushToken> getPushTokens() {
        List<PushToken> result = new ArrayList<>();
        List<TokenInfo> tokens = manager.getTokens();
        if (tokens != null) {
            for (TokenInfo info : tokens) {
                result.add(new PushToken(info.type, info.token));
            }
        }
        return result;
    }
}
