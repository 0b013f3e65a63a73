/*
 * Renders face messages. Each row holds an image view, created by the configured image loader,
 * inside a FrameLayout, and handleMessage picks one of three loading paths. A nonzero face id
 * takes the custom path, sized from the image's own dimensions. Otherwise the face is looked up in
 * a local fixed face group by its summary text, and the animated or static path prefers a cached
 * local file before the URL. A tag on the image view holds the last requested URL, so rebinding
 * the same URL skips a reload.
 */
package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.FileUtil2;

import java.util.Iterator;
import java.util.List;

public class BigFaceMsgItemViewProxy extends CommonMsgItemViewProxy {
    /**
     * View tag id, read from a string resource in the static block, under which the face view
     * stores its last requested URL.
     */
    private static final int IMAGE_VIEW_KEY;

    public BigFaceMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup viewGroup) {
        View view = null;
        LayoutInflater emInflater = LayoutInflater.from(context);
        if (2 == message.mMsgDirect) {
            view = emInflater.inflate(R.layout.lib_im_row_received_big_face, null);
        } else {
            view = emInflater.inflate(R.layout.lib_im_row_send_big_face, null);
        }

        return view;
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.faceContainer = (FrameLayout) view.findViewById(R.id.im_face_item_chat_img);
        // The image view comes from the active image loader, so displayImage later gets a view it
        // created; it is added to the container once per holder.
        holder.faceView = IMLoadImageUtil.getImageLoader().createView(view.getContext());
        holder.faceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.faceContainer.addView(holder.faceView);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage message, CommonViewHolder h, int position) {
        BigFaceMsgContent content = (BigFaceMsgContent) message.mMsgContent;
        long faceId = content.getFaceId();
        String customUrl = content.getFaceCustomUrl();
        String animUrl = content.getFaceAnimUrl();
        String url = content.getFaceUrl();

        // Only faces without a business id (faceId 0) are matched against the local face groups.
        FaceItem faceItem = null;
        if (faceId == 0) {
            faceItem = findFaceItem(content.getFaceGroupName(), content.getSummary());
        }

        // A missing animation URL is filled from the matched local item, so a local face can still
        // take the animated path.
        if (TextUtils.isEmpty(animUrl) && faceItem != null) {
            animUrl = faceItem.loadAnimUrl;
        }

        // The custom path picks customUrl, else animUrl, else the plain url. caluteImageSize sizes
        // the view first, then loadCustomFace sets its own width and height, which replace those.
        if (faceId != 0) {
            //business custom face
            if (TextUtils.isEmpty(customUrl)) {
                customUrl = animUrl;
            }

            url = TextUtils.isEmpty(customUrl) ? url : customUrl;
            caluteImageSize(context, (ViewHolder) h, url);

            // The animated flag reflects whether any animUrl exists, even when customUrl was
            // chosen instead.
            loadCustomFace(context, (ViewHolder) h, url, !TextUtils.isEmpty(animUrl));
        } else {
            if (!TextUtils.isEmpty(animUrl)) {
                loadAnimFace(context, (ViewHolder) h, animUrl, faceItem);
            } else {
                loadNormalFace(context, (ViewHolder) h, url, faceItem);
            }
        }
    }

    /**
     * Fits the image into a 120dp square by aspect ratio. At 3x density maxsize is 360px, so ratio
     * 2 gives 180 by 360 and ratio 0.5 gives 360 by 180.
     */
    private void loadCustomFace(Context context, ViewHolder h, String customUrl, boolean isAnimated) {
        BitmapUtils.ImageSize2 imageSize = BitmapUtils.getImageSize(customUrl);

        int maxsize = DensityUtil.dip2px(context, 120.0F);
        int width;
        int height;
        if (imageSize.aspectRatio > 1) {
            width = (int) (maxsize / imageSize.aspectRatio);
            height = maxsize;
        } else {
            width = maxsize;
            height = (int) (imageSize.aspectRatio * maxsize);
        }

        // Runs after the ratio fit and replaces it: an image smaller than the box on both sides
        // keeps its native pixel size, for example 100 by 80.
        if (imageSize.width < maxsize && imageSize.height < maxsize) {
            width = imageSize.width;
            height = imageSize.height;
        }

        // An unknown ratio (0) overrides both earlier results with the full square.
        if (imageSize.aspectRatio == 0) {
            width = maxsize;
            height = maxsize;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.faceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        h.faceView.setLayoutParams(lp);

        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setUrl(customUrl)
                .setAnimated(isAnimated)
                .setWidth(width)
                .setHeight(height)
                .build();
        loadImage(h, options);
    }

    /**
     * Animated faces always use a fixed 120dp square, and the cached local animation file is
     * preferred over animUrl.
     */
    private void loadAnimFace(Context context, ViewHolder h, String animUrl, FaceItem faceItem) {
        int size = DensityUtil.dip2px(context, 120.0F);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.faceView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        h.faceView.setLayoutParams(lp);

        String localFile = checkLocalFace(faceItem, true);
        String dynamicUrl;
        if (localFile != null) {
            ImLog.debug("Face: in chat list load image, is local file");
            dynamicUrl = localFile;
        } else {
            ImLog.debug("Face: in chat list load image, is http load file");
            dynamicUrl = animUrl;
        }

        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setUrl(dynamicUrl)
                .setAnimated(true)
                .setWidth(size)
                .setHeight(size)
                .build();
        loadImage(h, options);
    }

    /**
     * Static faces are 64dp wide, with height scaled by the aspect ratio. At 3x density, ratio 1.5
     * gives 192 by 288, and ratio 0 gives a square.
     */
    private void loadNormalFace(Context context, ViewHolder h, String url, FaceItem faceItem) {
        BitmapUtils.ImageSize2 imageSize = BitmapUtils.getImageSize(url);

        int size = DensityUtil.dip2px(context, 64.0F);
        int width = size;
        int height;
        if (imageSize.aspectRatio == 0) {
            height = size;
        } else {
            height = (int) (imageSize.aspectRatio * size);
        }

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.faceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        h.faceView.setLayoutParams(lp);

        String localFile = checkLocalFace(faceItem, false);
        String staticUrl;
        if (localFile != null) {
            ImLog.debug("Face: in chat list load image, is local file");
            staticUrl = localFile;
        } else {
            ImLog.debug("Face: in chat list load image, is http load file");
            staticUrl = url;
        }

        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setUrl(staticUrl)
                .setWidth(width)
                .setHeight(height)
                .build();
        loadImage(h, options);
    }

    /**
     * Skips a null URL and a URL equal to the view's tag, so a reused row showing the same face is
     * not reloaded; the tag is set before the load starts.
     */
    private void loadImage(ViewHolder h, final ImageOptions options) {
        if (options.getUrl() != null && !options.getUrl().equals(h.faceView.getTag(IMAGE_VIEW_KEY))) {
            h.faceView.setTag(IMAGE_VIEW_KEY, options.getUrl());

            IMLoadImageUtil.getImageLoader().displayImage(h.faceView, options, null);
        }
    }

    /**
     * Strips square brackets from the summary, so "[smile]" becomes "smile". It then scans every
     * page of the named fixed group for the first item whose key matches. It returns null when the
     * group or the key is absent.
     */
    private FaceItem findFaceItem(String faceGroup, String summary) {
        FaceManager faceManager = FaceManager.getInstance();
        FaceGroup group = faceManager.getFixFaceGroup(faceGroup);
        if (group == null) {
            return null;
        }

        String target = summary.replaceAll("\\[", "").replaceAll("]", "").trim();
        Iterator<List<FaceItem>> iterator = group.mFaceItems.iterator();
        while (iterator.hasNext()) {
            List<FaceItem> list = iterator.next();
            Iterator<FaceItem> item = list.iterator();
            while (item.hasNext()) {
                FaceItem faceItem = item.next();
                if (faceItem.key.equals(target)) {
                    return faceItem;
                }
            }
        }

        return null;
    }

    /**
     * Builds cache dir + group name + "/" + file name, taking the animation file name when
     * isLongTime is true. Returns the path only if that file exists, otherwise null, including
     * when the chosen file name is empty.
     */
    private String checkLocalFace(FaceItem item, boolean isLongTime) {
        if (item == null) {
            return null;
        }

        String path;
        if (isLongTime) {
            if (!TextUtils.isEmpty(item.fileAnimName)) {
                path = FaceManager.getInstance().getCacheDirPath() + item.groupName + "/" + item.fileAnimName;
            } else {
                path = "";
            }
        } else {
            if (!TextUtils.isEmpty(item.fileName)) {
                path = FaceManager.getInstance().getCacheDirPath() + item.groupName + "/" + item.fileName;
            } else {
                path = "";
            }
        }

        if (FileUtil2.isFileExist(path)) {
            return path;
        }
        return null;
    }

    /**
     * Sizes the view in bands of aspectRatio: wide images split at 0.45 and 0.75, tall ones at
     * 1.34 and 2.24, equal sides get a 108dp square, and a ratio of 0 or below gets a 120dp
     * square. For example, a wide image with ratio 0.6 at 3x density gets 360 by 216.
     */
    private void caluteImageSize(Context context, ViewHolder h, String url) {
        BitmapUtils.ImageSize2 imageSize = BitmapUtils.getImageSize(url);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.faceView.getLayoutParams();

        final double aspectRatio = imageSize.aspectRatio;
        final int maxWidth = DensityUtil.dip2px(context, 120.0F);
        final int maxHeight = DensityUtil.dip2px(context, 108.0F);
        final int minWidth = DensityUtil.dip2px(context, 64.0F);
        final int minHeight = minWidth;

        int width = 0;
        int height = 0;

        if (aspectRatio > 0) {
            if (imageSize.width > imageSize.height) {
                if (aspectRatio <= 0.45) {
                    width = maxWidth;
                    height = minHeight;
                } else if (aspectRatio < 0.75 && aspectRatio > 0.45) {
                    width = maxWidth;
                    height = (int) (maxWidth * aspectRatio);
                } else {
                    // Wide images at ratio 0.75 or above take the 108dp height, with width from
                    // the pixel proportions.
                    width = (int) (maxHeight * (imageSize.width * 1.f / imageSize.height));
                    height = maxHeight;
                }
            } else if (imageSize.width < imageSize.height) {
                if (aspectRatio >= 2.24) {
                    width = minWidth;
                    height = maxWidth;
                } else if (aspectRatio < 2.24 && aspectRatio > 1.34) {
                    height = maxWidth;
                    width = (int) (maxWidth * (imageSize.width * 1.f / imageSize.height));
                } else {
                    // Tall images at ratio 1.34 or below get a 108dp width and a height of 108dp
                    // times the ratio.
                    width = maxHeight;
                    height = (int) (maxHeight * aspectRatio);
                }
            } else {
                // Equal width and height give a 108dp square.
                width = maxHeight;
                height = maxHeight;
            }

            if (IMUtils.isMsgLog()) {
                ImLog.debug("image size convert:" + "width:" + width + "-" + "height:" + height);
            }

            lp.width = width;
            lp.height = height;
            h.faceView.setLayoutParams(lp);
        } else {
            lp.width = maxWidth;
            lp.height = maxWidth;
            h.faceView.setLayoutParams(lp);
        }
    }


    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public FrameLayout faceContainer;
        public ImageView faceView;
    }

    static {
        IMAGE_VIEW_KEY = com.fenvolin.lib.im.R.string.image_view_key;
    }
}
