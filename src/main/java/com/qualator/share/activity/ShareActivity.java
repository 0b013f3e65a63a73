/*
 * Acts as a bridge screen that reads share parameters from its launching Intent, picks a
 * ShareHandler by scene code, gets an image and hands a ShareInfo to that handler. Listeners
 * arrive through static fields of ShareUtil, which onCreate takes and resets to null, so each
 * launch consumes them once. Without a preset ShareUtil.wxBitmap or image path, the image is
 * downloaded asynchronously, and the result is posted to a Handler on the thread that called
 * onCreate. A failed download is retried once with the logo URL. finishShare closes the screen and
 * notifies the static finish listener, which onDestroy clears only if this instance still owns it.
 */
package com.qualator.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.qualator.share.ShareHandlerFactory;
import com.qualator.share.ShareInfo;
import com.qualator.share.ShareSession;
import com.qualator.share.interfaces.OnFinishShareCallbackListener;
import com.qualator.share.interfaces.OnShareCallbackListener;
import com.qualator.share.interfaces.ShareHandler;
import com.qualator.share.util.ShareUtil;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.fetch.WdImgUrlFormat;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageUrlUtils;
import com.qualator.wdimage.imagelib.util.FetchImgUtils;

/**
 * 分享桥接页
 */
public class ShareActivity extends Activity implements IForbidPage, ISwipeBack {

    // 分享场景
    public static final String SCENE_CODE_1 = "1";
    /**
     * Scene codes arrive as strings under EXTRA_SCENE, and parseSceneCode maps each one to the
     * integer with the same digits; onCreate also clears the jump URL for scenes 6 and 7.
     */
    public static final String SCENE_CODE_2 = "2";
    public static final String SCENE_CODE_3 = "3";
    public static final String SCENE_CODE_4 = "4";
    public static final String SCENE_CODE_5 = "5";
    public static final String SCENE_CODE_6 = "6";
    public static final String SCENE_CODE_7 = "7";
    public static final String SCENE_CODE_8 = "8";
    public static final String SCENE_CODE_9 = "9";
    public static final String SCENE_CODE_10 = "10";
    public static final String SCENE_CODE_11 = "11";

    /**
     * Message codes that the fetch callbacks post to messageHandler, one for a delivered bitmap
     * and one for a failed download.
     */
    public static final int MSG_IMAGE_LOADED = 100;
    public static final int MSG_IMAGE_FAILED = 101;

