/*
 * Shows a product-description video in one of two ways, chosen by the bound bean's video type.
 * Type "3" plays in the embedded GoodsDetailVideoView as soon as data is bound. Any other type
 * shows a cover with a play button, and a click on the cover builds a WDBWebView in the container
 * that loads the video URL. bindData stores the bean's fields, which bindClick and playVideo then
 * read. releaseWebView tears the WebView down and brings the cover back when the window hides or
 * the view detaches.
 */
package com.jalnelix.android.wdb.goods.view.commodity.detailchild;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionVideoBean;
import com.jalnelix.android.wdb.goods.bean.message.GoodsVideoMessage;
import com.jalnelix.android.wdb.goods.view.GoodsDetailVideoView;
import com.jalnelix.android.wdb.webview.WDBWebView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 *   商品描述 视频相关布局
 *   商品详情子页View
 */
public class DescriptionVideoView extends FrameLayout {

    /**
     * Loaded into the WebView during release so the video page is unloaded before the WebView is
     * destroyed.
     */
    public static final String BLANK_URL = "about:blank";
    private WDBWebView webView;
    private RelativeLayout webViewContainer;
    /**
     * True while a WebView sits in the container; createWebView sets it and releaseWebView clears
     * it, so repeated clicks do not stack WebViews.
     */
    public boolean webViewAdded = false;
    private WdImageView coverImage;
    private ImageView coverButton;
    private GoodsDetailVideoView videoView;

    //视频id
    private String videoId;
    //视频播放封面，播放时这个作为视频缩略图
    private String faceUrl;
    //视频类型："3" 时用 GoodsDetailVideoView 播放，否则用 WebView 加载视频地址
    private String videoType;
    //视频地址
    private String videoUrl;


    public DescriptionVideoView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Both constructors call this, so every child field is set before bindData can run.
     */
    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_description_video_view, this, true);
        coverImage = findViewById(R.id.cover_page);
        coverButton = findViewById(R.id.cover_btn);
        webViewContainer = findViewById(R.id.webview_container);
        videoView = findViewById(R.id.wd_video_view);
    }

    /**
     * When the window becomes GONE or INVISIBLE, the WebView is released so the cover shows again
     * when the window returns.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            if (webView != null) {
                releaseWebView();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs even when no WebView exists; in that case it only empties the container and shows
        // the cover again.
        releaseWebView();
    }


    /**
     * A null bean hides the whole view; otherwise the type decides which player's views are
     * visible, then the fields are stored and click handling is set up.
     */
    public void bindData(final DescriptionVideoBean data, final String trackParam) {
        if (data == null) {
            setVisibility(View.GONE);
            return;
        }

        //新型视频
        if ("3".equals(data.videoType)) {
            videoView.setVisibility(VISIBLE);
            webViewContainer.setVisibility(GONE);
            coverImage.setVisibility(GONE);
            coverButton.setVisibility(View.GONE);
        } else {
            //老视频
            videoView.setVisibility(GONE);
            webViewContainer.setVisibility(VISIBLE);
            coverImage.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(data.faceUrl)) {
                // Reads the aspect ratio from the cover URL through WdImageUrl, passing 16/9
                // along, and sizes the cover by it before loading.
                float ratio = WdImageUrl.from(data.faceUrl).getRatioInPath(16f / 9f);
                coverImage.setAspectRatio(ratio);
                coverImage.load(data.faceUrl);
            } else {
                // Without a cover URL, an empty load and a black background take the place of the
                // cover image.
                coverImage.load("");
                float ratio = WdImageUrl.from("").getRatioInPath(16f / 9f);
                coverImage.setAspectRatio(ratio);
                coverImage.setBackgroundColor(Color.parseColor("#FF000000"));
            }
            coverButton.setVisibility(VISIBLE);
        }

        //公用属性
        this.videoUrl = data.videoUrl;
        this.videoId = data.videoId;
        this.faceUrl = data.faceUrl;
        this.videoType = data.videoType;

        bindClick(videoUrl, faceUrl, videoId, trackParam);
    }

    private void bindClick(final String videoUrl, final String faceUrl, final String videoId, final String trackParam) {
        //新型视频自动播放
        if ("3".equals(videoType)) {
            // Type "3" starts playing as soon as data is bound; other types wait for a click on
            // the cover.
            playVideo(videoUrl, faceUrl, videoId, trackParam);
        }

        // Only the cover image gets a listener, and the click event is committed whether or not
        // there is a network.
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.hasNetWork(AppUtil.getAppContext())) {
                    playVideo(videoUrl, faceUrl, videoId, trackParam);
                } else {
                    ToastManager.appDefaultToast(getContext(), "网络中断啦");
                }
                WDUT.commitClickEvent("item_video");
            }
        });
    }

    private void playVideo(String videoUrl, String faceUrl, String videoId, String utParam) {
        if ("3".equals(videoType)) {
            videoView.setVideoInfo(videoId, faceUrl, utParam);
        } else {
            //播放，发消息停掉其他播放
            sendPlayStateMessage();
            // The broadcast comes first so that other players stop before this one starts loading.
            createWebView();
            if (webView != null) {
                webView.loadUrl(videoUrl);
            }
        }
    }


    /**
     * 播放前发送消息，停止其他视频的播放
     */
    private void sendPlayStateMessage() {
        GoodsVideoMessage goodsVideoMessage = new GoodsVideoMessage();
        goodsVideoMessage.play = true;
        // Requires the view's context to be an Activity, since it is cast directly.
        goodsVideoMessage.sendMessageActivity = (Activity) getContext();
        WDMessager.getInstance().post("wdb_goods_video_play_state_change", goodsVideoMessage);
    }

    private void createWebView() {
        if (webViewAdded == false) {
            webView = new WDBWebView(getContext());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    // Returning false keeps every navigation inside this WebView instead of
                    // handing it to another app.
                    return false;
                }
            });
            coverImage.setVisibility(GONE);
            coverButton.setVisibility(GONE);
            webViewContainer.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            webViewContainer.addView(webView, layoutParams);
            webViewAdded = true;
        }
    }

    public void releaseWebView() {
        // The WebView leaves the container first and the cover returns, so the cover shows even if
        // the teardown below throws.
        webViewContainer.removeAllViews();
        coverImage.setVisibility(VISIBLE);
        coverButton.setVisibility(VISIBLE);
        try {
            if (null != webView) {
                webView.loadUrl(BLANK_URL);
                webView.stopLoading();
                webView.removeAllViews();
                webView.clearCache(false);
                webView.destroyDrawingCache();
                // clearView and freeMemory are deprecated from API 18 and 19 onward, so each runs
                // only below its level.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.clearView();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.freeMemory();
                }
                webView.destroy();
                // Clearing both lets the next play build a fresh WebView through createWebView.
                webView = null;
                webViewAdded = false;
            }
        } catch (Exception e) {
        }
    }

}
