/*
 * Base fragment for effect panels. Subclasses give a name and apply or clear their effect; the
 * page may call the empty show, progress, hide and release hooks and offers back presses first. By
 * default an effect is neither selectable nor enabled.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public abstract class BaseEffectFragment extends Fragment {
    private static final String TAG = "BaseEffectFragment";

    public boolean isEffectSelectable() {
        return false;
    }

    public boolean isEffectEnabled() {
        return false;
    }

    /**
     * Returns null unless the fragment is attached and added, so callers must check for null
     * before using the activity.
     */
    public Activity getAttachedActivity() {
        if (isDetached()) {
            return null;
        }
        if (!isAdded()) {
            return null;
        }
        return getActivity();
    }

    /**
     * The page offers the back press to its panels first; a panel that closes itself on it
     * returns true.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public abstract String getEffectName();
    public abstract void applyEffect();
    public abstract void clearEffect();

    public void onEffectShow() {}
    public void onEffectProgress(long progressUs) {}
    public void onEffectHide() {}
    public void onEffectRelease() {}
}
