/*
 * A fixed-size popup that shows one face item enlarged. The caller stores the item with
 * setFaceItem, and showing the popup at a location starts the image load, so the item has to be
 * set before showAtLocation is called. The image is read from the face cache directory when the
 * file exists there, otherwise from the item's remote url, and animated items are loaded as
 * animations.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.FileUtil2;

public class FacePreviewWindow extends PopupWindow {

    private FaceItem mItemBean;
    private ImageView mFaceView;
    private RelativeLayout mFaceContainer;

    public FacePreviewWindow(Context context) {
        // The content view is inflated without a parent, and the window is 150dp square, converted
        // to pixels for the screen's density.
        super(LayoutInflater.from(context).inflate(R.layout.lib_im_widget_face_preview, null),
                DensityUtil.dip2px(context, 150.0F),
                DensityUtil.dip2px(context, 150.0F));
        mFaceContainer = (RelativeLayout) getContentView().findViewById(R.id.lib_im_layout_face_container);
        // The image view comes from the shared image loader so that the same loader can fill it
        // later; it is added to fill the whole container.
        mFaceView = IMLoadImageUtil.getImageLoader().createImageView(context);
        mFaceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mFaceContainer.addView(mFaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setFaceItem(FaceItem item) {
        mItemBean = item;
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The load runs after the window is shown and reads mItemBean's fields directly, so a null
        // item throws a NullPointerException here.
        loadPreviewFace();
    }

    private void loadPreviewFace() {
        String path;
        String url;
        boolean isAnim = false;
        // Animated items use fileAnimName and loadAnimUrl; static items use fileName and loadUrl;
        // both are looked up under the group's name in the cache directory.
        if (mItemBean.isAnim) {
            path = FaceManager.getInstance().getCacheDirPath() + mItemBean.groupName
                    + "/" + mItemBean.fileAnimName;
            url = mItemBean.loadAnimUrl;
            isAnim = true;
        } else {
            path = FaceManager.getInstance().getCacheDirPath() + mItemBean.groupName
                    + "/" + mItemBean.fileName;
            url = mItemBean.loadUrl;
        }
        // Fall back to the remote url when the face is not cached locally
        if (!FileUtil2.exists(path)) {
            path = url;
        }
        ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
                .setUrl(path).setAnimated(isAnim).build();
        // The view's tag holds the last url that was loaded, so showing the same face again skips
        // the reload; a null url loads nothing and leaves the previous image.
        if (imageOptions.getUrl() != null && !imageOptions.getUrl().equals(mFaceView.getTag(R.string.image_view_key))) {
            mFaceView.setTag(R.string.image_view_key, imageOptions.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(mFaceView, imageOptions, null);
        }

    }


}
