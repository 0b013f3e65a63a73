/*
 * Shares a web page to Weibo through the Sina Weibo SDK. The launch intent supplies the title,
 * content, jump URL, image URL and report fields, an optional image is downloaded asynchronously,
 * and the result becomes a Weibo request. The share listener is taken from ShareUtil's static
 * field, which is then reset. onResponse notifies it according to the response code, and it gets
 * an error when sending cannot start. Download results reach prepareShareInfo through a Handler;
 * prepareShareInfo then builds the ShareInfo, reports statistics and calls sendWeiboShare. Weibo's
 * reply comes back through onNewIntent, which passes the intent to the same response callback.
 */
package com.qualator.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.LoggerFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.qualator.share.R;
import com.qualator.share.ShareInfo;
import com.qualator.share.interfaces.OnShareCallbackListener;
import com.qualator.share.util.ShareUtil;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 微博分享页
 */
public class SinaEntryActivity extends Activity implements IWeiboHandler.Response, ISwipeBack {

    /**
     * Message codes for the download result; they are private to this class and share their values
     * with ShareActivity's codes only by choice.
     */
    private static final int MSG_IMAGE_LOADED = 100;
    private static final int MSG_IMAGE_FAILED = 101;
    /**
     * Created in shareFromIntent, and created again in onNewIntent if it is still null, so a reply
     * can always be handed to the SDK.
     */
    private IWeiboShareAPI weiboApi;
    /**
     * Set by prepareShareInfo and read by reportShare and sendWeiboShare, so both of those must
     * run after it.
     */
    private ShareInfo shareInfo;
    private Handler messageHandler;
    /**
     * May remain null, and every notification checks it before calling.
     */
    private OnShareCallbackListener shareCallbackListener;
    private Logger LOG = LoggerFactory.getLogger("SinaEntryActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareFromIntent can already call finish(), but the swipe helper is still created
        // afterwards because onDestroy and dispatchTouchEvent use it unconditionally.
        shareFromIntent();

        swipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reply intent may arrive while weiboApi is still null, so the API is created here
        // before the intent is passed on.
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(this, ShareUtil.APP_ID_WEIBO);
        }
        weiboApi.handleWeiboResponse(intent, this);
    }

    /**
     * 通过getIntent()获得内容并分享
     */
    private void shareFromIntent() {
        try {
            if (getIntent() != null) {

                // 获取分享监听listener
                shareCallbackListener = ShareUtil.onShareCallbackListener;
                ShareUtil.onShareCallbackListener = null;

                weiboApi = WeiboShareSDK.createWeiboAPI(this, ShareUtil.APP_ID_WEIBO);
                // The launch intent also goes through the SDK's response handling before the share
                // starts.
                weiboApi.handleWeiboResponse(getIntent(), this);
                // 获得intent
                Intent intent = getIntent();
                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");
                String jumpUrl = intent.getStringExtra("jump_url");
                String imageUrl = intent.getStringExtra("image_url");

                String reportType = intent.getStringExtra("reportType");
                String reportMore = intent.getStringExtra("reportMore");
                String requestID = intent.getStringExtra("requestID");

                fetchImageAndShare(imageUrl, title, content, jumpUrl, reportType, reportMore, requestID);
            } else {
                finish();
            }
        } catch (Exception e) {
            // Any exception while reading the intent or starting the share logs the error, reports
            // an error to the listener and closes the screen.
            LOG.d("share from intent failed" + e.toString());
            if (shareCallbackListener != null) {
                shareCallbackListener.onIUiListenerErrorWeiBo();
            }
            finish();
        }
    }

    /**
     * 下载图片, 并分享
     *
     * @param imageUrl   图片URL
     * @param title      分享标题
     * @param content    分享内容
     * @param jumpUrl    点击跳转链接
     * @param reportType 来源
     * @param reportMore 自定义统计字段
     * @param requestID  分享请求ID
     */
    private void fetchImageAndShare(final String imageUrl, final String title,
                                    final String content, final String jumpUrl,
                                    final String reportType, final String reportMore,
                                    final String requestID) {
        // 初始化Handler, 用于处理异步消息
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = null;
                // A success shares the downloaded bitmap unless the screen is closing; a failure
                // closes the screen with a toast, without a retry and without notifying the
                // listener.
                switch (msg.what) {
                    case MSG_IMAGE_LOADED:
                        bitmap = (Bitmap) msg.obj;
                        // 下载图片成功后, 分享
                        if (!SinaEntryActivity.this.isFinishing()) {
                            prepareShareInfo(title, content, jumpUrl, imageUrl, bitmap, reportType, reportMore, requestID);
                        }
                        break;
                    case MSG_IMAGE_FAILED:
                        if (!SinaEntryActivity.this.isFinishing()) {
                            SinaEntryActivity.this.finish();
                            ShareUtil.makeToast(SinaEntryActivity.this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // 下载图片
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                WdImageFetchListener mWdImageFetchListener = new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String url, Bitmap bitmap) {
                        Message message = new Message();
                        message.what = MSG_IMAGE_LOADED;
                        // The bitmap is posted as the callback received it, without a copy.
                        message.obj = bitmap;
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
                        // A cancelled fetch closes the screen directly from the callback, without
                        // a message and without a listener call.
                        if (!SinaEntryActivity.this.isFinishing()) {
                            finish();
                        }
                    }
                };

                // No size options are set, so the image is fetched as served and sized later in
                // sendWeiboShare.
                WdFetcherBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setCallBack(mWdImageFetchListener)
                        .setFetchBehavior(new FetchImgForCallback())
                        .build().performFetch();
            } catch (Exception e) {
                // A failure to build or start the fetch closes the screen and shows the
                // download-failure toast.
                finish();
                ShareUtil.makeToast(this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 没有图片时, 不下载图片直接分享
            prepareShareInfo(title, content, jumpUrl, imageUrl, null, reportType, reportMore, requestID);
        }
    }

    /**
     * 准备ShareInfo
     *
     * @param title      分享标题
     * @param content    分享内容
     * @param jumpUrl    跳转地址
     * @param imageUrl   图片地址
     * @param bitmap     图片资源
     * @param reportType 来源
     * @param reportMore 自定义统计字段
     * @param requestID  分享请求ID
     */
    private void prepareShareInfo(String title, String content, String jumpUrl,
                                  String imageUrl, Bitmap bitmap, String reportType,
                                  String reportMore, String requestID) {
        // shareInfo must be assigned before reportShare and sendWeiboShare, because both read it.
        // A false result from sendWeiboShare reports an error and closes the screen; on true the
        // screen stays open to receive the reply.
        shareInfo = new ShareInfo();
        shareInfo.reportType = reportType;
        shareInfo.reportMore = reportMore;
        shareInfo.requestId = requestID;
        shareInfo.title = title;
        shareInfo.content = content;
        shareInfo.jumpUrl = jumpUrl;
        shareInfo.imageUrl = imageUrl;
        shareInfo.bitmap = bitmap;
        shareInfo.thumbnail = bitmap;

        if (LoggerConfig.isEnable()) {
            Log.e("shareInfo", "" + shareInfo.toString());
        }
        // 上报统计日志
        reportShare();
        // 微博分享
        if (!sendWeiboShare()) {
            if (shareCallbackListener != null) {
                shareCallbackListener.onIUiListenerErrorWeiBo();
            }
            finish();
        }
    }

    /**
     * 发送微博
     *
     * @return boolean
     */
    private boolean sendWeiboShare() {
        // 判断是否安装微博
        if (!weiboApi.isWeiboAppInstalled()) {
            // A missing app or an app without share support returns false at once, so
            // prepareShareInfo reports the error and closes the screen.
            ShareUtil.makeToast(this, "你还没有安装微博，安装后再来分享吧！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 判断微博版本是否支持分享功能
        if (!weiboApi.isWeiboAppSupportAPI()) {
            ShareUtil.makeToast(this, "您的微博客户端版本过低，请升级到最新版本!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 注册client, 该方法会将app注册到微博客户端
        weiboApi.registerApp();
        // 准备分享内容
        String title = shareInfo.title;
        String content = shareInfo.content;
        // 检查内容最大值
        if (title != null && title.length() > 512) {
            title = title.substring(0, 512);
        }
        if (content != null && content.length() > 1024) {
            content = content.substring(0, 1024);
        }
        // 创建WebpageObject
        final WebpageObject mediaObject = new WebpageObject();
        mediaObject.title = title;
        mediaObject.description = content;
        // A fresh GUID is generated for each web page object, and actionUrl carries the jump URL
        // opened on click.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.actionUrl = shareInfo.jumpUrl;//点击跳转的地址
        // 分享图片
        Bitmap thumbnailBitmap = shareInfo.thumbnail;
        // A missing bitmap falls back to the bundled share icon, and a bitmap wider than 200 px is
        // scaled to width 200, so 640 px becomes 200, before it is compressed into thumbData.
        if (thumbnailBitmap == null) {
            thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_icon_sina)).getBitmap();
        } else if (thumbnailBitmap.getWidth() > 200) {
            thumbnailBitmap = ShareUtil.scaleBitmapByWidth(thumbnailBitmap, 200);
        }
        byte[] bytes = ShareUtil.compressImageToBytes(this, thumbnailBitmap, 16.0);
        mediaObject.thumbData = bytes;
        // 创建发送的request
        BaseRequest request;
        // 微博版本支持发送多种媒体消息，并且需要分享的图片不为空
        if (this.weiboApi.getWeiboAppSupportAPI() >= 10351 && shareInfo.bitmap != null) {
            WeiboMultiMessage multiMessage = new WeiboMultiMessage();
            // 加入文本
            if (!TextUtils.isEmpty(content)) {
                TextObject textObject = new TextObject();
                textObject.text = content;
                multiMessage.textObject = textObject;
            }
            // 加入图片
            if (shareInfo.bitmap != null) {
                int width = shareInfo.bitmap.getWidth();
                // The width is capped at 640: a 1080 px bitmap is scaled to 640, while a 500 px
                // one is passed to scaleBitmapByWidth at its own width.
                if (width > 640) {
                    // 缩小图片
                    width = 640;
                }
                Bitmap scaleBitmap = ShareUtil.scaleBitmapByWidth(shareInfo.bitmap, width);
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(scaleBitmap);
                multiMessage.imageObject = imageObject;
            }
            // 加入网页
            multiMessage.mediaObject = mediaObject;
            // 文本、图片、网页 都放在一 条微博里
            SendMultiMessageToWeiboRequest multiRequest = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the request's transaction id, in both
            // branches.
            multiRequest.transaction = String.valueOf(System.currentTimeMillis());
            multiRequest.multiMessage = multiMessage;
            request = multiRequest;
        } else {
            // 微博版本低或没有图片时，只分享网页消息
            WeiboMessage webRequest = new WeiboMessage();
            webRequest.mediaObject = mediaObject;
            // 只有网页
            SendMessageToWeiboRequest singleRequest = new SendMessageToWeiboRequest();
            singleRequest.transaction = String.valueOf(System.currentTimeMillis());
            singleRequest.message = webRequest;
            request = singleRequest;
        }
        // 分享微博
        return this.weiboApi.sendRequest(this, request);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Codes 0, 1 and 2 call the complete, cancel and error callbacks and close the screen; a
        // null response or any other code notifies nothing and leaves the screen open.
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    if (shareCallbackListener != null) {
                        shareCallbackListener.onIUiListenerCompleteWeiBo();
                    }
                    finish();
                    break;
                case 1:
                    if (shareCallbackListener != null) {
                        shareCallbackListener.onIUiListenerCancelWeiBo();
                    }
                    finish();
                    break;
                case 2:
                    if (shareCallbackListener != null) {
                        shareCallbackListener.onIUiListenerErrorWeiBo();
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * 上报统计信息
     */
    private void reportShare() {
        // Statistics go out only when ShareUtil.isUTInit is set or APP_NAME equals the name
        // checked here; any exception, including a null APP_NAME, is only logged, so the share
        // still proceeds.
        try {
            // 调用UT数据上报接口
            if (ShareUtil.isUTInit || ShareUtil.APP_NAME.equals("wdbuyer")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ShareUtil.APP_SHARE_LOG_KEY_ID, shareInfo.requestId);
                params.put(ShareUtil.APP_SHARE_LOG_KEY_FROM, shareInfo.reportType);
                params.put(ShareUtil.APP_SHARE_LOG_KEY_CHANNEL, ShareUtil.WEIBO_LOG);
                params.put(ShareUtil.APP_SHARE_LOG_KEY_SHARE_RELATIN, ShareUtil.APP_SHARE_LOG_KEY_SHARE_RELATIN_VALUE);
                WDUT.commitClickEvent(ShareUtil.APP_SHARE_LOG_VALUE, params);
            }
        } catch (Exception ex) {
            LOG.d("not init app reporter" + ex.toString());
        }
        // 调用DataCollect处理Log
        if (LoggerConfig.isEnable()) {
            LOG.d("share to " + ShareUtil.WEIBO_LOG + "." + shareInfo.toString());
        }
    }

    private SwipeWindowHelper swipeWindowHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // The swipe helper sees each touch first, and normal dispatch runs only when the helper
        // does not consume it.
        return swipeWindowHelper.processTouchEvent(evt) || super.dispatchTouchEvent(evt);
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // No finish listener is held here, so only the swipe helper needs releasing before the
        // superclass teardown.
        swipeWindowHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent evt) {
        super.dispatchTouchEvent(evt);
    }

}
