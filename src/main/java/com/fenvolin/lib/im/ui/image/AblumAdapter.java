package com.fenvolin.lib.im.ui.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;

import java.util.List;

/**
 * 选图页的相册菜单：每行一个文件夹（首张图、名字、张数），当前相册标为选中；同一路径算同一相册
 */
class AblumAdapter extends BaseAdapter {

    private Context mContext;
    private List<AblumInfo> mData;
    private AblumInfo mCurrentAblum;

    public AblumAdapter(Context context, List<AblumInfo> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<AblumInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setCurrentAblum(AblumInfo ablum) {
        mCurrentAblum = ablum;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lib_im_choose_image_album_item, parent, false);
            ImageView cover = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((FrameLayout) convertView.findViewById(R.id.cover)).addView(cover);
        }
        AblumInfo ablum = mData.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(ablum.name);
        ((TextView) convertView.findViewById(R.id.count)).setText(ablum.imageCount + "张");
        convertView.findViewById(R.id.selected).setVisibility(ablum.equals(mCurrentAblum) ? View.VISIBLE : View.INVISIBLE);
        if (ablum.firstImage != null) {
            ImageView cover = (ImageView) ((FrameLayout) convertView.findViewById(R.id.cover)).getChildAt(0);
            IMLoadImageUtil.getImageLoader().loadImage(cover,
                    new ImageOptions.ImageOptionsBuilder().setUrl(ablum.firstImage.path).build(), null);
        }
        return convertView;
    }

    static class AblumInfo {
        public String name;
        public String path;
        public ImageSelectorAdapter.ImageInfo firstImage;
        public List<ImageSelectorAdapter.ImageInfo> images;
        public int imageCount;

        public AblumInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AblumInfo && path.equals(((AblumInfo) o).path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
