/*
 * Supplies the unfiltered "原图" entry. Its vertex shader passes position and texture coordinate
 * through, and its fragment shader samples the input texture unchanged. It has no thumbnail.
 */
package com.jalnelix.android.lib.media.image.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterProvider;

public class OriginalFilter implements FilterProvider {

    /**
     * The large default effect id keeps this entry apart from smaller ids; the no-arg constructor
     * also uses it as the name.
     */
    protected long sortOrder = 1000000000;

    protected String name;

    public OriginalFilter() {
        // With the default sortOrder, name becomes the string "1000000000".
        name = String.valueOf(sortOrder);
    }

    public OriginalFilter(String name, long sortOrder){
        this.name = name;
        this.sortOrder = sortOrder;
    }

    @Override
    public GPUImageFilter createPlainFilter() {
        return new GPUImageFilter();
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        FilterContext filterContext = new FilterContext("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        filterContext.setEffectId(sortOrder);
        filterContext.setIdentifer(name);
        // This literal matches getName, so the context and the provider report the same label.
        filterContext.setName("原图");
        return filterContext;
    }

    @Override
    public String getName() {
        return "原图";
    }

    @Override
    public Bitmap loadThumbnail(Context context) {
        // No thumbnail exists, so callers must handle null from both thumbnail methods.
        return null;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

}
