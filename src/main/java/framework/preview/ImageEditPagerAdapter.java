/*
 * Supplies one ImageEditFragment per photo asset to a ViewPager2 and keeps its own map from
 * position to fragment, so callers can reach the page for an asset to read results, start
 * composing or push filters. Each fragment's arguments are filled from the adapter's settings when
 * it is created, so setMaxPhotoPixel, setCompressEnabled, setAutoAddTag and setPreloadFragment
 * only affect fragments created afterwards. Filter changes go straight to added fragments; for
 * positions without one they are written onto the asset's own edit context. release empties the
 * map and drops the context.
 */
package framework.preview;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import com.jalnelix.android.lib.media.base.IFilterContext;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterFactory;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片编辑适配器
 */
public class ImageEditPagerAdapter extends FragmentStateAdapter {

    /**
     * Keyed by adapter position, and insertion order sets the order in which the collect and save
     * methods visit fragments. Entries may hold fragments that are no longer added; getFragment
     * hides those.
     */
    private final Map<Integer, ImageEditFragment> fragments = new LinkedHashMap<>();

    private List<EditPhotoAsset> assets;
    // 图片最大像素
    private int maxPhotoPixel;
    // 是否需要压缩
    private boolean compressEnabled;
    // 是否自动添加标签
    private boolean autoAddTag;
    private Context context;
    private boolean preloadFragment;

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
        bindFragmentHolder(holder, position, payloads);
    }

    public ImageEditPagerAdapter(FragmentActivity activity) {
        super(activity);
        preloadFragment = false;
        context = activity;
    }

    public void setAssets(List<EditPhotoAsset> assets) {
        this.assets = assets;
        notifyDataSetChanged();
    }


    public DecorationElementContainerView getStickerContainer(int position) {
        if (getFragment(position) == null) {
            return null;
        }
        return getFragment(position).getElementContainer();
    }

    /**
     * Returns a cached fragment only while it is added to its host; a cached but detached fragment
     * counts as absent.
     */
    public ImageEditFragment getFragment(int position) {
        if (fragments.containsKey(position)) {
            ImageEditFragment fragment = fragments.get(position);
            if (fragment.isAdded() == true) {
                return fragment;
            } else {
                return null;
            }
        } else {
            return null;
        }


    }

    public void bindFragmentHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

    }

    /**
     * A cached fragment is reused only while it is added; otherwise the stale entry is dropped and
     * a fresh fragment is built.
     */
    @Override
    public Fragment createFragment(int position) {
        if (fragments.containsKey(position)) {
            ImageEditFragment fragment = fragments.get(position);
            if (fragment.isAdded() == true) {
                return fragment;
            } else {
                fragments.remove(position);
            }
        }
        ImageEditFragment fragment = ImageEditFragment.newInstance();
        Bundle bundle = new Bundle();
        // assets must be set and must hold this position; the asset object goes into the bundle as
        // a Parcelable.
        bundle.putParcelable("ImageShowFragment_image_path", this.assets.get(position));
        bundle.putInt("max_photo_pixel", getMaxPhotoPixel());
        bundle.putBoolean("max_make_compress", isCompressEnabled());
        bundle.putBoolean("auto_add_tag", autoAddTag);
        bundle.putBoolean("is_pre_load_frag", preloadFragment);
        fragment.setArguments(bundle);
        // Caching the fragment here lets getFragment and the collect and save methods find this
        // page later.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return assets == null ? 0 : assets.size();
    }

    /**
     * 获取已编辑的资源
     */
    public Map<Integer, EditPhotoAsset> collectEditedAssets() {
        // Visits every cached fragment, added or not. A fragment whose getEditedAsset throws is
        // logged and left out, so the result may hold fewer entries than the cache.
        Map<Integer, EditPhotoAsset> photos = new HashMap<>();
        for (Integer index : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(index);
            if (null != fragment) {
                try {
                    photos.put(index, fragment.getEditedAsset());
                } catch (Exception e) {
                    // 该场景fragment异常 先catch掉
                    e.printStackTrace();
                }

            }
        }
        return photos;
    }

    /**
     * 保存编辑结果
     */
    public void saveEdits() {
        // Calls startCompose on each cached fragment in insertion order, including fragments that
        // are no longer added.
        for (Integer index : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(index);
            if (null != fragment) {
                fragment.startCompose();
            }
        }
    }

    /**
     * 获取当前处理的资源
     */
    public Map<Integer, EditPhotoAsset> collectCurrentAssets() {
        // Unlike collectEditedAssets, an exception from getPhotoAsset is not caught here, so it
        // ends the whole call.
        Map<Integer, EditPhotoAsset> photos = new HashMap<>();
        for (Integer index : fragments.keySet()) {
            ImageEditFragment fragment = fragments.get(index);
            if (null != fragment) {
                photos.put(index, fragment.getPhotoAsset());
            }
        }
        return photos;
    }

    /**
     * 设置主滤镜
     */
    public void setPrimaryFilter(FilterItem filter) {
        if (null == assets) {
            return;
        }

        // GIF assets that are not marked for GIF editing are skipped entirely.
        for (int i = 0; i < assets.size(); i++) {
            EditPhotoAsset asset = assets.get(i);
            if (null != asset && asset.isGif() && !asset.isGifEdit()) {
                continue;
            }
            // An added fragment applies the filter itself; otherwise the filter is written onto
            // the asset's filter config, and a null filter clears it.
            ImageEditFragment fragment = getFragment(i);
            if (fragment != null) {
                fragment.applyPrimaryFilter(filter);
            } else {
                if (null == filter) {
                    asset.getEditContext().getFilterConfig().setPrimaryFilter((IFilterContext) null);
                } else {
                    // Only a factory result that is also a FilterContext is stored; any other
                    // result leaves the asset's current primary filter unchanged.
                    GPUImageFilter f = FilterFactory.getInstance().createFilter(context, filter);
                    if (f != null && f instanceof FilterContext) {
                        asset.getEditContext().getFilterConfig().setPrimaryFilter((FilterContext) f);
                    }
                }
            }
        }
    }

    /**
     * 设置副滤镜
     */
    public void setSecondaryFilter(FilterItem filter) {
        // Follows the same flow as setPrimaryFilter but writes the secondary filter slot.
        if (null == assets) {
            return;
        }

        for (int i = 0; i < assets.size(); i++) {
            EditPhotoAsset asset = assets.get(i);
            if (null != asset && asset.isGif() && !asset.isGifEdit()) {
                continue;
            }
            ImageEditFragment fragment = getFragment(i);
            if (fragment != null) {
                fragment.applySecondaryFilter(filter);
            } else {
                if (null == filter) {
                    asset.getEditContext().getFilterConfig().setSecondaryFilter(null);
                } else {
                    GPUImageFilter f = FilterFactory.getInstance().createFilter(context, filter);
                    if (f != null && f instanceof FilterContext) {
                        asset.getEditContext().getFilterConfig().setSecondaryFilter((FilterContext) f);
                    }
                }
            }
        }
    }

    /**
     * 是否有尚未进行滤镜处理的动图。
     */
    public boolean hasPendingEdits() {
        if (null == this.assets) {
            return false;
        }

        // For a position with a cached fragment, that fragment's isGif decides, even if the
        // fragment is no longer added. For other positions, a GIF asset not yet marked for GIF
        // editing counts. The first match returns true.
        for(int i=0; i<this.assets.size(); i++) {
            if (this.fragments.containsKey(i)) {
                if (this.fragments.get(i).isGif()) {
                    return true;
                }
            } else {
                EditPhotoAsset asset = this.assets.get(i);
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

    public boolean isCompressEnabled() {
        return compressEnabled;
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    public void setAutoAddTag(boolean autoAddTag) {
        this.autoAddTag = autoAddTag;
    }

    /**
     * After this the collect and save methods find no fragments, and any later filter creation
     * receives a null context.
     */
    public void release() {
        fragments.clear();
        context = null;
    }

    public void setPreloadFragment(boolean preloadFragment) {
        this.preloadFragment = preloadFragment;
    }

}
