/*
 * Routes web-view chrome events to the listener, file chooser and protocol interceptor that a
 * WDWebCreator supplies, falling back to the superclass when one is missing. init copies those
 * three from the creator, so the delegates take effect only once a creator is given to the
 * constructor or to setWebCreator. Two cases go through the camera: record-video uploads detected
 * by RenderLoop and face-verify permission requests. These store their callback or
 * PermissionRequest in fields, ask for camera permission through WDPermission, and then either
 * finish in onCameraPermissionGranted or report the denial. Other page permission requests are
 * granted only for origins WDUrlCheck accepts, and only on the main thread.
 */
package com.qualator.lib.webview.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.BaseFileChooser;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.listener.IConsoleLoadListener;
import com.qualator.lib.webview.external.listener.IFileChooser;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.util.RenderLoop;
import com.qualator.lib.webview.util.WDUrlCheck;
import com.qualator.lib.webview.util.WebViewUTUtil;

import java.util.List;

/**
 * WebChromeClient
 */
public class WDWebChromeClient extends WebChromeClient {
    WDWebCreator mWebCreator;

    private IFileChooser mFileChooser;

    private ILoadListener mLoadListener;

    private IProtocolInterceptor mProtocolInterceptor;

    private static final String TAG = "WDWebView";
    private WebView webView = null;

    /**
     * Without a creator, all delegates stay null and each callback uses the superclass behaviour
     * until setWebCreator is called.
     */
    public WDWebChromeClient() {
        init();
    }

    public WDWebChromeClient(WDWebCreator webCreator) {
        Log.d(TAG, "WDWebChromeClient::construct => ");
        this.mWebCreator = webCreator;
        init();
    }

    /**
     * Re-reads all three delegates, so a creator set later replaces the earlier ones.
     */
    public void setWebCreator(WDWebCreator webCreator) {
        this.mWebCreator = webCreator;
        init();
    }

    private void init() {
        if (this.mWebCreator != null) {
            // file chooser
            this.mFileChooser = this.mWebCreator.getFileChooser();

            // webview listener
            this.mLoadListener = this.mWebCreator.getLoadListener();

            // protocol intercept
            this.mProtocolInterceptor = this.mWebCreator.getProtocolInterceptor();
        }
    }


    /**
     * Every prompt is cancelled and true is returned, so no prompt dialog appears and the page's
     * prompt returns as cancelled; the prompt only carries protocol data to the interceptor.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        // intercept protocol
        if (this.mProtocolInterceptor != null) {
            this.mProtocolInterceptor.handle(view, url, message);
            Log.d(TAG, "use jsPrompt to handle protocol data");
        }

        // release prompt
        result.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, final int progress) {
        // A listener replaces the superclass handling rather than adding to it.
        if (this.mLoadListener != null) {
            mLoadListener.onProgressChanged(webView, progress);
        } else {
            super.onProgressChanged(webView, progress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The URL is used only to spot titles that contain the page address; for example, a title
        // equal to the page URL is passed on as an empty string.
        String url = "";

        //优先使用入参webView获取url，其次是使用WebCreator，最后赋值为空字符串
        if (webView != null) {
            url = webView.getUrl();
        } else if (mWebCreator != null && mWebCreator.getSystemWebView() != null) {
            url = mWebCreator.getSystemWebView().getUrl();
        }

        if (title != null && !TextUtils.isEmpty(url) && title.contains(url)) {
            title = "";
        }

        if (this.mLoadListener != null) {
            this.mLoadListener.onReceivedTitle(webView, title);
        } else {
            super.onReceivedTitle(webView, title);
        }

    }

    /**
     * Both overloads without a capture argument go to the chooser's single-argument method, and
     * acceptType is not passed on.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
        Log.d(TAG, "WDWebChromeClient::openFileChooser => 1");
        if (this.mFileChooser != null) {
            this.mFileChooser.openFileChooser(uploadMessage);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMessage) {
        Log.d(TAG, "WDWebChromeClient::openFileChooser => 2");
        if (this.mFileChooser != null) {
            this.mFileChooser.openFileChooser(uploadMessage);
        }
    }

    /**
     * Kept across the asynchronous camera-permission request so that onCameraPermissionGranted can
     * hand a callback to RenderLoop; uploadMessage serves the belowApi21 path and
     * uploadMessageAboveL the other path.
     */
    private ValueCallback<Uri> uploadMessage = null;
    private ValueCallback<Uri[]> uploadMessageAboveL = null;
    private FileChooserParams fileChooserParams = null;
    private String acceptType = null;

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        Log.d(TAG, "WDWebChromeClient::openFileChooser => 3");
        // A record-video accept type bypasses the file chooser: the callback is stored and camera
        // permission is requested with belowApi21 set, so onCameraPermissionGranted later starts
        // RenderLoop's recording.
        if (RenderLoop.getInstance().isRecordVideoRequest(null, null, acceptType)) {
            this.uploadMessage = uploadMessage;
            this.acceptType = acceptType;
            RenderLoop.getInstance().setUploadMessage(uploadMessage);
            requestCameraPermission(false, true);
            return;
        }

