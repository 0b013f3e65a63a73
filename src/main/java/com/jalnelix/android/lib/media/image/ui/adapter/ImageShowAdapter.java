/*
 * Feeds a ViewPager2 with one ImageEditFragment per EditPhotoAsset and keeps each fragment it
 * creates in a map keyed by position, so the page can reach the editors later. The photo-size,
 * compression, tag and preload settings are copied into each fragment's arguments only when that
 * fragment is created, so they must be set before the pages are built. The bulk actions (filter,
 * effect, commit, export, unsaved check) work on the cached fragments. applyFilter and applyEffect
 * also write straight into the edit data of assets whose page is not loaded. releaseAll empties
 * the cache and drops the context.
 */
package com.jalnelix.android.lib.media.image.ui.adapter;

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
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterFactory;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片编辑页预览列表的adapter
 * gifEdit配置的是图片编辑页gif是否可以编辑的开关，false时，图片编辑页gif为不可编辑状态
 */
public class ImageShowAdapter extends FragmentStateAdapter {
    private List<EditPhotoAsset> assets;
    /**
     * Position to fragment cache filled by createFragment. An entry can outlive the fragment's
     * attachment, so getFragment also checks isAdded.
     */
    private final Map<Integer, ImageEditFragment> fragments = new LinkedHashMap<>();
    private boolean preLoadFrag = false;
    private int maxPhotoPixel;
    private boolean maxMakeCompress;
    private boolean autoAddTag;
    private Context context;

    public ImageShowAdapter(@NonNull FragmentActivity activity) {
        super(activity);
        this.context = activity;
    }

    public void setAssets(List<EditPhotoAsset> assets) {
        this.assets = assets;
        notifyDataSetChanged();
    }

    /**
     * Null when that page has no attached fragment.
     */
    public DecorationElementContainerView getDecorationView(int position) {
        if (getFragment(position) == null) {
            return null;
        }
        return getFragment(position).getDecorationContainer();
    }

