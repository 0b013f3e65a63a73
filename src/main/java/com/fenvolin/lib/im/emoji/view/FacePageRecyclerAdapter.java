/*
 * Binds one page of a face group into a grid, and picks the cell layout and the cell size from the
 * group's kind. Each page is one inner list of the group, chosen by the index passed in, and both
 * getItemCount and onBindViewHolder read only that list. Built-in emoji come from a drawable
 * resource or from a local file. Other faces load from the group's cache directory when the file
 * is there, and otherwise from their URL through the shared image loader. Taps go straight to the
 * FacePageView callback with the tapped item.
 */
package com.fenvolin.lib.im.emoji.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.FileUtil2;

/**
 * Desc: RecyclerView adapter for each face page
 */
public class FacePageRecyclerAdapter extends RecyclerView.Adapter<FacePageRecyclerAdapter.ViewHolder> {

    /**
     * Limit for either side of a local image; larger files are decoded at half size.
     */
    private static final int MAX_LOCAL_IMAGE_WIDTH = 500;

    private Context mContext;
    private FaceGroup mGroup;
    private FacePageView.OnItemClickCallback<FaceItem> mItemCallback;
    private int mItemSize, mItemSpace;
    private int mIndex;

    public FacePageRecyclerAdapter(Context context, FaceGroup faceGroup, int innerIndex, FacePageView.OnItemClickCallback<FaceItem> callback) {
        this.mGroup = faceGroup;
        this.mIndex = innerIndex;
        this.mContext = context;
        mItemCallback = callback;
        //设置item之间的间距
        mItemSpace = DensityUtil.dip2px(context, 5);
        //设置itemSize
        if (faceGroup.isCustomFace) {
            // Custom faces use five square cells and four gaps across the screen; emoji and the
            // other faces use fixed sizes.
            mItemSize = (DensityUtil.getScreenWidth(context) - mItemSpace * 4) / 5;
        } else if (faceGroup.isEmoji) {
            mItemSize = DensityUtil.dip2px(context, 33);
        } else {
            mItemSize = DensityUtil.dip2px(context, 52);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View FaceItemView;
        if (mGroup.isEmoji) {
            FaceItemView = LayoutInflater.from(mContext).inflate(R.layout.lib_im_face_item_view, null);
        } else if (mGroup.isCustomFace) {
            FaceItemView = LayoutInflater.from(mContext).inflate(R.layout.lib_im_face_custom_item_view, null);
        } else {
            FaceItemView = LayoutInflater.from(mContext).inflate(R.layout.lib_im_face_big_item_view, null);
        }
        return new ViewHolder(FaceItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mIndex picks which inner list of the group this page shows.
        final FaceItem item = mGroup.mFaceItems.get(mIndex).get(position);

        if (item.isEmoji) {
            if (item.emojiResourceId != 0) {
                holder.faceView.setImageResource(item.emojiResourceId);
            } else {
                loadLocalFile(holder.faceView, item.loadUrl);
            }
        } else {
            // The local copy is looked up as cache dir + group name + "/" + file name, and the URL
            // falls back to loadAnimUrl when loadUrl is empty.
            String path = FaceManager.getInstance().getCacheDirPath() + item.groupName + "/" + item.fileName;
            String url = item.loadUrl;
            if (TextUtils.isEmpty(url)) {
                url = item.loadAnimUrl;
            }

            //判断网络下载还是本地文件加载
            if (!FileUtil2.isFileExist(path)) {
                ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder().setUrl(url).setWidth(mItemSize).setHeight(mItemSize).build();
                // Skips loading when the URL is null or is already recorded on this view, so a
                // recycled holder rebound to the same face does not start a second load.
                if (imageOptions.getUrl() != null && !imageOptions.getUrl().equals(holder.faceView.getTag(R.string.image_view_key))) {
                    holder.faceView.setTag(R.string.image_view_key, imageOptions.getUrl());
                    IMLoadImageUtil.getImageLoader().loadImage(holder.faceView, imageOptions, null);
                }
            } else {
                // Clears the recorded URL so that a later network bind of this holder is not
                // skipped by the check above.
                holder.faceView.setTag(R.string.image_view_key, null);
                loadLocalFile(holder.faceView, path);
            }

            // textView is null when the inflated layout has no im_face_item_text_view, and then no
            // key text is shown.
            if (holder.textView != null) {
                holder.textView.setText(item.key);
            }
        }

        // A new listener on each bind captures the item now at this position and replaces the
        // listener from the holder's last position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemCallback.onClick(v, item);
            }
        });
    }

    /**
     * Decodes in two passes, first only the bounds and then the pixels, halving both sides when
     * either side exceeds 500; an 800 x 400 image decodes as 400 x 200, while a 500 x 500 image
     * stays full size.
     */
    private void loadLocalFile(ImageView view, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w > MAX_LOCAL_IMAGE_WIDTH || h > MAX_LOCAL_IMAGE_WIDTH) {
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView faceView;
        RelativeLayout faceContainer;
        TextView textView;

        public ViewHolder(View FaceItemView) {
            super(FaceItemView);
            // Each of the three layouts is expected to hold a RelativeLayout with this id; it is
            // sized to mItemSize and receives the loader's image view.
            faceContainer = (RelativeLayout) FaceItemView.findViewById(R.id.im_face_item_container);
            faceContainer.getLayoutParams().width = mItemSize;
            faceContainer.getLayoutParams().height = mItemSize;
            faceView = IMLoadImageUtil.getImageLoader().createImageView(FaceItemView.getContext());
            faceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            faceContainer.addView(faceView, layoutParams);

            textView = (TextView) FaceItemView.findViewById(R.id.im_face_item_text_view);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of this page's inner list only, not of the whole group.
        return mGroup.mFaceItems.get(mIndex).size();
    }
}
