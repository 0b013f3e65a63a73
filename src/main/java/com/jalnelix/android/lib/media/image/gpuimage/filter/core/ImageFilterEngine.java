/*
 * Checks OpenGL ES support, keeps a FilterRegistry of named providers and builds GPUImageFilter
 * instances. init must run first: it stores the context and creates the registry with the NONE
 * provider, and getFilterNames, addFilter, getFilterAt and getThumbnailAt all read that registry.
 * createFilterFromMaterial and createFilterFromContext bypass the registry. Each picks a provider
 * by which files exist on disk and asks it for a filter. The material path also copies the
 * material's settings onto the result when it is a FilterContext. Both re-check GL support and
 * clear glSupported when the check fails.
 */
package com.jalnelix.android.lib.media.image.gpuimage.filter.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.filter.BaseFilterInfo;
import com.jalnelix.android.lib.media.image.filter.CustomShaderFilter;
import com.jalnelix.android.lib.media.image.filter.DynFilterInfo;
import com.jalnelix.android.lib.media.image.filter.OriginalFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.internal.NoneFilterProvider;
import com.jalnelix.android.lib.media.image.gpuimage.filter.util.FilterType;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ImageFilterEngine {

    private final String TAG = "ImageFilterEngine";

    /**
     * Created lazily by getInstance; the constructor is public, so separate instances can also be
     * made.
     */
    private static ImageFilterEngine instance;

    private Context context;

    /**
     * Starts true and is only ever set to false, by init or by either create method when the GL
     * check fails; nothing here sets it back.
     */
    private boolean glSupported = true;

    private FilterRegistry registry;

    private HashMap<Long, GPUImageFilter> filterCache = new HashMap<>();

    public ImageFilterEngine() {

    }

    public static ImageFilterEngine getInstance() {
        // The lock is taken only while no instance exists, and the second null check inside it
        // stops two threads from each creating one.
        if (instance == null) {
            synchronized (ImageFilterEngine.class) {
                if (instance == null) {
                    instance = new ImageFilterEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化操作
     */
    public void init(Context context) {
        // When the check fails, context and registry are left unset.
        if (!checkGlEsVersion(context)) {
            glSupported = false;
            Log.e(TAG, "OpenGL ES 2.0 is not supported on this phone.");
            return;
        }
        this.context = context;
        initRegistry();
    }

    private void initRegistry() {
        // The guard makes repeated init calls keep the existing registry and any providers added
        // through addFilter, instead of registering NONE again.
        if (registry == null) {
            registry = new FilterRegistry();
            //只注册基本的NONE滤镜
            registry.register(FilterType.NONE.getName(), new NoneFilterProvider(FilterType.NONE.getName()));
        }
    }

    private boolean checkGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16 bits. So 0x20000 is 2.0: a device reporting 0x30000 (3.0) passes, while 0x10001
        // (1.1) fails.
        return info.reqGlEsVersion >= 0x20000;
    }

    public boolean isGlSupported() {
        return glSupported;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getFilterNames() {
        return registry.getNames();
    }

    public void addFilter(String name, FilterProvider provider) {
        // A null provider is ignored. The name is not checked, so an empty or null name is still
        // listed but can never be looked up, because getProvider returns null for it.
        if (provider == null)
            return;
        registry.register(name, provider);
    }

    public FilterRegistry getRegistry() {
        return registry;
    }

    /**
     * 通过素材来创建滤镜
     */
    public GPUImageFilter createFilterFromMaterial(Context context, FilterApplyParams filter) {
        if (context == null) {
            return null;
        }
        if (!checkGlEsVersion(context)) {
            glSupported = false;
            return null;
        }
        // Only context is null-checked; filter and its material must be non-null.
        FilterMaterial mFilterMaterial = filter.getFilterMaterial();
        String name = mFilterMaterial.getTitle();
        long effectId = mFilterMaterial.getEffectId();
        String vpPath = mFilterMaterial.getPath();

        String fshPath = mFilterMaterial.getFshPath();
        String vshPath = mFilterMaterial.getVshPath();
        String parameterPath = mFilterMaterial.getParameterPath();
        String downloadPath = mFilterMaterial.getDownloadPath();
        HashMap<String, Float> currentParameters = filter.getEffectParams();

        float cropRatio = mFilterMaterial.getCurrentValue();
        float defaultRatio = mFilterMaterial.getDefaultValue();

        FilterProvider provider;

        // The provider is chosen in this order. An existing parameter file gives
        // CustomShaderFilter with the current parameters. Otherwise a missing or non-file vpPath
        // gives OriginalFilter. Otherwise BaseFilterInfo is used, with the material's current
        // value as the ratio.
        if (!TextUtils.isEmpty(parameterPath) && new File(parameterPath).exists() && new File(parameterPath).isFile()) {
            //动态滤镜
            provider = new CustomShaderFilter(effectId,
                    vpPath, fshPath, vshPath, parameterPath, downloadPath, currentParameters);
        } else {
            //单图片原图滤镜
            if (TextUtils.isEmpty(vpPath) || !new File(vpPath).exists() || !new File(vpPath).isFile()) {
                provider = new OriginalFilter();
            } else {
                provider = new BaseFilterInfo(effectId, vpPath, fshPath, vshPath, cropRatio);
            }
        }


        GPUImageFilter filterCreated = provider.createFilter(context);
        if (filterCreated instanceof FilterContext) {
            FilterContext filterC = ((FilterContext) filterCreated);
            // The intensity starts at the material's default and is replaced below only when a
            // positive level is given.
            filterC.setIntensity(defaultRatio);
            filterC.setIdentifer(effectId + "");
            filterC.setEffectId(effectId);
            filterC.setPath(vpPath);
            filterC.setFshPath(fshPath);
            filterC.setVshPath(vshPath);
            filterC.setName(name);
            filterC.setDownLoadPath(downloadPath);
            filterC.setParamsJsonPath(parameterPath);
            // The level is counted in tenths: level 7 gives intensity 0.7, while level 0 or below
            // keeps the default.
            if (filter.getLevel() > 0) {
                filterC.setIntensity(filter.getLevel() / 10.0f);
            }
            if (currentParameters != null) {
                filterC.setExtraValues(currentParameters);
            }
            filterC.setPosition(filter.getIndex());
            filterC.setFromPictureTemplate(filter.isAutoApply());
            // 类型 1 为动态滤镜
            if (mFilterMaterial.getFilterType() == 1) {
                DynFilterInfo dynFilterInfo = new DynFilterInfo();
                dynFilterInfo.setFilterMaterial(mFilterMaterial);
                filterC.setDynFilterInfo(dynFilterInfo);
            }
        }
        // A filter that is not a FilterContext is returned as the provider built it, with none of
        // these settings applied.
        return filterCreated;
    }


    /**
     * 提供一个context，滤镜里已有的值，重新创建一个filter出来
     */
    public GPUImageFilter createFilterFromContext(Context context, FilterContext filter) {
        if (context == null) {
            return null;
        }
        if (!checkGlEsVersion(context)) {
            glSupported = false;
            return null;
        }
        long mId = filter.getEffectId();
        String vpPath = filter.getPath();

        String fshPath = filter.getFshPath();
        String vshPath = filter.getVshPath();
        String parameterPath = filter.getParamsJsonPath();
        String downloadPath = filter.getDownLoadPath();

        // The existing filter's intensity is passed on as the ratio for BaseFilterInfo.
        float cropRatio = filter.getIntensity();
        HashMap<String, Float> currentParameters = filter.getExtraValues();


        FilterProvider provider;

        if (!TextUtils.isEmpty(parameterPath) && new File(parameterPath).exists() && new File(parameterPath).isFile()) {
            //动态滤镜
            provider = new CustomShaderFilter(mId,
                    vpPath, fshPath, vshPath, parameterPath, downloadPath, currentParameters);
        } else {
            //单图片滤镜
            if (TextUtils.isEmpty(vpPath) || !new File(vpPath).exists() || !new File(vpPath).isFile()) {
                // Without a usable vpPath, this falls back to the original filter's effect id and
                // the origin material's path, keeps the shader paths, and passes no ratio.
                provider = new BaseFilterInfo(FilterMaterial.ORIGINAL_FILTER_EFFECT_ID, FilterBizMaterialList.getOriginFilterMaterial().getPath(), fshPath, vshPath);
            } else {
                provider = new BaseFilterInfo(mId, vpPath, fshPath, vshPath, cropRatio);
            }
        }
        // Unlike createFilterFromMaterial, this copies no FilterContext fields such as name,
        // intensity or position onto the new filter.
        return provider.createFilter(context);
    }


    /**
     * 按注册顺序的索引取出滤镜实例
     */
    public GPUImageFilter getFilterAt(int index) {
        // The index follows registration order, and an index outside 0 to size-1 throws from
        // List.get. With a duplicated name, both of its positions resolve to the provider
        // registered last.
        FilterProvider provider = registry.getProvider(registry.getNames().get(index));
        if (provider == null) {
            return null;
        }
        // Uses createPlainFilter, so no context reaches the provider.
        return provider.createPlainFilter();
    }

    public Bitmap getThumbnailAt(int index) {
        FilterProvider provider = registry.getProvider(registry.getNames().get(index));
        if (provider == null) {
            return null;
        }
        // Returns only the provider's cached thumbnail; loadThumbnail is not called here, so the
        // result is null until the provider has loaded one.
        return provider.getThumbnail();
    }
}
