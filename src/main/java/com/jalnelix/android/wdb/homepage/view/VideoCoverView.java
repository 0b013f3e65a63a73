/*
 * Fills its parent with one WdImageView inflated from a layout and loads video cover images into
 * it. loadCover builds a fetch request asking for PNG at the given width and height, then also
 * loads the plain URL. setCoverImg loads the URL as is. Both turn a null URL into an empty string
 * before passing it on.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.homepage.R;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class VideoCoverView extends FrameLayout {
    private Context context;

    private WdImageView cover;

    public VideoCoverView(Context context) {
        super(context);
        initView(context);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Asks to match the parent in both directions. A parent that adds this view with its own
        // layout params replaces these.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        inflate(this.context, R.layout.wdb_homepage_video_cover_view, this);
        cover = findViewById(R.id.cover);
    }

    public void loadCover(String coverUrl, int width, int height) {
        // A null URL is turned into "" before Uri.parse.
        WdFetcherBuilder builder = WdFetcherBuilder
                .newBuilderWithSource(Uri.parse(coverUrl == null ? "" : coverUrl))
                .setImgFormat(WdImageUrl.Format.PNG.name())
                .setWidth(width)
                .setHeight(height);
        cover.load(builder);
        cover.load(TextUtils.isEmpty(coverUrl) ? "" : coverUrl);
    }

    public void setCoverImg(final String url){
        // A null url is passed on as "".
        cover.load(url == null ? "" : url);
    }
}
