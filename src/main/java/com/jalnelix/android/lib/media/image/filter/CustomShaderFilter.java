/*
 * Builds a GPU filter from shader files on disk. It extends the base filter info's createFilter
 * with a custom shader pair, a key, a name and optional float parameters. The superclass result is
 * treated as a FilterContext and filled with these values. The shader source comes from the file
 * when it exists and from a built-in pass-through shader when it does not.
 */
package com.jalnelix.android.lib.media.image.filter;

import android.content.Context;

import com.jalnelix.android.lib.media.base.util.FileStreams;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;

import java.util.HashMap;

public class CustomShaderFilter extends BaseFilterInfo {

    private String filterName;
    private String filterKey;

    /**
     * Starts empty, but the seven-argument constructor can replace it with null; createFilter
     * checks for that.
     */
    private HashMap<String, Float> filterParams = new HashMap<>();

    public CustomShaderFilter(long id, String fsh, String vsh, String thumbResPath, String filterName, String filterKey) {
        super(id, fsh, vsh, thumbResPath);
        this.filterName = filterName;
        this.filterKey = filterKey;
    }

    public CustomShaderFilter(long id, String fsh, String vsh, String thumbResPath, String filterName, String filterKey, HashMap<String, Float> filterParams) {
        super(id, fsh, vsh, thumbResPath);
        this.filterName = filterName;
        this.filterKey = filterKey;
        this.filterParams = filterParams;
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        // The cast throws ClassCastException if the superclass returns any other filter type.
        FilterContext filterContext = (FilterContext) super.createFilter(context);
        // The key goes in as the download path and the name as the params JSON path.
        filterContext.setDownLoadPath(filterKey);
        filterContext.setParamsJsonPath(filterName);

        // shader files that are missing fall back to the pass-through shaders
        if(FileStreams.exists(fragmentShaderPath)){
            filterContext.setFragmentShader(FileStreams.readText(fragmentShaderPath));
            // The file path is recorded only when the file was actually read, so it stays unset on
            // the fallback path.
            filterContext.setFshPath(fragmentShaderPath);
        }else{
            filterContext.setFragmentShader("varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        }

        if(FileStreams.exists(vertexShaderPath)){
            filterContext.setVertexShader(FileStreams.readText(vertexShaderPath));
            filterContext.setVshPath(vertexShaderPath);
        }else{
            filterContext.setVertexShader("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}");
        }

        // The identifier comes from the inherited name and the effect id from the inherited
        // sortOrder.
        filterContext.setIdentifer(name);
        filterContext.setEffectId(sortOrder);

        if(filterParams != null){
            // When the map is null, any extra values the context already holds are left unchanged.
            filterContext.setExtraValues(filterParams);
        }

        return filterContext;
    }
}
