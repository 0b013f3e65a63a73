package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.others.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片页的图片网格：type 为 1 的一项是拍照入口，其余是本地图片；选中的图片按路径记在 selectedImages 里
 */
public class ImageAdapter extends BaseAdapter {

    public interface ImageSelectListener {
        void onItemSelected(View statusView, int position);
    }

    private final static int IMAGE_VIEW_KEY = R.string.image_view_key;

    private Context context;
    private List<ImageItem2> images;
    private ArrayList<String> selectedImages = new ArrayList<>();
    private int mode;
    private ImageSelectListener imageSelectListener;
    private LayoutInflater inflater;

    public ImageAdapter(Context context, List<ImageItem2> images, int mode) {
        this.context = context;
        this.images = images;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    public void setImageSelectListener(ImageSelectListener listener) {
        imageSelectListener = listener;
    }

    public ImageItem2 getImageItem(int position) {
        return images.get(position);
    }

    public List<ImageItem2> getImages() {
        return images;
    }

    public List<String> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(String path) {
        selectedImages.add(path);
    }

    public void setImages(List<ImageItem2> list) {
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    public void addImages(List<ImageItem2> list) {
        images.addAll(list);
        notifyDataSetChanged();
    }

    public void clearImages() {
        images.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return images.get(position).type == 1 ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            return convertView != null ? convertView : inflater.inflate(R.layout.lib_im_choose_image_camera, parent, false);
        }
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lib_im_choose_image_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = IMLoadImageUtil.getImageLoader().createImageView(context);
            ((FrameLayout) convertView.findViewById(R.id.fry_image)).addView(holder.imageView);
            holder.statusView = convertView.findViewById(R.id.status);
            holder.statusContainer = convertView.findViewById(R.id.im_choose_status_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem2 item = images.get(position);
        if (!item.path.equals(holder.imageView.getTag(IMAGE_VIEW_KEY))) {
            holder.imageView.setTag(IMAGE_VIEW_KEY, item.path);
            ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                    .setUrl(item.path)
                    .setWidth(DeviceUtils2.getScreenWidth(context) / 4)
                    .setHeight(DeviceUtils2.getScreenHeight(context) / 4)
                    .setPlaceholderRes(R.color.im_picwall_default)
                    .build();
            IMLoadImageUtil.getImageLoader().loadImage(holder.imageView, options, null);
        }
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.statusView.setVisibility(mode == ChooseImageActivity.CHOOSE_MODE_MULTI ? View.VISIBLE : View.GONE);
        holder.statusView.setSelected(selectedImages.contains(item.path));
        holder.statusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageSelectListener != null) {
                    imageSelectListener.onItemSelected(holder.statusView, position);
                }
            }
        });
        return convertView;
    }

    public static class ImageItem2 {
        public int type;
        public String path = "";
        public String name;
        public long dateModified;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private View statusView;
        private View statusContainer;
    }
}
