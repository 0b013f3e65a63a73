package com.jalnelix.android.wdb.push;

import android.content.Context;

import com.fenvolin.lib.push.IReportTokenCallback;
import com.fenvolin.lib.push.IReportTokenDelegate;
import com.fenvolin.lib.push.TokenInfo;
import com.fenvolin.lib.push.WDReportTokenDelegate;

import java.util.List;
import java.util.Map;

/**
 * 上报token 实现
 */
public class TokenReportDelegate implements IReportTokenDelegate {
    private Context context;

    public TokenReportDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void reportToken(final List<TokenInfo> tokenInfoList, final IReportTokenCallback callback, Map<String, String> extraMap) {
        // tokenInfoList and extraMap are not used; reporting goes to PushAdapter4Jalnelix with the
        // stored context and the Normal user scene.
        PushAdapter4Jalnelix.reportToken(context, callback, WDReportTokenDelegate.UserScene.Normal);
    }

}
