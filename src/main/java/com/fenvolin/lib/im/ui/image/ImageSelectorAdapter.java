/*
 * Backs a grid of local photos for picking. When the camera is shown, position 0 is a camera tile,
 * and every other position shows the thumbnail of the ImageInfo at that same index of the list
 * passed in. The list is held by reference, so removeAll, addData and setData change the caller's
 * list and then refresh the grid. Selection state lives in mSelectedImages as image paths, and
 * getView reads it on each bind to set the status view. Taps go to the registered listener with
 * the tapped status view and position, and the listener must change the selection and redraw.
 */
package com.fenvolin.lib.im.ui.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册适配器
 */
class ImageSelectorAdapter extends BaseAdapter {
    /**
     * The two values must stay 0 and 1, because BaseAdapter requires getItemViewType to return
     * values from 0 up to getViewTypeCount minus one.
     */
    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_NORMAL = 1;

    public interface ImageSelectorClickListener {
        void onItemSelected(View statusView, int position);
    }


    /**
     * Used as a key for View.setTag(int, Object), which accepts only an application resource id as
     * its key, hence a string resource here.
     */
    private final static int IMAGE_VIEW_KEY = R.string.image_view_key;


    private List<ImageInfo> mData;
    /**
     * Paths of the chosen images, matched against ImageInfo.path in getView; getSelectedImages
     * hands out this same list, not a copy.
     */
    private List<String> mSelectedImages = new ArrayList<>();
    private Context mContext;
    private ImageSelectorClickListener mImageSelectorClickListener;

    private LayoutInflater mInflater;
    private boolean isShowCamera = true;
    /**
     * Only the value 1 shows the selection status view on each tile.
     */
    private int mChooseMode = 0;


    public ImageSelectorAdapter(Context context, List<ImageInfo> data, int chooseMode) {
        mContext = context;
        mData = data;
        mChooseMode = chooseMode;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts mData only; with the camera shown, position 0 renders the camera tile and never
        // reads mData.get(0).
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ImageInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the same list that was passed to the constructor, since mData holds it by reference.
     */
    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void addData(List<ImageInfo> data) {
        // A null or empty batch is ignored and triggers no refresh.
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setData(List<ImageInfo> data) {
        // Null or empty input clears the grid, unlike addData, which ignores it.
        if (data != null && !data.isEmpty()) {
            mData.clear();
            mData.addAll(data);
        } else {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedImages() {
        return mSelectedImages;
    }

    /**
     * Does not refresh the grid; the status view only shows the change after the next
     * notifyDataSetChanged or rebind.
     */
    public void addSelectedImages(String params) {
        mSelectedImages.add(params);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // isShowCamera is never changed in this class, so position 0 is always the camera tile.
        if (isShowCamera && position == 0) {
            type = TYPE_CAMERA;
        } else {
            type = TYPE_NORMAL;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_CAMERA) {
            // The camera tile is inflated anew on each call and its tag cleared, so a recycled
            // camera view is never taken for a ViewHolder.
            convertView = mInflater.inflate(R.layout.lib_im_choose_image_camera,
                    null);
            convertView.setTag(null);
        } else if (type == TYPE_NORMAL) {
            final ViewHolder holder;
            // The loader-created ImageView is added to the frame once per inflated row, and
            // recycled rows reuse it through the holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lib_im_choose_image_item, null);
                holder = new ViewHolder();
                holder.flyImageView = (FrameLayout) convertView.findViewById(R.id.fry_image);
                holder.imageView = IMLoadImageUtil.getImageLoader().createImageView(mContext);
                holder.flyImageView.addView(holder.imageView);
                holder.statusView = convertView.findViewById(R.id.status);
                holder.mImageContainer = (RelativeLayout) convertView.findViewById(R.id.im_choose_status_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImageInfo current = mData.get(position);
            // Thumbnails are requested at a quarter of the screen size, e.g. 270 by 480 pixels on
            // a 1080 by 1920 screen.
            ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
                    .setUrl(current.path)
                    .setWidth(DeviceUtils2.getScreenWidth(mContext) / 4)
                    .setHeight(DeviceUtils2.getScreenHeight(mContext) / 4)
                    .setPlaceholderRes(R.color.im_picwall_default)
                    .build();
            // If getUrl returns null, equals throws before the tag is set; the exception is logged
            // and the tile keeps its previous image.
            try {
                //仅在图片地址变化时重新加载
                if (!imageOptions.getUrl().equals(holder.imageView.getTag(IMAGE_VIEW_KEY))) {
                    holder.imageView.setTag(IMAGE_VIEW_KEY, imageOptions.getUrl());
                    IMLoadImageUtil.getImageLoader().loadImage(holder.imageView, imageOptions, null);
                }
            } catch (NullPointerException ex) {
                ImLog.warn("ImageSelectorAdapter getView fail:" + ex.getMessage());
            }
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Selection is matched by path string, so two entries with the same path show the same
            // state.
            boolean isSelected = mSelectedImages.contains(current.path);
            holder.statusView.setVisibility(mChooseMode == 1 ? View.VISIBLE : View.GONE);
            holder.statusView.setSelected(isSelected);
            // The listener is set again on every bind so that the captured position and statusView
            // belong to the row this recycled view now shows.
            holder.mImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageSelectorClickListener != null) {
                        mImageSelectorClickListener.onItemSelected(holder.statusView, position);
                    }
                }
            });
        }

        return convertView;
    }

    public void setImageSelectorClickListener(ImageSelectorClickListener imageSelectorClickListener) {
        mImageSelectorClickListener = imageSelectorClickListener;
    }

    public List<ImageInfo> getAdapterData() {
        return mData;
    }

    /**
     * Plain record of one local image; path starts as the empty string and orientation as -1 until
     * they are set.
     */
    protected static class ImageInfo {
        public final static int TYPE_IMAGE = 0;
        public final static int TYPE_CAMERA = 1;

        public int type = TYPE_IMAGE;
        public String name;
        public String path = "";
        public long datetime;
        public int orientation = -1;
        public int height;
        public int width;
        public boolean loading;
    }

    /**
     * Holds a photo row's looked-up child views in the row's tag, so rebinding skips findViewById.
     */
    private static class ViewHolder {
        private FrameLayout flyImageView;
        private ImageView imageView;
        private View statusView;
        private RelativeLayout mImageContainer;
    }
}
