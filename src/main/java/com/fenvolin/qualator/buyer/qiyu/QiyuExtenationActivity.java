package com.fenvolin.qualator.buyer.qiyu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * 客服会话“+”面板里的网页（浏览记录、选订单）：打开 jumpUrl，页面通过 kdbridge 提示框把选中的内容发给客服或关闭本页
 */
public class QiyuExtenationActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("jumpUrl");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new QiyuWebChromeClient(this));
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