    /**
     * 供页面获取某个编辑页用
     */
    public ImageEditFragment getFragment(int position) {
        if (fragments.containsKey(position)) {
            ImageEditFragment containerFragment = fragments.get(position);
            if (containerFragment.isAdded()) {
                return containerFragment;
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
        // An attached cached fragment is handed back as is. A detached one is dropped here so that
        // a new fragment with fresh arguments takes its place.
        if (fragments.containsKey(position)) {
            ImageEditFragment containerFragment = fragments.get(position);
            if (containerFragment.isAdded()) {
                return containerFragment;
            }
            // 缓存的fragment未添加，不再使用，移除
            fragments.remove(position);
        }

        ImageEditFragment fragment = ImageEditFragment.newInstance();
        Bundle bundle = new Bundle();
        // The asset at this position and the current settings travel in the arguments bundle under
        // the keys ImageEditFragment reads. Changing a setter afterwards does not reach fragments
        // that already exist.
        bundle.putParcelable("ImageShowFragment_image_path", assets.get(position));
        bundle.putInt("max_photo_pixel", getMaxPhotoPixel());
        bundle.putBoolean("max_make_compress", isMaxMakeCompress());
        bundle.putBoolean("auto_add_tag", autoAddTag);
        bundle.putBoolean("is_pre_load_frag", preLoadFrag);
        fragment.setArguments(bundle);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return assets == null ? 0 : assets.size();
    }

    /**
     * Exports each cached fragment's edited asset. A fragment whose export throws is logged and
     * left out, so the map can hold fewer positions than the cache.
     */
    public Map<Integer, EditPhotoAsset> getEditedAssets() {
        Map<Integer, EditPhotoAsset> result = new HashMap<>();
        for (Integer position : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(position);
            if (fragment != null) {
                try {
                    result.put(position, fragment.exportEditedAsset());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Asks every cached fragment, attached or not, to commit its current edit.
     */
    public void commitEdits() {
        for (Integer position : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(position);
            if (fragment != null) {
                fragment.commitEdit();
            }
        }
    }

    /**
     * Unlike getEditedAssets, this takes each fragment's current edit asset without exporting or
     * catching errors.
     */
    public Map<Integer, EditPhotoAsset> getAllEditedAssets() {
        Map<Integer, EditPhotoAsset> result = new HashMap<>();
        for (Integer position : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(position);
            if (fragment != null) {
                result.put(position, fragment.getEditAsset());
            }
        }
        return result;
    }

    /**
     * {@link FilterInfo}为null时清除滤镜
     *
     * @param filterInfo 滤镜数据
     */
    public void applyFilter(FilterInfo filterInfo) {
        // GIFs not marked editable are skipped. A loaded page applies the filter itself. For a
        // page not loaded, null clears the stored filter; otherwise the factory builds a filter,
        // which is stored only when it is also a FilterContext. Other filter types leave the asset
        // unchanged.
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            EditPhotoAsset asset = assets.get(i);
            if (asset != null && asset.isGif() && !asset.isGifEdit()) {
                continue;
            }
            ImageEditFragment fragment = getFragment(i);
            if (fragment != null) {
                fragment.applyFilter(filterInfo);
            } else {
                if (filterInfo == null) {
                    asset.getEditContext().getImageInfo().setFilterInfo(null);
                } else {
                    GPUImageFilter filter = FilterFactory.getInstance().createFilter(context, filterInfo);
                    if (filter != null && filter instanceof FilterContext) {
                        FilterContext filterContext = (FilterContext) filter;
                        asset.getEditContext().getImageInfo().setFilterInfo(filterContext);
                    }
                }
            }
        }
    }

    public void applyEffect(FilterInfo filterInfo) {
        // Same flow as applyFilter, but it writes the effect slot of the image info instead of the
        // filter slot.
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            EditPhotoAsset asset = assets.get(i);
            if (asset != null && asset.isGif() && !asset.isGifEdit()) {
                continue;
            }
            ImageEditFragment fragment = getFragment(i);
            if (fragment != null) {
                fragment.applyEffect(filterInfo);
            } else {
                if (filterInfo == null) {
                    asset.getEditContext().getImageInfo().setEffectInfo(null);
                } else {
                    GPUImageFilter filter = FilterFactory.getInstance().createFilter(context, filterInfo);
                    if (filter != null && filter instanceof FilterContext) {
                        FilterContext filterContext = (FilterContext) filter;
                        asset.getEditContext().getImageInfo().setEffectInfo(filterContext);
                    }
                }
            }
        }
    }

    /**
     * 是否有编辑页已编辑；未加载的页面中有不可编辑的gif时也返回true
     */
    public boolean hasUnsavedEdits() {
        // A cached fragment answers by its own edited flag. A position with no cached fragment
        // counts as unsaved only when it holds a GIF marked not editable. For example, a list of
        // an unedited loaded page followed by an unloaded non-editable GIF returns true.
        if (assets == null) {
            return false;
        }
        for (int i = 0; i < assets.size(); i++) {
            if (fragments.containsKey(i)) {
                if (fragments.get(i).isEdited()) {
                    return true;
                }
            } else {
                // 未加载的页面，gif不可编辑时返回true
                EditPhotoAsset asset = assets.get(i);
                if (asset.isGif() && !asset.isGifEdit()) {
                    return true;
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
        return maxMakeCompress;
    }

    public void setMaxMakeCompress(boolean maxMakeCompress) {
        this.maxMakeCompress = maxMakeCompress;
    }

    public void setAutoAddTag(boolean autoAddTag) {
        this.autoAddTag = autoAddTag;
    }

    /**
     * Empties the fragment cache and drops the context. Any later applyFilter or applyEffect call
     * on an unloaded page would then hand a null context to the filter factory.
     */
    public void releaseAll() {
        fragments.clear();
        context = null;
    }

    public void setPreLoadFrag(boolean preLoadFrag) {
        this.preLoadFrag = preLoadFrag;
    }
}