        // Only a BaseFileChooser receives acceptType and capture; other choosers get the bare
        // callback.
        if (this.mFileChooser != null) {
            if (this.mFileChooser instanceof BaseFileChooser) {
                ((BaseFileChooser) this.mFileChooser).openFileChooser(uploadMessage, acceptType, capture);
            } else {
                this.mFileChooser.openFileChooser(uploadMessage);
            }
        } else {
            super.openFileChooser(uploadMessage, acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        Log.d(TAG, "WDWebChromeClient::openFileChooser => 4");
        // A configured chooser's boolean is returned unchanged; without a chooser, the superclass
        // decides.
        if (this.mFileChooser != null) {
            return this.mFileChooser.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        if (this.mLoadListener != null) {
            this.mLoadListener.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Instead of opening a window, the URL from the hit test is loaded in the current view; the
     * creator's system web view is used when no view is passed.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        String url = "";
        if (webView != null) {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                url = result.getExtra();
            }
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(Uri.parse(url).toString());
            }
        } else if (mWebCreator != null && mWebCreator.getSystemWebView() != null) {
            android.webkit.WebView.HitTestResult result = mWebCreator.getSystemWebView().getHitTestResult();
            if (result != null) {
                url = result.getExtra();
            }
            if (!TextUtils.isEmpty(url)) {
                mWebCreator.getSystemWebView().loadUrl(Uri.parse(url).toString());
            }
        }
        // 返回false，保证不会有新的WebView开启。
        return false;
    }


    /**
     * When the superclass gives no poster, a blank 50 by 50 ARGB_8888 bitmap is returned instead
     * of null.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap bitmap = super.getDefaultVideoPoster();
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Main-thread handler used to grant page permissions from other threads; request holds a
     * face-verify PermissionRequest until camera permission is resolved.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private PermissionRequest request = null;

    /**
     * The superclass runs first. A face-verify origin, as judged by RenderLoop, then defers the
     * answer until Android camera permission is known; any other request is denied unless
     * WDUrlCheck trusts its origin.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        super.onPermissionRequest(permissionRequest);


        Log.d(TAG, "WDWebChromeClient::onPermissionRequest => 2");
        if (permissionRequest != null && permissionRequest.getOrigin() != null) {

            boolean tencentH5FaceVerify = RenderLoop.getInstance().isTencentH5FaceVerify(permissionRequest.getOrigin().toString());
            Log.d(TAG, "WDWebChromeClient::onPermissionRequest => isTencentH5FaceVerify:" + tencentH5FaceVerify);

            if (tencentH5FaceVerify) {
                request = permissionRequest;
                requestCameraPermission(true, false);
                return;
            }
        }

        // Only a page of a trusted domain gets the device resources it asks for.
        if (permissionRequest.getOrigin() == null || !WDUrlCheck.isTrustUrl(permissionRequest.getOrigin().toString())) {
            permissionRequest.deny();
            return;
        }

        // All requested resources are granted on the main thread: directly when already there,
        // otherwise posted to handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            permissionRequest.grant(permissionRequest.getResources());
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    permissionRequest.grant(permissionRequest.getResources());
                }
            });
        }

    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        Log.d(TAG, "WDWebChromeClient::onPermissionRequestCanceled => ");
    }


    /**
     * Each non-null message is reported through WebViewUTUtil with the creator web view's current
     * URL, or an empty location when there is no view, before the listener or the superclass
     * decides the return value.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        //将message的所有内容传递下去
        if (message != null) {
            WebView webView = null;
            if (mWebCreator != null && mWebCreator.getWebView() != null) {
                webView = mWebCreator.getWebView();
            }

            String location = (webView != null) ? webView.getUrl() : "";
            WebViewUTUtil.reportWebViewConsoleMsg(location, message);

        }

        //如果有用户自行配置的listener，则使用自己的
        if (this.mLoadListener != null && this.mLoadListener instanceof IConsoleLoadListener) {
            return ((IConsoleLoadListener) mLoadListener).onConsoleMessage(message);
        }

        return super.onConsoleMessage(message);
    }

    /**
     * trtc marks the face-verify PermissionRequest path and belowApi21 the single-Uri upload path.
     * mWebCreator must be set, since its web view supplies the context, and that context must be a
     * FragmentActivity for a dialog. If camera permission is already held, the dialog is skipped;
     * otherwise the dialog also asks for external storage read and write.
     */
    private void requestCameraPermission(final boolean trtc, final boolean belowApi21) {
        Context context = null;
        if (mWebCreator.getWebView() != null) {
            context = mWebCreator.getWebView().getContext();
        }
        // 授权流程:
        // 弹窗申请
        if (context instanceof FragmentActivity) {
            final FragmentActivity activity = (FragmentActivity) context;

            //检查需要的权限
            boolean cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if (cameraPermission) {
                Log.d(TAG, "WDWebChromeClient::requestCameraPermission => " + "申请系统相机权限: 已经获取权限");

                onCameraPermissionGranted(activity, trtc, belowApi21);
            } else {
                Log.d(TAG, "WDWebChromeClient::requestCameraPermission => " + "申请系统相机权限: 弹窗申请");

                WDPermission wdPermission = new WDPermission(activity);
                wdPermission.request(new VDCommonPDefaultListener() {

                    @Override
                    public void onPermissionGranted() {
                        Log.d(TAG, "WDWebChromeClient::requestCameraPermission => 已获取摄像头权限");
                        onCameraPermissionGranted(activity, trtc, belowApi21);
                    }

                    @Override
                    public void onPermissionDenied(WDPermission wdpermission, List<Permission> notGrantedPermissions) {
                        Log.d(TAG, "WDWebChromeClient::requestCameraPermission => 申请摄像头权限被拒绝");
                        // On denial, the stored face-verify request is denied too, and RenderLoop
                        // is told of the denial in both paths.
                        if (trtc && request != null) {
                            request.deny();
                        }
                        RenderLoop.getInstance().onCameraPermissionDenied();
                    }

                }, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                });
            }
        } else if (trtc) {
            // Without a FragmentActivity no dialog can be shown, so the face-verify request is
            // denied, or for uploads RenderLoop is told of the denial.
            if (this.request != null) {
                this.request.deny();
            }
        } else {
            RenderLoop.getInstance().onCameraPermissionDenied();
        }
    }

