/*
 * Builds an intent that opens a URL in this app's hybrid web screen, adding a query flag, a
 * category that marks the target as hybrid, and this app's package so only activities in it can
 * handle it.
 */
package com.jalnelix.android.wdb.goods.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class WebIntentBuilder {

    /**
     * 用来判断是目标是否是Hybrid页面的category
     */
    static final String HYBRID_UI_CATEGORY = "com.weidianbuyer.category.HUBRID_UI";

    private WebIntentBuilder() {
    }

    /**
     * 自定义必要的参数
     */
    static Intent buildHybridIntent(Context context, String url) {
        // Appends urlIntercept=0 to any query already in the URL rather than replacing it.
        Uri newUri = Uri.parse(url).buildUpon().appendQueryParameter("urlIntercept", "0").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, newUri);
        intent.addCategory(HYBRID_UI_CATEGORY);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