    /**
     * Intent extra keys read in onCreate: EXTRA_MINI_PROGRAM_TICKET is read as a boolean that
     * defaults to false, and every other key is read as a string that may be null.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_MINI_PROGRAM = "mini_program";
    public static final String EXTRA_MINI_PROGRAM_ID = "mini_program_id";
    public static final String EXTRA_MINI_PROGRAM_TICKET = "mini_program_ticket";
    public static final String EXTRA_JUMP_URL = "jump_url";
    public static final String EXTRA_SCENE = "scene";
    public static final String EXTRA_REPORT_TYPE = "reportType";
    public static final String EXTRA_REQUEST_ID = "requestID";
    public static final String EXTRA_REPORT_MORE = "reportMore";

    private static final Logger LOG = LoggerFactory.getLogger("ShareActivity");

    /**
     * Replaced on each fetchImageAndShare call, including the retry; the fetch listener reads this
     * field when it posts, so results always reach the latest handler.
     */
    private Handler messageHandler;
    /**
     * Set on the first download failure, so that a second failure shows a toast and finishes
     * instead of fetching again.
     */
    private boolean retried = false;
    /**
     * Copied into every ShareInfo by shareWithHandler; a non-empty miniProgram also raises the
     * requested image size from 300 to 800 pixels.
     */
    private String miniProgram;
    private String miniProgramId;
    private boolean miniProgramTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null intent, no handler is created and the screen goes straight to finishShare.
        if (getIntent() != null) {
            // 获取传入的参数
            Intent intent = getIntent();
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            String jumpUrl = intent.getStringExtra(EXTRA_JUMP_URL);
            String imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
            String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            String shareScene = intent.getStringExtra(EXTRA_SCENE);

//           跳转小程序的参数
            miniProgram = intent.getStringExtra(EXTRA_MINI_PROGRAM);
            miniProgramId = intent.getStringExtra(EXTRA_MINI_PROGRAM_ID);
            miniProgramTicket = intent.getBooleanExtra(EXTRA_MINI_PROGRAM_TICKET, false);

            String reportType = intent.getStringExtra(EXTRA_REPORT_TYPE);
            String reportMore = intent.getStringExtra(EXTRA_REPORT_MORE);
            String requestID = intent.getStringExtra(EXTRA_REQUEST_ID);
            // 获取分享监听listener
            shareCallbackListener = ShareUtil.onShareCallbackListener;
            ShareUtil.onShareCallbackListener = null;
            finishCallbackListener = ShareUtil.onFinishShareCallbackListener;
            ownFinishCallbackListener = finishCallbackListener;
            ShareUtil.onFinishShareCallbackListener=null;

            // 场景6和7不带跳转链接
            if (SCENE_CODE_6.equals(shareScene)) {
                // An empty jump URL here also skips the resize step below, because that step
                // requires a non-empty jump URL.
                jumpUrl = "";
            } else if (SCENE_CODE_7.equals(shareScene)) {
                jumpUrl = "";
            }
            // 转换分享场景
            int platformId = parseSceneCode(shareScene);
            // 检查imageUrl是否为空
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = ShareUtil.readLogoUrl();
            }
            // A bitmap already in ShareUtil.wxBitmap or a local image path takes priority, and the
            // URL is fetched only when both are absent.
            if (ShareUtil.wxBitmap == null && TextUtils.isEmpty(imagePath)) {
                // The URL is rewritten to a resized variant only with a non-empty image URL and
                // jump URL on a platform other than 5: 800×800 for a mini program, otherwise
                // 300×300. For example, scene 6 clears jumpUrl, so its original URL is fetched
                // unresized.
                if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(jumpUrl)&&5 != platformId) {
                    WdImgUrlFormat resizeOptions = new WdImgUrlFormat();
                    resizeOptions.setCp(1);
                    if(!TextUtils.isEmpty(miniProgram)){
                        resizeOptions.setHeight(800);
                        resizeOptions.setWidth(800);
                    }else{
                        resizeOptions.setHeight(300);
                        resizeOptions.setWidth(300);
                    }
                    Uri uri = FetchImgUtils.uriUnify(Uri.parse(imageUrl));
                    imageUrl = ImageUrlUtils.buildResizedUrlForView(null, uri, resizeOptions);
                }
                // 分享网络图片
                this.fetchImageAndShare(this, platformId, imageUrl, title, content, jumpUrl, reportType, reportMore, requestID);
            } else {
                // 分享Bitmap图片
                this.shareBitmap(this, platformId, ShareUtil.wxBitmap, reportType, reportMore, requestID, imagePath);
            }
        } else {
            // 关闭当前界面
            finishShare();
        }

        // Created even when finishShare has already run above, because dispatchTouchEvent and
        // onDestroy use the helper without a null check.
        swipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    /**
     * 转换分享场景
     */
    private int parseSceneCode(String shareScene) {
        // Returns the same-valued integer for "1" to "11"; null or any other string, such as "12",
        // gives -1.
        int platformId;
        if (SCENE_CODE_1.equals(shareScene)) {
            platformId = 1;
        } else if (SCENE_CODE_2.equals(shareScene)) {
            platformId = 2;
        } else if (SCENE_CODE_3.equals(shareScene)) {
            platformId = 3;
        } else if (SCENE_CODE_10.equals(shareScene)) {
            platformId = 10;
        }else if (SCENE_CODE_11.equals(shareScene)) {
            platformId = 11;
        } else if (SCENE_CODE_4.equals(shareScene)) {
            platformId = 4;
        } else if (SCENE_CODE_5.equals(shareScene)) {
            platformId = 5;
        } else if (SCENE_CODE_6.equals(shareScene)) {
            platformId = 6;
        } else if (SCENE_CODE_7.equals(shareScene)) {
            platformId = 7;
        } else if (SCENE_CODE_8.equals(shareScene)) {
            platformId = 8;
        } else if (SCENE_CODE_9.equals(shareScene)) {
            platformId = 9;
        } else {
            platformId = -1;
        }
        return platformId;
    }


    /**
     * 分享Bitmap图片
     */
    private void shareBitmap(Context context, int platformId, Bitmap bitmap, String reportType,
                             String reportMore, String requestID, String imagePath) {
        ShareHandlerFactory shareHandlerFactory = new ShareHandlerFactory();
        // When the factory returns no handler for the id, the screen finishes without sharing;
        // otherwise the bitmap or file path is shared with empty title, content, jump URL and
        // image URL.
        ShareHandler handler = shareHandlerFactory.create(platformId);
        if (handler == null) {
            finishShare();
        } else {
            if (shareCallbackListener != null) {
                handler.setCallback(shareCallbackListener);
            }

            shareWithHandler(context, handler, "", "", "", "", bitmap, reportType, reportMore, requestID, platformId, imagePath);
        }
    }

    /**
     * 下载图片后分享, 失败时改用logo图片重试一次
     */
    private void fetchImageAndShare(final Context context, final int platformId,
                                    final String imageUrl, final String title,
                                    final String content, final String jumpUrl,
                                    final String reportType, final String reportMore,
                                    final String requestID) {
        ShareHandlerFactory shareHandlerFactory = new ShareHandlerFactory();
        // A new handler is created on every call, so the logo retry uses a fresh handler for the
        // same platform id.
        final ShareHandler handler = shareHandlerFactory.create(platformId);
        if (handler == null) {
            finishShare();
        } else {
            if (shareCallbackListener != null) {
                handler.setCallback(shareCallbackListener);
            }
            // Results are handled on the thread that created this Handler, and the isFinishing
            // checks drop results that arrive after the screen has started closing.
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // wd image下载成功
                        case MSG_IMAGE_LOADED:
                            // msg.obj holds the copy made in onFetchSuccess, not the bitmap the
                            // fetch callback received.
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if (!isFinishing()) {
                                shareWithHandler(context, handler, title, content, jumpUrl, imageUrl, bitmap, reportType, reportMore, requestID, platformId, "");
                            }
                            break;
                        // wd image下载失败
                        case MSG_IMAGE_FAILED:
                            // On the first failure, retried is set and a fetch of the logo URL
                            // starts; on the second failure, a toast is shown and the screen
                            // finishes. For example, if the product image fails and then the logo
                            // also fails, the user sees one toast.
                            if (retried) {
                                if (!isFinishing()) {
                                    ShareUtil.makeToast(ShareActivity.this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
                                    finishShare();
                                }
                                break;
                            } else {
                                retried = true;
                                // The logo URL skips the resize in onCreate, but the builder below
                                // still applies the size options when jumpUrl is non-empty and the
                                // platform is not 5.
                                String width300Url = ShareUtil.readLogoUrl();
                                fetchImageAndShare(context, platformId, width300Url, title, content, jumpUrl, reportType, reportMore, requestID);
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            // The download runs only when there is a URL and handler.isAvailable() is true;
            // otherwise the share goes ahead at once with a null bitmap.
            if (!TextUtils.isEmpty(imageUrl) && handler.isAvailable()) {
                try {
                    WdImageFetchListener mWdImageFetchListener = new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String url, Bitmap bitmap) {
                            Message message = new Message();
                            message.what = MSG_IMAGE_LOADED;
                            // The copy keeps the source config and mutability, so the share gets
                            // its own bitmap object.
                            message.obj = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                            messageHandler.sendMessage(message);
                        }

                        @Override
                        public void onFetchFailed(String url) {
                            Message message = new Message();
                            message.what = MSG_IMAGE_FAILED;
                            messageHandler.sendMessage(message);
                        }

                        @Override
                        public void onCanceled(String url) {
                            // A cancelled fetch finishes the screen directly from the callback,
                            // without going through messageHandler.
                            if (!isFinishing()) {
                                finishShare();
                            }
                        }
                    };
                    WdFetcherBuilder wdFetcherBuilder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(imageUrl));
                    // Applies the same sizing rule as onCreate to the fetch request itself:
                    // setCp(1), then 800 or 300 pixels depending on miniProgram.
                    if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(jumpUrl)&&5!=platformId) {
                        wdFetcherBuilder.setCp(1);
                        if(!TextUtils.isEmpty(miniProgram)){
                            wdFetcherBuilder.setHeight(800);
                            wdFetcherBuilder.setWidth(800);
                        }else{
                            wdFetcherBuilder.setHeight(300);
                            wdFetcherBuilder.setWidth(300);
                        }
                    }
                    // FetchImgForCallback routes the decoded image to mWdImageFetchListener, and
                    // the decode options request the preview frame.
                    wdFetcherBuilder.setCallBack(mWdImageFetchListener)
                            .setFetchBehavior(new FetchImgForCallback())
                            .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                            .build().performFetch();
                } catch (Exception e) {
                    // Any exception while building or starting the fetch closes the screen, logs
                    // the error and shows the same toast as a second download failure.
                    finishShare();
                    LOG.e("WdImageFetch", e);
                    ShareUtil.makeToast(this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 分享没有图片的内容
                shareWithHandler(context, handler, title, content, jumpUrl, imageUrl, null, reportType, reportMore, requestID, platformId, "");
            }
        }
    }

    /**
     * 委托给platformHandler分享
     */
    private void shareWithHandler(final Context context, ShareHandler handler,
                                  String title, String content, String jumpUrl,
                                  String imageUrl, Bitmap bitmap,
                                  String reportType, String reportMore, String requestID, final int platformId, String filePath) {
        // The same bitmap serves as both the full image and the thumbnail, and the mini program
        // fields come from onCreate rather than from the parameters.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.reportType = reportType;
        shareInfo.reportMore = reportMore;
        shareInfo.requestId = requestID;
        shareInfo.title = title;
        shareInfo.content = content;
        shareInfo.jumpUrl = jumpUrl;
        shareInfo.imageUrl = imageUrl;
        shareInfo.bitmap = bitmap;
        shareInfo.thumbnail = bitmap;
        shareInfo.imagePath = filePath;
        shareInfo.miniProgram = miniProgram;
        shareInfo.miniProgramId = miniProgramId;
        shareInfo.miniProgramTicket=miniProgramTicket;
        handler.share(context, shareInfo, platformId);
        // The static bitmap is cleared after each share, so a later launch without its own bitmap
        // downloads instead of reusing this one.
        ShareUtil.wxBitmap = null;
        Log.e("shareInfo", "" + shareInfo.toString());
        // With a listener present and platform id 5, 3, 10, 4 or 11, the screen stays open after
        // handler.share; every other case finishes at once. For example, id 1 always finishes
        // here, while id 3 finishes only when there is no listener.
        if (shareCallbackListener != null
                && (platformId == 5
                || platformId == 3
                || platformId == 10
                || platformId == 4
                || platformId == 11)) {

        } else {
            finishShare();
        }
    }

    /**
     * finishCallbackListener is static and so shared by all instances; ownFinishCallbackListener
     * records the value this instance took in onCreate.
     */
    OnShareCallbackListener shareCallbackListener;
    public static OnFinishShareCallbackListener finishCallbackListener;
    private OnFinishShareCallbackListener ownFinishCallbackListener;

    /**
     * 结束分享, 关闭分享界面
     */
    public void finishShare() {
        // 关闭当前Activity
        finish();
        // 回调
        if (finishCallbackListener != null) {
            // The finish listener is notified after finish(), so by the time it runs this Activity
            // is already finishing.
            finishCallbackListener.onListenerShareActivityFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Tencent SDK only when ShareSession.tencentApi is set, and
        // the listener passed here has empty complete, error and cancel bodies.
        if (ShareSession.tencentApi != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    private SwipeWindowHelper swipeWindowHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // Touches go to the swipe helper first, and normal dispatch runs only when the helper does
        // not consume the event; superEventDispatch gives the helper a way into plain dispatch
        // without looping back here.
        return swipeWindowHelper.processTouchEvent(evt) || super.dispatchTouchEvent(evt);
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        swipeWindowHelper.destroy();
        // The static listener is cleared only if it is still the one this instance took, so a
        // newer instance that has installed its own listener keeps it.
        if (finishCallbackListener == ownFinishCallbackListener) {
            finishCallbackListener = null;
        }
        ownFinishCallbackListener = null;
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent evt) {
        super.dispatchTouchEvent(evt);
    }
}
