/*
 * Shows a web page from the "url" argument in a full-screen dialog with a cancel button.
 * setupWebView builds a JS bridge with login, pay, title, page and other plugins, a whitelist
 * check read from app config, and event tracing. It then builds the web view through WDWebCreator
 * with URL interceptors, page-load analytics and a protocol interceptor that passes URLs to the
 * bridge. The dialog closes on cancel or when the page interceptor reports a finish request. The
 * fragment's resume, stop and view-destroy calls are forwarded to the web view's life cycle, and
 * the bridge plugins are removed on destroy.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.event.LoginEvent;
import com.fenvolin.qualator.buyer.hybrid.HybridUrlInterceptor;
import com.fenvolin.qualator.buyer.hybrid.WDBWebView;
import com.fenvolin.qualator.buyer.hybrid.interceptor.ActivityInterceptor;
import com.fenvolin.qualator.buyer.hybrid.interceptor.ContextInterceptor;
import com.fenvolin.qualator.buyer.hybrid.interceptor.DefaultInterceptor;
import com.fenvolin.qualator.buyer.hybrid.interceptor.PageInterceptor;
import com.fenvolin.qualator.buyer.hybrid.interceptor.PageListener;
import com.fenvolin.qualator.buyer.hybrid.plugin.ActivityActionPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.ActivityPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.AppPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.ContextPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.UtilPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.WebPagePlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.common.CommonPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.common.DefaultPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.common.LoginPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.common.TitlePlugin;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.pay.PayActivityPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.pay.PayPlugin;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BaseLoginHandler;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.wdjsbridge.security.ISecurityCheck;
import com.qualator.lib.wdjsbridge.trace.ITrace;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.util.ParamInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WDArtistFragment extends DialogFragment {

    private WDBWebView webView;
    private View cancelView;
    /**
     * One PageInterceptor serves four roles: it receives page callbacks, takes titles from
     * TitlePlugin, is given to WebPagePlugin, and is added as a URL interceptor.
     */
    private PageInterceptor titleHelper;
    private JSBridge jsBridge;
    private WDWebCreator webCreator;
    /**
     * Lets the bridge load URLs into the creator's web view; it relies on webCreator having been
     * built in setupWebView.
     */
    ILoader loader = new ILoader() {
        @Override
        public void loadUrl(String url) {
            webCreator.getWebView().loadUrl(url);
        }
    };

    protected static final Logger log = LogUtil.getLogger();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog's window does not exist yet; the views are
        // looked up before setupWebView, which uses them.
        View content = inflater.inflate(R.layout.wdb_artist_dialog, null);
        webView = (WDBWebView) content.findViewById(R.id.mwebview);
        cancelView = content.findViewById(R.id.cancel);
        setupWebView();
        Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(content);
        dialog.show();
        // The window is made full screen only after show(), on the dialog's own window.
        setFullScreen(dialog.getWindow());
        return dialog;
    }


    /**
     * Static so any window can use it. It stretches the window to match its parent; on API 21 and
     * up it draws a transparent status bar and lays content out behind it, and below 21 it falls
     * back to a translucent status bar.
     */
    public static void setFullScreen(Window window) {
        // 全屏显示
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            // Flags are ORed into the current value so other system UI bits already set are kept.
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(uiOptions);//沉浸式状态栏
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setupWebView() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Of all the page callbacks, only onFinishRequest acts, by closing the dialog; the rest
        // are empty.
        titleHelper = new PageInterceptor(getContext());
        titleHelper.setEnabled(true);
        titleHelper.setListener(new PageListener() {
            @Override
            public void loadUrl(String url) {

            }

            @Override
            public void postUrl(String url, byte[] postData) {

            }

            @Override
            public void onLoadUrl(String url) {

            }

            @Override
            public void scroll(int x, int y) {

            }

            @Override
            public void shareInfoGotCallback() {

            }

            @Override
            public void onFinishRequest() {
                dismiss();
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onModifyTitleReq(String title) {

            }

            @Override
            public void onProgress(int newProgress) {

            }
        });
        jsBridge = JSBridge.create(getContext())
                .addPlugin(new TitlePlugin(getContext(), webView, new TitlePlugin.TitleHandler() {
                    @Override
                    public boolean onTitle(JSONObject bodyJObj) {
                        // Returns true only when a non-empty title was found and applied; a
                        // missing or empty "title" returns false so the bridge knows it was not
                        // handled.
                        String title = bodyJObj.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            titleHelper.setTitle(title);
                            return true;
                        }
                        return false;
                    }
                }))
                .addPlugin(new CommonPlugin(getContext()))
                .addPlugin(new LoginPlugin(getContext(), new LoginPlugin.LoginHandler() {
                    @Override
                    public void login(Context context, JSONObject params, final ICallback iCallback) {
                        try {
                            // An already logged-in user is reported to the page at once. Otherwise
                            // a Looper is prepared on the current thread if it has none, before
                            // the login handler is created. On success the page is told and
                            // LoginEvent is marked logged in.
                            if (AuthorityManager.isLogin(context)) {
                                iCallback.onSuccess(null);
                            } else {
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }
                                BaseLoginHandler mLoginHandler = new BaseLoginHandler() {
                                    @Override
                                    public void onLoginSuccess() {
                                        try {
                                            iCallback.onSuccess(null);
                                            LoginEvent.setLoggedIn(true);
                                        } catch (Exception e) {
                                            log.e("login failed in webview:" + e.getMessage());
                                        }
                                    }
                                };
                                AppUtil.checkLogin(context.getApplicationContext(), mLoginHandler);
                            }
                        } catch (Exception e) {
                            // Errors are only logged, so the page gets no callback when login
                            // fails this way.
                            log.e("login failed in webview:" + e.getMessage());
                        }
                    }
                }))
                .addPlugin(new DefaultPlugin())
                .addPlugin(new PayPlugin(getActivity()))
                .addPlugin(new PayActivityPlugin(getActivity()))
                .addPlugin(new AppPlugin(getContext()))
                .addPlugin(new WebPagePlugin(webView, titleHelper))
                .addPlugin(new UtilPlugin())
                .addPlugin(new ActivityPlugin(getActivity()))
                .addPlugin(new ActivityActionPlugin(getActivity()))
                .addPlugin(new ContextPlugin(getContext()))
                .setSecurityCheck(new ISecurityCheck() {

                    @Override
                    public Pair<Boolean, String> check() {
                        // Whitelist control defaults to on when the config or its key is absent;
                        // the pair returned is (enabled, URL pattern), read from AppConfig each
                        // time check runs.
                        boolean enableWhiteListControl = true;
                        String whiteListControlRegex = "";

                        JSONObject jsBridgeConfig = AppConfig.getJSONConfig("kWDBJSBridgeConfig");
                        if (jsBridgeConfig != null) {
                            enableWhiteListControl =
                                    jsBridgeConfig.optBoolean("enableWhiteListControl", true);
                            whiteListControlRegex =
                                    jsBridgeConfig.optString("whiteListURLPattern", "");
                        }
                        return new Pair<>(enableWhiteListControl, whiteListControlRegex);
                    }
                })
                .setTrace(new ITrace() {
                    @Override
                    public void trace(Map<String, String> paramInfo) {
                        // Copies the bridge's parameters into a new map and sends them as event
                        // 3116 on page "Page_UT".
                        HashMap<String, String> ut = new HashMap<>();
                        ut.putAll(paramInfo);
                        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                        builder
                                .setEventId(3116)
                                .setPage("Page_UT")
                                .setArgs(ut);
                        WDUT.commitEvent(builder);
                    }
                });
        webCreator = WDWebCreator.with(webView).addInterceptor(new HybridUrlInterceptor(getContext()))
                .addInterceptor(new ContextInterceptor(getContext()))
                .addInterceptor(new ActivityInterceptor(getActivity()))
                .addInterceptor(new DefaultInterceptor())
                .addInterceptor(titleHelper).setUTInterceptor(new IUTInterceptor() {

                    @Override
                    public void trace(ParamInfo paramInfo) {
                        // Three kinds of record are sent and any other kind is ignored. Page
                        // finish sends event 3104 "loadSuccess" with url and time. Page error
                        // sends 3104 "loadFailed" with failingUrl, time and the description under
                        // "error". A JS prompt sends event 4007 with its message.
                        if (paramInfo.utName == ParamInfo.UT_NAME.UT_PAGE_FINISH) {
                            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                            builder
                                    .setEventId(3104)
                                    .setArg1("loadSuccess")
                                    .setArg2(paramInfo.params.get("url"))
                                    .setArg3(paramInfo.params.get("time"));
                            WDUT.commitEvent(builder);

                        } else if (paramInfo.utName == ParamInfo.UT_NAME.UT_PAGE_ERROR) {
                            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                            builder
                                    .setEventId(3104)
                                    .setArg1("loadFailed")
                                    .setArg2(paramInfo.params.get("failingUrl"))
                                    .setArg3(paramInfo.params.get("time"));
                            HashMap<String, String> error = new HashMap<>();
                            error.put("error", paramInfo.params.get("description"));
                            builder.setArgs(error);
                            WDUT.commitEvent(builder);
                        } else if (paramInfo.utName == ParamInfo.UT_NAME.UT_ON_JSPROMPT) {
                            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                            builder
                                    .setEventId(4007)
                                    .setArg1(paramInfo.params.get("message"));
                            WDUT.commitEvent(builder);
                        }
                    }
                }).setProtocolInterceptor(new IProtocolInterceptor() {
                    @Override
                    public boolean handle(WebView webView, String url, String title) {
                        boolean handled = false;
                        // jsBridge is assigned above before build(), so here every URL this is
                        // asked about goes to the bridge and true is returned.
                        if (jsBridge != null) {
                            jsBridge.handle(url, title, loader);
                            handled = true;
                        }
                        return handled;
                    }

                    @Override
                    public void extensionConfig(WDWebCreator webCreator) {
                        // Appends a fixed token and the bridge's own field to the web view's user
                        // agent.
                        String userAgentExtras = "Cambridge/1.0.6";
                        webCreator.addUserAgent(userAgentExtras);
                        webCreator.addUserAgent(JSBridge.userAgentField());
                    }
                }).build();
        webView.setVerticalScrollBarEnabled(false);
        // Expects the fragment arguments to hold the page address under "url".
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web life cycle follows the fragment, so the web view pauses and resumes with it.
        webCreator.getWebLifeCycle().onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        webCreator.getWebLifeCycle().onStop();
    }

    @Override
    public void onDestroyView() {
        // The bridge plugins are detached first, then the web view is destroyed, then the
        // fragment's view goes.
        jsBridge.removeAllPlugins();
        webCreator.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
