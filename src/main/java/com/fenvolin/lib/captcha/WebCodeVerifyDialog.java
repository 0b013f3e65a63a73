/*
 * A dialog that shows a square captcha page from local assets and reports its result. show() calls
 * initView, which sizes the window and builds a WebView inside the webview frame with a JSBridge
 * interceptor. It then calls loadUrl, which registers a WebCodeVerifyPlugin and loads captcha.html
 * with the app id and the size. The context must be an Activity; otherwise the dialog dismisses
 * itself and loadUrl does nothing.
 */
package com.fenvolin.lib.captcha;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvolin.lib.design.widget.dialog.DesignAlertDialog;
import com.qualator.lib.webview.WDWebCreator;

import org.json.JSONObject;

/**
 * 验证码web页面Dialog
 */
public class WebCodeVerifyDialog extends DesignAlertDialog {

    ACWebVerifyListener webVerifyListener;
    private JsBridgeInterceptor mJSBridgeInterceptor;
    String appId;
    WDWebCreator mWDWeb;
    /**
     * Side length in pixels from reSize; stays 0 until show() runs initView.
     */
    int size = 0;
    Context mContext;
    public interface ACWebVerifyListener {
        public void onVerifyCallback(final JSONObject params );
    }

    public WebCodeVerifyDialog(Context context,String app_id) {
        super(context, 0);
        this.appId = app_id;
        this.mContext = context;
    }

    @Override
    protected View onCreateCustomContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_web_verify,parent,false);
    }

    @Override
    public void show() {
        // initView and loadUrl run after super.show() on every call, so each show builds a new
        // interceptor, WebView and plugin.
        super.show();
        initView();
        loadUrl();
    }

    private void initView(){
        size = reSize();
        if(mContext instanceof Activity){
            mJSBridgeInterceptor = new JsBridgeInterceptor((Activity) mContext);
            mWDWeb = WDWebCreator.with((Activity)mContext)
                    .setLayoutParent((FrameLayout)findViewById(R.id.webview),new FrameLayout.LayoutParams(size,size))
                    .setProtocolInterceptor(mJSBridgeInterceptor)
                    .createWDWeb();
        }else {
            dismiss();
            Log.e("WebCodeVerifyDialog","context must be Activity !!!");
        }
    }

    private void loadUrl(){
        // Both fields stay null when initView found a non-Activity context and dismissed the
        // dialog.
        if(mJSBridgeInterceptor == null || mWDWeb == null){
            return;
        }
        WebCodeVerifyPlugin plugin = new WebCodeVerifyPlugin();
        plugin.setWebVerifyPluginCallBack(new WebCodeVerifyPlugin.PluginCallback() {
            @Override
            public void onPluginEvent(String event,JSONObject data) {
                // "webCodeReady" only reveals the WebView. Any other identifier ("webCode" or
                // "webCodeError") passes its data to the listener and closes the dialog.
                if(event.equals("webCodeReady")){
                    mWDWeb.getWebView().setVisibility(View.VISIBLE);
                }else{
                    if(webVerifyListener!=null){
                        webVerifyListener.onVerifyCallback(data);
                    }
                    dismiss();
                }

            }
        });
        mJSBridgeInterceptor.getBridge().addPlugin(plugin);
        // With appId "a1" and size 972 this loads
        // captcha.html?loading=0&needFeedBack=0&app_id=a1&width=972&height=972. appId is appended
        // without URL encoding.
        mWDWeb.getWebView().loadUrl("file:///android_asset/captcha.html?loading=0&needFeedBack=0&app_id=" + appId+"&width="+size+"&height="+size);
        // The WebView is made visible here as well, so the later webCodeReady event only sets
        // visibility again.
        mWDWeb.getWebView().setVisibility(View.VISIBLE);
    }

    /**
     * Takes 90% of the shorter screen side, capped at 400dp, and falls back to 300dp if that
     * throws. On a 1080x1920 screen at density 3: 972 against a cap of 1200, giving 972. At
     * density 2 the cap of 800 wins. It also makes the window background transparent and sets the
     * window width and height to the same value.
     */
    public int reSize(){

        float density = getContext().getResources().getDisplayMetrics().density;
        int size = 0;
        try {
            size = (int)((getContext().getResources().getDisplayMetrics().widthPixels < getContext().getResources().getDisplayMetrics().heightPixels ? getContext().getResources().getDisplayMetrics().widthPixels : getContext().getResources().getDisplayMetrics().heightPixels)*0.9f);
            int max = (int)(400*density);
            size = size>max?max:size;
        }catch (Exception e){
            size = (int)(300*density);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = size;
        p.height = size;
        getWindow().setAttributes(p);
        return size;
    }

    /**
     * The listener is read when the page reports a result, so it can be set before or after
     * show().
     */
    public void setWebVerifyListener(ACWebVerifyListener webVerifyListener) {
        this.webVerifyListener = webVerifyListener;
    }
}
