package com.jalnelix.expcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.adapter.PreviewPagerAdapter;

import java.util.List;

/**
 * The image preview's pages (PreviewPagerAdapter), where a tap on a photo also goes to a listener.
 */
public class PhotoPagerAdapter extends PreviewPagerAdapter {
    private View.OnClickListener onItemClickListener;

    public PhotoPagerAdapter(List<? extends View> photos, Context context) {
        super(photos, context);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View photo = (View) super.instantiateItem(container, position);
        photo.setOnClickListener(onItemClickListener);
        return photo;
    }
}
