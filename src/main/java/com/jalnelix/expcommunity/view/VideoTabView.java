package com.jalnelix.expcommunity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.model.response.DetailLinkBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 视频显示组件
 */
public class VideoTabView extends FrameLayout implements View.OnClickListener {
    private String coverUrl;
    private LinearLayout webContent;
    private ImageView playImg;
    private WdImageView videoCover;
    private WebView webView;
    private String videoUrl;

    private PlayVideoListener playVideoListener;
    private ImageView cancelBtn;
    private CancelVideoListener cancelVideoListener;

    public VideoTabView(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTabView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoTabView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_tab, this, true);
        playImg = findViewById(R.id.play_img);
        cancelBtn = findViewById(R.id.cancel_btn);
        videoCover = findViewById(R.id.video_play_img);
        webContent = findViewById(R.id.webview_content);
        cancelBtn.setOnClickListener(this);
    }

    public void setLinkData(DetailLinkBean linkData, boolean playable) {
        videoUrl = linkData.url;
        coverUrl = linkData.urlImage;
        if (!TextUtils.isEmpty(coverUrl)) {
            videoCover.showImgWithUri(coverUrl);
        }
        if (playable) {
            videoCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
        }
    }

    public void setVideoData(String videoUrl, String coverUrl, boolean playable) {
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;

        if (!TextUtils.isEmpty(this.coverUrl)) {
            videoCover.showImgWithUri(this.coverUrl);
        }
        if (playable) {
            videoCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                    if(playVideoListener != null){
                        playVideoListener.onPlay();
                    }
                }
            });
        }
    }

    private void playVideo(){
        if (!TextUtils.isEmpty(videoUrl)) {
            if (videoUrl.toLowerCase().endsWith(".mp4")) {
                // 系统播放方式
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                } else {
                    ToastUtils2.showToast(getContext(), "无法打开视频", Toast.LENGTH_SHORT);
                }
            } else {
                loadInWebView(videoUrl);
            }
        }
    }

    private void loadInWebView(String url) {
        webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);

        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//是否可以打开窗口
        // 适配5.0以上的系统，Webview无法支持http+https混合使用的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webContent.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webContent.setVisibility(VISIBLE);
        videoCover.setVisibility(GONE);
        playImg.setVisibility(GONE);
        webView.loadUrl(url);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseWebView();
    }

    /**
     * 显示/隐藏删除按钮
     */
    public  VideoTabView setCancelVisible(boolean hide){
        if(hide){
            cancelBtn.setVisibility(VISIBLE);
        }else {
            cancelBtn.setVisibility(GONE);
        }
        return this;
    }

    private void releaseWebView() {
        webContent.removeView(webView);
        playImg.setVisibility(VISIBLE);
        videoCover.setVisibility(VISIBLE);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel_btn){
            cancelVideoListener.cancelVideoTab();
        }
    }

    public void setCancelVideoListener(CancelVideoListener cancelVideoListener){
        this.cancelVideoListener = cancelVideoListener;
    }

    public void setPlayVideoListener(PlayVideoListener playVideoListener){
        this.playVideoListener = playVideoListener;
    }

    public  interface CancelVideoListener{
        void cancelVideoTab();
    }

    public interface PlayVideoListener{
        void onPlay();
    }
}
