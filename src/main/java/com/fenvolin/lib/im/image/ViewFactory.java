/*
 * Makes one view of type T from a Context; ImageLoader fixes T to ImageView.
 */
package com.fenvolin.lib.im.image;

import android.content.Context;

/**
 * 各个原生view的工厂类
 */
public interface ViewFactory<T> {
	T createView(Context context);
}
