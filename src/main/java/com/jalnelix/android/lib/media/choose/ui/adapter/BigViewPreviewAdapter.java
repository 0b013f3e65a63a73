/*
 * Supplies ViewPager2 with one full-screen preview fragment per PickerAsset and picks a video,
 * GIF, image or empty fragment from the asset's type. Created fragments are kept in a small cache
 * keyed by asset. Page ids come from each asset's hashCode, so getItemId and containsItem agree on
 * which pages still exist after setAssets or clearAll replaces or empties the list.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalnelix.android.lib.media.base.util.FileTypeUtils;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.ui.BigGifViewPreviewFragment;
import com.jalnelix.android.lib.media.choose.ui.BigImagePreviewFragment;
import com.jalnelix.android.lib.media.choose.ui.BigPreViewFragment;
import com.jalnelix.android.lib.media.choose.ui.BigVideoPreviewFragment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BigViewPreviewAdapter extends FragmentStateAdapter {

    private static final String TAG = "BigViewPreviewAdapter";

    private List<PickerAsset> assets;

    /**
     * Insertion-ordered map that drops its oldest entry as soon as a sixth one is added, so it
     * holds at most five fragments. Lookups depend on PickerAsset equals and hashCode.
     */
    private final LinkedHashMap<PickerAsset, Fragment> fragmentCache = new LinkedHashMap<PickerAsset, Fragment>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<PickerAsset, Fragment> eldest) {
            return size() > 5;
        }
    };

    public BigViewPreviewAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setAssets(List<PickerAsset> assets) {
        // The list is stored by reference, not copied, so clearAll later empties the caller's own
        // list.
        this.assets = assets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (assets != null && position < assets.size()) {
            PickerAsset asset = assets.get(position);
            // An asset seen before gets its cached fragment back instead of a new one.
            if (fragmentCache.get(asset) != null) {
                return fragmentCache.get(asset);
            }
            BigPreViewFragment fragment;
            // Videos are checked first. Other assets then go through a GIF check on the file at
            // their path. Only assets that pass neither check fall to isImage, and failing that,
            // to the empty fragment.
            if (asset.isVideo()) {
                fragment = BigVideoPreviewFragment.newInstance(BigVideoPreviewFragment.class, asset);
            } else {
                // 过滤 gif
                if (FileTypeUtils.isGif(new File(asset.getPath()))) {
                    fragment = BigGifViewPreviewFragment.newInstance(BigGifViewPreviewFragment.class, asset);
                } else {
                    if (asset.isImage()) {
                        fragment = BigImagePreviewFragment.newInstance(BigImagePreviewFragment.class, asset);
                    } else {
                        fragment = BigPreViewFragment.Empty.newInstance(BigPreViewFragment.Empty.class, asset);
                    }
                }
            }
            fragmentCache.put(asset, fragment);
            Log.i(TAG, " current create position: " + position + " path: " + asset.getPath() + " fragment: " + fragment + " size: " + getItemCount());
            return fragment;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the asset rather than the position, so a moved asset keeps its page.
        // Positions past the end of the list fall back to the base id.
        if (position < assets.size()) {
            return assets.get(position).hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        // Matches the hash-based ids handed out by getItemId.
        if (assets != null) {
            // Linear scan over every asset. A null list yields false.
            for (PickerAsset asset : assets) {
                if (asset.hashCode() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearAll() {
        for (int i = 0, size = fragmentCache.size(); i < size; i++) {
            // 遍历
            Fragment fragment = fragmentCache.get(i);
        }
        if (assets != null) {
            // Clears the list in place and then the cache, and the notify that follows rebuilds
            // ViewPager2 with zero pages.
            assets.clear();
        }
        fragmentCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return assets == null ? 0 : assets.size();
    }
}
