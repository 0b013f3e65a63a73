package com.fenvolin.lib.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;

import java.util.List;

/**
 * 预览页的每页一张图片（本地路径），按页面高度加载
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mImages;
    private int mHeight;

    public PreviewPagerAdapter(Context context, List<String> images, int height) {
        mContext = context;
        mImages = images;
        mHeight = height;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public List<String> getImages() {
        return mImages;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageOptions options = new ImageOptions.ImageOptionsBuilder().setUrl(mImages.get(position))
                .setHeight(mHeight).build();
        IMLoadImageUtil.getImageLoader().displayImage(imageView, options, null);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
