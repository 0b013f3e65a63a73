/*
 * Defines how description images, video covers, videos and comment images are bound to their
 * views, leaving each binding to a subclass working with a bean type T.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.jalnelix.android.wdb.goods.view.CommentImageView;
import com.jalnelix.android.wdb.goods.view.VideoImgView;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * WdImage辅助
 */

public abstract class DescriptionImageRenderer<T> {

    abstract public void bindImage(Context context, WdImageView imageView, int position);

    abstract public void bindVideoCover(Context context, VideoImgView videoView, T descriptionBean);

    abstract public void bindVideo(Context context, VideoImgView videoView, T descriptionBean);

    abstract public void bindCommentImage(Context context, CommentImageView videoView, T imgBean);

    /**
     * Builds a CommentImageView typed as WdImageView, with region decode mode 2, a light grey
     * #f5f5f5 background and center-crop scaling.
     */
    public WdImageView createImageView(Context context) {
        CommentImageView wdImageView = new CommentImageView(context);
        wdImageView.setUseRegionDecode(2);
        wdImageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        wdImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return wdImageView;
    }
}
