/*
 * A ViewPager2 adapter that builds one ImageEditFragment per EditPhotoAsset, handing it the asset
 * and the pixel, compress, tag and preload settings through its arguments. It keeps its own
 * position-to-fragment map so callers can reach fragments for their decoration view, assets,
 * composing and change checks. setFilter and setEffect push a choice to every editable page: added
 * fragments apply it themselves, while other pages get a filter context written straight into the
 * asset. The settings are read only in createFragment, so they must be set before pages are
 * created.
 */
package melrelor.imagepreview;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * desc : ImageEditPagerAdapter
 */
public class ImageEditPagerAdapter extends FragmentStateAdapter {
    /**
     * Entries are dropped only when createFragment replaces a fragment that is not added, or on
     * release, so the map can still hold fragments that are no longer added.
     */
    private final Map<Integer, ImageEditFragment> fragments = new LinkedHashMap<>();
    private List<EditPhotoAsset> images;
    private int maxPhotoPixel;
    private boolean makeCompress;
    private boolean autoAddTag;
    /**
     * Read only when a fragment is created; changing it later does not reach existing fragments.
     */
    private boolean preLoadFragment = false;
    private Context context;

    public ImageEditPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        context = fragmentActivity;
    }

    public void setImages(List<EditPhotoAsset> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public DecorationElementContainerView getDecorationView(int pos) {
        if (getFragment(pos) == null) {
            return null;
        } else {
            return getFragment(pos).getElementContainer();
        }
    }

    /**
     * Returns only fragments currently added to their host; a mapped fragment that is not added,
     * or an unmapped position, yields null.
     */
    public ImageEditFragment getFragment(int pos) {
        if (fragments.containsKey(pos)) {
            ImageEditFragment fragment = fragments.get(pos);
            if (fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // An added fragment is reused; a stale entry is dropped and a fresh fragment is built in
        // its place.
        if (fragments.containsKey(position)) {
            ImageEditFragment fragment = fragments.get(position);
            if (fragment.isAdded()) {
                return fragment;
            } else {
                fragments.remove(position);
            }
        }
        ImageEditFragment fragment = ImageEditFragment.newInstance();
        Bundle bundle = new Bundle();
        // All argument values are captured now, so later setter calls affect only fragments
        // created afterward.
        bundle.putParcelable("ImageShowFragment_image_path", images.get(position));
        bundle.putInt("max_photo_pixel",getMaxPhotoPixel());
        bundle.putBoolean("max_make_compress", isMaxMakeCompress());
        bundle.putBoolean("auto_add_tag", autoAddTag);
        bundle.putBoolean("is_pre_load_frag", preLoadFragment);
        fragment.setArguments(bundle);
        // Registers the fragment so getFragment and the bulk methods can reach it.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Visits every mapped fragment, added or not; an exception from one fragment is caught and
     * only that position is left out.
     */
    public Map<Integer, EditPhotoAsset> getEditedAssets() {
        Map<Integer, EditPhotoAsset> assets = new HashMap<>();
        for (Integer pos : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(pos);
            try {
                if (fragment != null) {
                    assets.put(pos, fragment.getPhotoAsset());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return assets;
    }

    /**
     * Calls composeAsync on every non-null mapped fragment, including ones not currently added.
     */
    public void flushEdits() {
        for (Integer pos : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(pos);
            if (fragment != null) {
                fragment.composeAsync();
            }
        }
    }

    /**
     * Unlike getEditedAssets, this reads getAsset and lets any exception propagate.
     */
    public Map<Integer, EditPhotoAsset> getAssetsSnapshot() {
        Map<Integer, EditPhotoAsset> assets = new HashMap<>();
        for (Integer pos : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(pos);
            if (fragment != null) {
                assets.put(pos, fragment.getAsset());
            }
        }
        return assets;
    }

    public void setFilter(FilterApplyParams filterApplyParams) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                EditPhotoAsset asset = images.get(i);
                // GIFs without GIF editing enabled are skipped; non-GIF assets and editable GIFs
                // continue.
                if (asset != null && asset.isGif()) {
                    if (!asset.isGifEdit()) {
                        continue;
                    }
                }

                // Pages whose fragment is added apply the filter through it. Other pages get the
                // filter info written straight into the asset's edit context.
                ImageEditFragment fragment = getFragment(i);
                if (fragment != null) {
                    fragment.onFilterSelected(filterApplyParams);
                } else {
                    // A null choice clears the stored filter info.
                    if (filterApplyParams == null) {
                        asset.getEditContext().getImageInfo().setFilterInfo(null);
                    } else {
                        // The built filter is stored only if it implements FilterContext;
                        // otherwise the asset keeps its previous filter info.
                        GPUImageFilter filter = ImageFilterEngine.getInstance().createFilterFromMaterial(context, filterApplyParams);
                        if (filter != null && filter instanceof FilterContext) {
                            FilterContext filterContext = (FilterContext) filter;
                            asset.getEditContext().getImageInfo().setFilterInfo(filterContext);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as setFilter, but it calls onEffectSelected and writes the effect slot of the
     * image info.
     */
    public void setEffect(FilterApplyParams effect) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                EditPhotoAsset asset = images.get(i);
                if (asset != null && asset.isGif()) {
                    if (!asset.isGifEdit()) {
                        continue;
                    }
                }

                ImageEditFragment fragment = getFragment(i);
                if (fragment != null) {
                    fragment.onEffectSelected(effect);
                } else {
                    if (effect == null) {
                        asset.getEditContext().getImageInfo().setEffectInfo(null);
                    } else {
                        GPUImageFilter filter = ImageFilterEngine.getInstance().createFilterFromMaterial(context, effect);
                        if (filter != null && filter instanceof FilterContext) {
                            FilterContext filterContext = (FilterContext) filter;
                            asset.getEditContext().getImageInfo().setEffectInfo(filterContext);
                        }
                    }
                }

            }
        }
    }

    /**
     * Mapped positions ask their fragment, added or not; unmapped positions count as changed only
     * for a GIF without GIF editing. Example: with three images, if position 0 has a fragment
     * reporting no changes and position 1 is an unmapped, non-editable GIF, the result is true.
     */
    public boolean hasUnsavedChanges() {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (fragments.containsKey(i)) {
                    ImageEditFragment fragment = fragments.get(i);
                    if (fragment.hasEditChanges()) {
                        return true;
                    }
                } else {
                    EditPhotoAsset asset = images.get(i);
                    if (asset.isGif() && !asset.isGifEdit()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getMaxPhotoPixel() {
        return maxPhotoPixel;
    }

    public void setMaxPhotoPixel(int maxPhotoPixel) {
        this.maxPhotoPixel = maxPhotoPixel;
    }

    public boolean isMaxMakeCompress() {
        return makeCompress;
    }

    public void setMaxMakeCompress(boolean maxMakeCompress) {
        this.makeCompress = maxMakeCompress;
    }

    public void setAutoAddTag(boolean autoAddTag) {
        this.autoAddTag = autoAddTag;
    }

    /**
     * Afterward getFragment returns null for every position until createFragment runs again.
     */
    public void release() {
        fragments.clear();
        context = null;
    }

    public void setPreLoadFragment(boolean preLoadFragment) {
        this.preLoadFragment = preLoadFragment;
    }
}
