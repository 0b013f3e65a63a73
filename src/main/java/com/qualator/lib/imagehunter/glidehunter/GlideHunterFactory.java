/*
 * Implements IHunterFactory by wrapping whichever host it is given, a context, activity, fragment
 * activity, platform fragment or AndroidX fragment, in a new GlideHunter; nothing is cached, so
 * every call returns a fresh instance.
 */
package com.qualator.lib.imagehunter.glidehunter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;

import com.qualator.framework.annotation.Export;
import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

/**
 * Glide图片加载框架实现
 */
@Export
public class GlideHunterFactory implements IHunterFactory{

    @Override
    public IHunter create(Context context) {
        return new GlideHunter(context);
    }

    @Override
    public IHunter create(Activity activity) {
        return new GlideHunter(activity);
    }

    @Override
    public IHunter create(FragmentActivity fragmentActivity) {
        return new GlideHunter(fragmentActivity);
    }

    @Override
    public IHunter create(Fragment fragment) {
        return new GlideHunter(fragment);
    }

    /**
     * AndroidX fragments have their own overload, separate from android.app.Fragment.
     */
    @Override
    public IHunter create(androidx.fragment.app.Fragment fragment) {
        return new GlideHunter(fragment);
    }
}
