package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A jump whose type has no page of its own: opens its url when it has one, else brings the app up.
 */
public class DefaultJumpEntity extends AbsJumpEntity {

    public DefaultJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    public Intent createJumpIntent() {
        if (mJumpEntityInfo != null && !TextUtils.isEmpty(mJumpEntityInfo.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJumpEntityInfo.url.trim()));
            if (mJumpEntityInfo.extras != null) {
                intent.putExtras(mJumpEntityInfo.extras);
            }
            return intent;
        }
        return mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
    }
}