    /**
     * For trtc on API 21 and later, every resource the stored request asked for is granted; with
     * no stored request, it navigates back when this.webView can go back. For uploads, the stored
     * callback is given to RenderLoop before recordVideo starts, and a missing callback is only
     * logged.
     */
    private void onCameraPermissionGranted(FragmentActivity activity, boolean trtc, boolean belowApi21) {

        Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => trtc=" + trtc + ", belowApi21=" + belowApi21);

        if (trtc) {
            // TRTC有request，访问摄像头的授权，否则就返回上一页
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this.request != null && this.request.getOrigin() != null) {
                    PermissionRequest pr = this.request;
                    // 授权
                    pr.grant(pr.getResources());

                    this.request.getOrigin();
                } else {
                    Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => trtc - 异常");
                    if (this.request == null && webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            } else {
                Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => trtc - 版本太低");
            }
        } else {
            if (belowApi21) {
                // recordVideo
                if (this.uploadMessage != null) {
                    Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => belowApi21 - recordVideo");
                    RenderLoop.getInstance().setUploadMessage(uploadMessage);
                    RenderLoop.getInstance().recordVideo(activity);
                } else {
                    Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => belowApi21 - 异常");
                }
            } else if (uploadMessageAboveL != null) {
                Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => upperApi21 - recordVideo");
                RenderLoop.getInstance().setUploadMessageAboveL(uploadMessageAboveL);
                RenderLoop.getInstance().recordVideo(activity);
            } else {
                Log.d(TAG, "WDWebChromeClient::onCameraPermissionGranted => upperApi21 - 异常");
            }
        }
    }

}
