package com.fenvolin.qualator.buyer.jump;

import android.content.Context;

/**
 * Makes the action for a jump of any type, the default one included.
 */
public final class JumpFactory {

    private JumpFactory() {
    }

    public static JumpAction create(Context context, JumpEntityInfo info) {
        if (info == null) {
            return null;
        }
        return new JumpAction(context, JumpEntityFactory.createJumpEntity(context, info), info);
    }
}
