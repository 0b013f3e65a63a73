/*
 * Inflates a layout that holds a video view and a picture view and shows exactly one of them.
 * showVideo hides the picture and hands the URL and cover image to the video view, and showPicture
 * does the reverse. Both constructors run initView, so the two child fields are set before any
 * other method runs.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.goods.R;

public class VideoImgView extends RelativeLayout {
    public VideoImgView(Context context) {
        super(context);
        initView();
    }

    public VideoImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_videoimg_layout, this);
        videoView = findViewById(R.id.video);
        picView = findViewById(R.id.pic);
    }

    public void showVideo(String videoUrl, String videoImg) {
        videoView.setVisibility(VISIBLE);
        picView.setVisibility(GONE);

        videoView.setVideoId(videoUrl, videoImg);
    }

    public void showPicture(String picUrl) {
        videoView.setVisibility(GONE);
        picView.setVisibility(VISIBLE);

        picView.load(picUrl);
    }

    public CommonVideoView getVideoView(){
        return videoView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the video with this view's own specs after the normal pass, so the video
        // gets the full size offered to this view.
        videoView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Stretches the picture over this view's whole area. r - l and b - t are the width and
        // height, so l = 10 and r = 370 give a width of 360.
        picView.layout(0, 0, r - l, b - t);
    }

    private CommonVideoView videoView;
    private CommentImageView picView;
}
