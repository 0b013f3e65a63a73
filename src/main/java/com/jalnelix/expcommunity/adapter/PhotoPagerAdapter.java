package com.jalnelix.expcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages through photo views made by the caller, one a page; a tap and a long press on a photo go to the listeners.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final List<? extends View> photos;
    private final Context context;
    private View.OnClickListener onItemClickListener;
    private View.OnLongClickListener onItemLongClickListener;

    public PhotoPagerAdapter(List<? extends View> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View photo = photos.get(position);
        if (photo.getParent() instanceof ViewGroup) {
            ((ViewGroup) photo.getParent()).removeView(photo);
        }
        photo.setOnClickListener(onItemClickListener);
        photo.setOnLongClickListener(onItemLongClickListener);
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
