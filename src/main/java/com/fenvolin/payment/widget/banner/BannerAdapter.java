package com.fenvolin.payment.widget.banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The items of a {@link Banner} and how one of them is drawn: its picture and its title.
 */
public abstract class BannerAdapter<T> {

    private final List<T> items;

    public BannerAdapter(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindTitle(TextView textView, T item);

    public abstract void bindImage(ImageView imageView, T item);

    void bind(ImageView imageView, TextView titleView, int position) {
        T item = items.get(position);
        bindImage(imageView, item);
        bindTitle(titleView, item);
    }
}
