/*
 * Hosts a payment web page in a WebView and turns certain page navigations into results for the
 * host activity. The start URL and user values come from the activity's intent, and the page is
 * loaded either by GET or by POST with a body built by RequestUtils. The WebViewClient sends URLs
 * containing both "glpay" and "type" to handleNativeCallback, opens URLs matching allowedSchemes
 * in another app, and finishes the activity when a payNotify URL carries a notifyToken. Page calls
 * reach a JSBridge plugin through onJsPrompt, and the bridge descriptor script is injected again
 * after every page load. File choosing uses MediaChooser for images or a video-capture intent,
 * with a permission round trip that parks the page's callback until permissions are answered.
 */
package com.fenvolin.payment.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.fingerprint.FingerprintAuthHelper;
import com.fenvolin.payment.jsbridge.JsBridgePlugin;
import com.fenvolin.payment.media.MediaChooser;
import com.fenvolin.payment.util.JsonUtils;
import com.fenvolin.payment.util.RequestUtils;
import com.fenvolin.payment.util.WebViewUtils;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.RequestFailure;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5PayFragment extends BaseFragment {
    /**
     * Intent extra keys that readIntentParams and onCreateView read from the host activity's
     * intent.
     */
    public static final String urlKey = "url";
    public static final String postParamsKey = "post_params";
    public static final String titleKey = "title";
    public static final String uidKey = "uid";
    public static final String buyerIdKey = "buyerId";
    public static final String ussKey = "uss";
    public static final String tokenKey = "token";
    public static final String isGetRequestKey = "isGetRequesst";
    public static final String serviceTypeKey = "service_type";
    /**
     * Used when the intent has no service_type extra; isNativeServiceType treats only 2 as the
     * native fallback.
     */
    private static final int defaultServiceType = 0;

    /**
     * Request codes passed to startActivityForResult and matched again in handleH5ActivityResult
     * and onActivityResult.
     */
    public static final int fileRequestCode = 1;
    public static final int videoRequestCode = 2;

    /**
     * Compared as strings with the page's "type" value in handleNativeCallback: "100" exits and
     * "1" marks the payment as processing.
     */
    private static final int exitResultCode = 100;
    private static final int fileChooserFlag = 1;
    private static final int permissionRequestCode = 10;

    private static final Logger logger = LoggerFactory.getLogger("H5PayFragment");
    /**
     * Set by a type "1" glpay URL, cleared by the next non-glpay navigation, and read by
     * finishWithProcessing.
     */
    private boolean payProcessing;
    private String uid;
    private String buyerId;
    private String uss;

    private int serviceType;
    private String loadUrl;
    private String title;
    private WebView webView;
    private String sdkVersion;
    /**
     * URLs starting with any of these prefixes are given to an external app through ACTION_VIEW
     * and not loaded in the WebView.
     */
    private String[] allowedSchemes = {"alipays"};
    /**
     * Stays null unless the attached activity implements Callback, and then page titles are not
     * reported anywhere.
     */
    private Callback callback;
    public interface Callback {
        void setTitle(String title);
    }

    /** A host that shows the page's title through updateTitle. */
    public interface PayFragmentCallback extends Callback {
        void updateTitle(String title);

        @Override
        default void setTitle(String title) {
            updateTitle(title);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements Callback gets title updates; other hosts still work.
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before onCreateView, which loads loadUrl and passes uid, buyerId and uss to
        // the bridge plugin.
        readIntentParams();
        mediaChooser = new MediaChooser(this);
        // Created here because setupJsBridge hands this helper to the plugin, and onPause stops
        // it.
        paymentHelper = new FingerprintAuthHelper(activity);
    }

    private void readIntentParams() {
        Intent intent = getActivity().getIntent();
        uid = intent.getStringExtra(uidKey);
        buyerId = intent.getStringExtra(buyerIdKey);
        uss = intent.getStringExtra(ussKey);
        serviceType = intent.getIntExtra(serviceTypeKey, defaultServiceType);
        loadUrl = intent.getStringExtra(urlKey);
        if (!loadUrl.startsWith("http")) {
            loadUrl = "https://" + loadUrl;
        }
        logger.e("mLoadUrl "+ loadUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = createContentView(inflater, container);
        // webView is null when createContentView could not build one; then the bare layout is
        // returned and nothing is loaded.
        if (webView != null) {
            setupWebView();
            Intent intent = getActivity().getIntent();
            // Without the extra this defaults to false, so the page is loaded by POST.
            boolean isGet = intent.getBooleanExtra(isGetRequestKey, false);
            if (isGet) {
                webView.loadUrl(loadUrl);
            } else {
                FragmentActivity activity = getActivity();
                HashMap params = null;
                if (intent.hasExtra(postParamsKey)) {
                    try {
                        // A value of another type makes the cast throw; the exception is caught
                        // and params stays null for buildPostData.
                        params = (HashMap) intent.getSerializableExtra(postParamsKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Falls back to a fixed version string when none has been set.
                if (TextUtils.isEmpty(sdkVersion)) {
                    sdkVersion = "1.8.0";
                }

                String postData = RequestUtils.buildPostData(activity, null, params, sdkVersion);
                // getBytes uses the platform default charset to encode the form body.
                byte[] data = postData.getBytes();

                webView.postUrl(loadUrl, data);
            }
            // A title from the intent takes priority, because onReceivedTitle forwards page titles
            // only while this is empty.
            title = intent.getStringExtra(titleKey);
            if (!TextUtils.isEmpty(title) && callback != null) {
                callback.setTitle(title);
            }
        }
        return rootView;
    }

    public final static int imageCaptureRequestCode = 2;
    public final static int pickerRequestCode = 3;
    /**
     * Two callback shapes for the two chooser entry points: a single Uri for openFileChooser and
     * Uri[] for onShowFileChooser; onActivityResult picks one by SDK level.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Handles of network calls in flight, cancelled in onDestroy.
     */
    private RequestHandle pendingRequest;
    private RequestHandle biometricsRequest;
    /**
     * Where a camera capture was written, read in onActivityResult when the capture returns no
     * intent.
     */
    private Uri pendingPhotoUri;
    private String pendingPhotoPath;
    private MediaChooser mediaChooser;
    private JSBridge jsBridge;
    private FingerprintAuthHelper paymentHelper;

    /**
     * Given to the bridge plugin for its own activities; onActivityResult sends results with this
     * code back to the bridge.
     */
    public static final int jsBridgeRequestCode = 1001;
    private void setupWebView() {
        if (webView != null) {
            // setupJsBridge also installs the WebChromeClient, which handles prompts, titles and
            // file choosers.
            setupJsBridge();
            webView.setWebViewClient(webViewClient);
            // A download is handed as a browsable VIEW intent to whatever app handles the URL;
            // failures such as no matching activity are caught and only printed.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            WebSettings settings = webView.getSettings();
            WebViewUtils.initSettings(getActivity(), settings);
            settings.setSupportZoom(true);
        }
    }

    private void setupJsBridge() {
        // The bridge is rebuilt each time the view is created and is read by the prompt handler,
        // onJsBridgeResult and onActivityResult.
        jsBridge = JSBridge.create(activity);
        JsBridgePlugin myPlugin = new JsBridgePlugin(this, paymentHelper, uid, buyerId, uss, jsBridgeRequestCode);
        // When the user cancels the fingerprint prompt, the server-side biometrics status is
        // switched off through disableBiometrics.
        myPlugin.setOnFingerprintCancelListener(new JsBridgePlugin.OnFingerprintCancelListener() {
            @Override
            public void onRequestCancelFingerprint() {
                disableBiometrics();
            }
        });
        jsBridge.addPlugin(myPlugin);
        // Bridge results are delivered as loadUrl calls on the current WebView; the null check
        // covers calls that arrive after destroyWebView.
        ILoader loader = new ILoader() {//JSBridge用当前WebView加载回调结果
            @Override
            public void loadUrl(String url) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            ////处理JSBridge webview内部调用
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (jsBridge != null) {
                    jsBridge.handle(url, message, loader);
                }
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);
                // The page's own title is used only when the intent gave none.
                if (TextUtils.isEmpty(title) && callback != null) {
                    callback.setTitle(newTitle);
                }
            }

            // Carries no @Override, so it runs only if the WebView calls this signature itself; it
            // fills the single-Uri callback path.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LoggerFactory.getDefaultLogger().d("corin: openFileChooser()");
                // A request still waiting is completed with null before it is replaced, so the
                // page is not left waiting.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = uploadMsg;
                // An accept type containing neither "image/" nor "video/" opens nothing and leaves
                // the callback stored.
                if (acceptType.contains("image/")) {
                    mediaChooser.openFileChooser(uploadMsg);
                } else if (acceptType.contains("video/")) {
                    Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivityForResult(captureIntent, videoRequestCode);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LoggerFactory.getDefaultLogger().d("corin: onShowFileChooser()");
                // hasStoragePermissions also requests the missing permissions, so on false the
                // callback is parked until onRequestPermissionsResult.
                if (hasStoragePermissions()) {
                    H5PayFragment.this.showFileChooser(filePathCallback, fileChooserParams);
                } else {
                    pendingFileCallback = filePathCallback;
                    pendingFileParams = fileChooserParams;
                }
                // Returning true tells the WebView that this code will answer filePathCallback.
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * The response is ignored; the handle is kept only so onDestroy can cancel the request. payApi
     * and the fixed arguments come from the base class and the server contract.
     */
    private void disableBiometrics() {
        com.fenvolin.payment.request.RequestCallbacks.RequestCallback<Boolean> requestCallback = new com.fenvolin.payment.request.RequestCallbacks.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }
            @Override
            public void onFail(RequestFailure.RequestError error) {
            }
        };
        biometricsRequest = payApi.disableBiometricsStatus(uid, buyerId, uss, 1, "soter", requestCallback);
    }

    @SuppressLint("NewApi")
    private void showFileChooser(final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        String[] type = fileChooserParams.getAcceptTypes();
        if (type != null && type.length > 0) {
            if (type[0].contains("image/")) {
                // For images MediaChooser receives the callback and answers it itself through
                // handleActivityResult.
                mediaChooser.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else if (type[0].contains("video/")) {
                Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // The callback is stored only when a capture activity exists; without one it
                    // is never answered here.
                    filePathCallbackLollipop = filePathCallback;
                    startActivityForResult(captureIntent, videoRequestCode);
                }
            }
        }
    }

    /**
     * Requested together; the file chooser runs only when all three are granted.
     */
    private static String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };
    private ValueCallback<Uri[]> pendingFileCallback;
    private WebChromeClient.FileChooserParams pendingFileParams;
    private boolean hasStoragePermissions() {
        // Below API 23 permissions are granted at install time, so this returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            // If any one of the three is missing, all three are requested again.
            if (writePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                requestPermissions(storagePermissions, permissionRequestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For any other request code the grant loop is skipped and authorized stays true.
        boolean authorized = true;
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array also leaves authorized true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    authorized = false;
                }
            }
        }
        // On a grant the parked callback and params are replayed, which asks hasStoragePermissions
        // nothing further.
        if (authorized && pendingFileCallback != null && pendingFileParams != null) {
            showFileChooser(pendingFileCallback, pendingFileParams);
        } else if (!authorized && pendingFileCallback != null) {
            pendingFileCallback.onReceiveValue(null);
            pendingFileCallback = null;
            pendingFileParams = null;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // false lets the WebView load the URL itself; true means this client handled it.
            boolean result = false;
            LoggerFactory.getDefaultLogger().d("webview url : " + url);
            // about:blank is swallowed and never loaded.
            if ("about:blank".equals(url)) {
                return true;
            }
            // Both substrings may appear anywhere in the URL, for example
            // ".../glpay?type=0&json=..." takes this branch.
            boolean containSDKType = url.contains("glpay") && url.contains("type");
            if (containSDKType) {
                // parseParams output always includes startUrl, so handleNativeCallback returns
                // true here and glpay URLs never reach the checks below.
                if (handlePayUrl(view, url)) {
                    return true;
                }
            } else if (payProcessing) {
                payProcessing = false;
            }

            //检查是否是第三方支付--startApp
            if (!RequestUtils.isEmpty(url) && allowedSchemes != null && allowedSchemes.length > 0) {
                for (int i = 0; i < allowedSchemes.length; i++) {
                    if (allowedSchemes[i] != null) {
                        if (url.startsWith(allowedSchemes[i])) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // When no app handles the scheme nothing starts, but result is still
                            // true so the WebView does not try to load it.
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            result = true;
                        }
                    }
                }
            }
            if (!result) {
                // A notify URL hides the loading view; handleNotifyUrl returns true only when a
                // notifyToken is present, otherwise the WebView loads the URL.
                if (url.contains("payNotify.htm") || url.contains("payNotify.html") || url.contains("payNotify.json")) {
                    activity.hideLoading();
                    result = handleNotifyUrl(url);
                }
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Paired with hideLoading in onPageFinished and shouldOverrideUrlLoading.
            activity.showLoading();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Each new page starts with a fresh window object, so the bridge script is injected
            // after every load; it uses the fragment's field, not the parameter.
            injectJsBridgeScript(H5PayFragment.this.webView);
            activity.hideLoading();
        }
    };

    /**
     * Returns the notifyToken to the host as a RESULT_OK extra and finishes; a URL without that
     * key leaves the activity open.
     */
    boolean handleNotifyUrl(String url) {
        boolean result = false;
        Map<String, String> params = parseQueryParams(url);
        if (params != null && params.containsKey("notifyToken")) {
            result = true;
            String notifyToken = params.get("notifyToken");
            Intent intent = new Intent();
            intent.putExtra("notifyToken", notifyToken);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
        return result;
    }

    private boolean handlePayUrl(WebView view, String url) {
        // startUrl is added so the handler can see the full original URL next to its query values.
        Map<String, String> params = parseParams(url);
        params.put("startUrl", url);
        String sdkType = params.get("type");
        return handleNativeCallback(view.getContext(), view, sdkType, params);
    }

    /**
     * Parses "k=v" pairs after the first '?', or the whole string when there is none; "&amp;"
     * separators become "&" first, so "a=1&amp;b=2" gives {a=1, b=2}.
     */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            try {
                String query = url.contains("?")
                        ? url.substring(url.indexOf("?") + 1) : url;

                query = query.replace("amp;", "");
                String[] pairs = query.split("&");
                if (pairs != null) {
                    for (int i = 0; i < pairs.length; i++) {
                        String param = pairs[i];
                        // split keeps only the text between the first and second '=', and trailing
                        // empty parts are dropped, so "flag" and "flag=" are both skipped.
                        String[] kv = param.split("=");
                        if (kv != null && kv.length > 1) {
                            if ("json".equalsIgnoreCase(kv[0])) {
                                // The json value is Base64 text decoded as UTF-8 and then
                                // URL-decoded; all other values are only URL-decoded.
                                byte[] bytes = Base64.decode(kv[1].getBytes("UTF-8"), Base64.NO_WRAP);
                                String base64Str = new String(bytes, "UTF-8");
                                params.put(kv[0], URLDecoder.decode(base64Str));
                            } else {
                                params.put(kv[0], URLDecoder.decode(kv[1]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Any exception ends parsing, keeping the pairs collected before it; an empty or null URL
        // gives an empty map.
        return params;
    }

    /**
     * Same parsing as parseParams but without the Base64 step for json.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            try {
                String query = url.contains("?")
                        ? url.substring(url.indexOf("?") + 1) : url;

                query = query.replace("amp;", "");
                String[] pairs = query.split("&");
                if (pairs != null) {
                    for (int i = 0; i < pairs.length; i++) {
                        String param = pairs[i];
                        String[] kv = param.split("=");
                        if (kv != null && kv.length > 1) {
                            params.put(kv[0], URLDecoder.decode(kv[1]));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return params;
    }

    /**
     * Returns false only for a null or empty map; every other case returns true, even an unknown
     * type or a parse failure.
     */
    public boolean handleNativeCallback(Context context, WebView webView, String sdkType, Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return false;
        }
        try {
            // Type "0" carries the final result as Base64 JSON whose payResult object is copied
            // into a PayResultInfo for the host.
            if (String.valueOf(0).equals(sdkType)) {
                logger.d("callback params : " + map);
                String key = "json";
                String jsonString = map.get(key);
                // A missing json entry makes this throw; the catch below absorbs it and no result
                // is set.
                JSONObject json = new JSONObject(jsonString);
                JSONObject payResult = JsonUtils.getJSONObject(json, "payResult");
                PayResultInfo result = new PayResultInfo();
                String payStatusCode = JsonUtils.getString(payResult, "payStatusCode");
                result.setResultStatus(payStatusCode);
                result.errorCode = JsonUtils.getInt(payResult, "errorCode");
                result.errorDesc = JsonUtils.getString(payResult, "errorDesc");
                result.extra = JsonUtils.getString(payResult, "merchartNotifyUrl");

                // getActivity is null once the fragment is detached, and then no result is
                // delivered.
                Activity activity = getActivity();
                if (activity != null) {
                    Intent data = new Intent();
                    data.putExtra("payResult", result);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else if (String.valueOf(exitResultCode).equals(sdkType)) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent data = new Intent();
                    data.putExtra("exit", true);
                    // The exit result also carries a WDPayResult built with a fixed code.
                    data.putExtra("payResult", new WDPayResult(activity, 99999));
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else if (String.valueOf(fileChooserFlag).equals(sdkType)) {
                // Type "1" only marks the payment as processing; finishWithProcessing reports it
                // later.
                this.payProcessing = true;
            }
        } catch (Exception je) {
            je.printStackTrace();
        }
        return true;
    }

    /**
     * Decides in createContentView whether a missing WebView sends the host a toNative result.
     */
    public boolean isNativeServiceType() {
        return this.serviceType == 2;
    }

    /**
     * Returns true only when the processing mark is set and the fragment is attached; it then
     * finishes the activity with an isProcessing flag.
     */
    public boolean finishWithProcessing() {
        if (this.payProcessing) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent data = new Intent();
                data.putExtra("isProcessing", true);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return true;
            }
        }
        return false;
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The WebView is not in the layout file; it is built below and added to fill this root.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.pay_fragment_pay_h5, container, false);
        try {
            webView = new WebView(getActivity());
        } catch (Resources.NotFoundException e) {
            // Creation that fails with Resources.NotFoundException is retried with the application
            // context.
            webView = new WebView(getActivity().getApplicationContext());
        } catch (Exception e) {
            //某些手机可能没有webview
            if (isNativeServiceType()) {
                Intent data = new Intent();
                data.putExtra("toNative", true);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            return rootView;
        }
        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(webView, rootParam);
        return rootView;
    }

    /**
     * Stops, clears and destroys the view, then nulls the field so the ILoader and
     * goBackIfPossible skip it. An exception is only logged and leaves the field set.
     */
    private void destroyWebView() {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.clearView();
                webView.clearHistory();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                logger.e("destroyWebView error catch " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The view is destroyed before pending network calls are cancelled and the loading view is
        // hidden.
        destroyWebView();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (biometricsRequest != null) {
            biometricsRequest.cancel();
        }
        activity.hideLoading();
        super.onDestroy();
    }

    /**
     * Lets the host step back in the page's history first; false means the host should handle back
     * itself.
     */
    public boolean goBackIfPossible() {
        boolean result = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * Defines window.KDJSBridge with a support(ability) check over supportType entries, each
     * either a single value or a "min-max" range: support("100") is true, support("5") is false.
     * The listed types match those handled in handleNativeCallback.
     */
    public static void injectJsBridgeScript(WebView webView) {
        if (webView != null) {
            webView.loadUrl("javascript:window.KDJSBridge={};\n" +
                    "KDJSBridge.supportType=[\"0\",\"100\"];\n" +
                    "KDJSBridge.support=function(ability) {\n" +
                    "  for(var i=0,length=KDJSBridge.supportType.length;i<length;i++){\n" +
                    "    var min_max = KDJSBridge.supportType[i].split(\"-\");\n" +
                    "    var min = Number(min_max[0]);\n" +
                    "    var iAbility = Number(ability);\n" +
                    "    var spt = false;\n" +
                    "    if(min_max.length == 2) {\n" +
                    "      spt = iAbility >= min && iAbility <= Number(min_max[1]);\n" +
                    "    }else if(min_max.length ==1){\n" +
                    "      spt = iAbility === Number(min_max); \n" +
                    "    }\n" +
                    "    if(spt){\n" +
                    "      return true;\n" +
                    "    }\n" +
                    "  }\n" +
                    "  return false;\n" +
                    "}");
            // A second call sets window.KDPAYSDK with a fixed version field for the page to read.
            webView.loadUrl("javascript:window.KDPAYSDK = {verison:'2.9.1'};");
        }
    }

    /** The host's results for this page's own pickers; true when they were this page's. */
    public boolean handleH5ActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers MediaChooser's image pick code and this class's file and video codes; all other
        // codes are left for the host.
        if (requestCode == MediaChooser.REQUEST_CODE_PICK_IMAGE || requestCode == fileRequestCode
                || requestCode == videoRequestCode) {
            onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;
    }

    /** The host's results for the bridge's plugins. */
    public void onJsBridgeResult(int requestCode, int resultCode, Intent data) {
        // Does nothing before setupJsBridge has run.
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // MediaChooser gets first claim and consumes the codes it owns, so the branches below see
        // only the rest.
        if (mediaChooser.handleActivityResult(requestCode, resultCode, intent)) {
        } else if (requestCode == fileRequestCode || requestCode == videoRequestCode) {
            Uri uri = null;
            Uri[] uris = null;
            if (resultCode == Activity.RESULT_OK && requestCode == fileRequestCode) {
                // A null intent means a camera capture, whose image sits at the pending URI (above
                // API 23) or the pending path.
                if (intent == null) {   //拍照返回对应的Uri
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        uri = pendingPhotoUri;
                        uris = new Uri[]{uri};
                    } else {
                        if (pendingPhotoPath != null) {
                            uri = Uri.parse(pendingPhotoPath);
                            uris = new Uri[]{Uri.parse(pendingPhotoPath)};
                        }
                    }
                } else {    //选择本地图片
                    uri = intent.getData();
                    if (uri != null) {
                        uris = new Uri[]{uri};
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == videoRequestCode) {
                // A video capture returns its content URI in the intent's data.
                uri = intent.getData();
                uris = new Uri[]{uri};
            }

            // A cancelled result passes null, which tells the WebView that nothing was chosen; the
            // callback is then cleared so a new chooser can start.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            } else {
                filePathCallbackLollipop.onReceiveValue(uris);
                filePathCallbackLollipop = null;
            }
        } else if (requestCode == jsBridgeRequestCode) {
            // Results for the bridge plugin's own activities go back to the bridge.
            jsBridge.onActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fingerprint helper whenever the fragment leaves the foreground.
        if (paymentHelper != null) {
            paymentHelper.stop();
        }
    }
}
