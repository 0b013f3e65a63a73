/*
 * Supplies the unfiltered choice in a filter list. createFilter returns a FilterContext whose
 * vertex shader passes positions and texture coordinates straight through and whose fragment
 * shader copies each texel, so the image is drawn unchanged. It has no icon or preview bitmap, and
 * its display name is the same label that is set on the created filter.
 */
package com.jalnelix.android.lib.media.image.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.FilterSource;

public class OriginalImageFilter implements FilterSource {
    protected long effectId;
    protected String identifier;

    public OriginalImageFilter(String identifier, long effectId) {
        this.identifier = identifier;
        this.effectId = effectId;
    }

    public OriginalImageFilter() {
        // The no-argument form uses effect id 1000000000, and the identifier is that id as a
        // decimal string, "1000000000".
        this.effectId = 1000000000L;
        this.identifier = "" + effectId;
    }

    @Override
    public GPUImageFilter createPassThroughFilter() {
        // Returns a plain GPUImageFilter, which is separate from the FilterContext that
        // createFilter builds.
        return new GPUImageFilter();
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        String VERTEX_SHADER =
                "" +
                        "attribute vec4 position;\n"    +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}";
        String FRAGMENT_SHADER =
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}";

        FilterContext filterContext = new FilterContext(VERTEX_SHADER, FRAGMENT_SHADER);
        filterContext.setEffectId(this.effectId);
        filterContext.setIdentifer(this.identifier);
        filterContext.setName("原图");
        return filterContext;
    }

    @Override
    public String getName() {
        return "原图";
    }

    @Override
    public Bitmap getIcon(Context context) {
        return null;
    }

    @Override
    public Bitmap getPreview() {
        return null;
    }
}
