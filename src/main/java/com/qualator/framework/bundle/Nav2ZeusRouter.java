/*
 * Turns a URI and extras into a VIEW intent and starts it only if StubActivityHelper resolved a
 * component; the result tells whether anything started.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Zeus 路由跳转
 */

public class Nav2ZeusRouter
{
    public static final boolean handleUri(Context context, Uri uri, android.os.Bundle data)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtras(data);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        StubActivityHelper.wrapperIntent(context,intent);
        // A null component means nothing claimed the URI.
        boolean active = intent.getComponent() != null;
        if (active)
            context.startActivity(intent);
        return active;
    }
}
