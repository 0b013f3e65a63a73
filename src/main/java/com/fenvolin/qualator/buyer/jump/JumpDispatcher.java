package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.text.TextUtils;

/**
 * Chooses the action for a jump.
 */
public final class JumpDispatcher {

    private JumpDispatcher() {
    }

    /**
     * The native action for the jump, or null when its type has no page of its own but it carries
     * a url: the caller then opens that url.
     */
    public static JumpAction dispatch(Context context, JumpEntityInfo info) {
        if (info == null) {
            return null;
        }
        AbsJumpEntity entity = JumpEntityFactory.createJumpEntity(context, info);
        if (entity instanceof DefaultJumpEntity && !TextUtils.isEmpty(info.url)) {
            return null;
        }
        return new JumpAction(context, entity, info);
    }

    /**
     * The action for a raw push message: its type, id, msg, from and json become the jump's type,
     * target, description, channel and report; a url extra is the link of a type without page.
     */
    public static JumpAction resolve(Context context, JumpEntityInfo info) {
        if (info == null) {
            return null;
        }
        info.jumpType = info.type;
        info.value = info.id;
        info.description = info.msg;
        info.pushFrom = info.from;
        info.pushInfo = info.json;
        if (TextUtils.isEmpty(info.url) && info.extras != null) {
            info.url = info.extras.getString("url");
        }
        return JumpFactory.create(context, info);
    }
}
