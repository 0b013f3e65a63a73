package com.jalnelix.android.lib.media.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterProvider;

/**
 * A lookup-table filter: the table image at path, the shader files beside it, the effect id (also
 * its name, as a decimal string) and, when given, the strength.
 */
public class BaseFilterInfo implements FilterProvider {

    protected long sortOrder;
    protected String name;
    protected String path;
    protected String fragmentShaderPath;
    protected String vertexShaderPath;
    protected Float intensity;

    public BaseFilterInfo(long id, String path, String fragmentShaderPath, String vertexShaderPath) {
        this.sortOrder = id;
        this.name = String.valueOf(id);
        this.path = path;
        this.fragmentShaderPath = fragmentShaderPath;
        this.vertexShaderPath = vertexShaderPath;
    }

    public BaseFilterInfo(long id, String path, String fragmentShaderPath, String vertexShaderPath, float intensity) {
        this(id, path, fragmentShaderPath, vertexShaderPath);
        this.intensity = intensity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GPUImageFilter createPlainFilter() {
        return new FilterContext();
    }

    /**
     * A FilterContext carrying the id, the table path and the strength, with the table image read
     * from path when it decodes.
     */
    @Override
    public GPUImageFilter createFilter(Context context) {
        FilterContext filterContext = new FilterContext();
        filterContext.setEffectId(sortOrder);
        filterContext.setIdentifer(name);
        filterContext.setPath(path);
        if (intensity != null) {
            filterContext.setIntensity(intensity);
        }
        Bitmap table = path == null ? null : BitmapFactory.decodeFile(path);
        if (table != null) {
            filterContext.setBitmap(table);
        }
        return filterContext;
    }

    /**
     * A lookup table is no picture to show, so there is no thumbnail.
     */
    @Override
    public Bitmap loadThumbnail(Context context) {
        return null;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }
}
