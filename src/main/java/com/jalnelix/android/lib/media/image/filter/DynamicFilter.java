/*
 * Turns a downloaded filter description (shader file paths, a JSON parameter file path, a download
 * folder and optional float parameters) into a ready GPU filter. createFilter takes the
 * FilterContext built by BaseFilter and attaches the paths. It then loads each shader from disk
 * when its file exists, and otherwise falls back to a pass-through shader that samples the input
 * texture unchanged.
 */
package com.jalnelix.android.lib.media.image.filter;

import android.content.Context;

import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;

import java.util.HashMap;

public class DynamicFilter extends BaseFilter {

    private String                      paramsJsonPath;   //json文件路径
    private String                      downloadPath;     //下载路径
    /**
     * Named float values passed on to the filter; the seven-argument constructor replaces this map
     * outright, and if null is passed there, createFilter skips setExtraValues.
     */
    private HashMap<String, Float>      extraValues = new HashMap<>();

    public DynamicFilter(long effectId, String name, String fshPath, String vshPath, String paramsJsonPath, String downloadPath) {
        super(effectId, name, fshPath, vshPath);
        this.paramsJsonPath = paramsJsonPath;
        this.downloadPath   = downloadPath;
    }

    public DynamicFilter(long effectId, String name, String fshPath, String vshPath, String paramsJsonPath, String downloadPath, HashMap<String, Float> extraValues) {
        super(effectId, name, fshPath, vshPath);
        this.paramsJsonPath = paramsJsonPath;
        this.downloadPath   = downloadPath;
        this.extraValues = extraValues;
    }

    @Override
    public GPUImageFilter createFilter(Context context) {
        // Relies on BaseFilter.createFilter returning a FilterContext; any other GPUImageFilter
        // subtype makes this cast throw ClassCastException.
        FilterContext filter = (FilterContext) super.createFilter(context);

        filter.setDownLoadPath(this.downloadPath);//设置下载路径
        filter.setParamsJsonPath(this.paramsJsonPath);//对应json配置文件地址

        //判断是动态or原始,设置shader路径
        if (FileUtils2.isFileExists(this.fshPath)) {
            // The fragment and vertex shaders are decided separately, so a filter can mix a shader
            // read from file with the built-in pass-through one, and a shader path is recorded on
            // the filter only when its file was used.
            filter.setFragmentShader(FileUtils2.readFile(this.fshPath));
            filter.setFshPath(this.fshPath);
        } else {
            String FRAGMENT_SHADER = "" + "varying highp vec2 textureCoordinate;\n " + "\n"
                + "uniform sampler2D inputImageTexture;\n " + "\n" + "void main()\n" + "{\n"
                + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" + "}";
            filter.setFragmentShader(FRAGMENT_SHADER);
        }
        if (FileUtils2.isFileExists(this.vshPath)) {
            filter.setVertexShader(FileUtils2.readFile(this.vshPath));
            filter.setVshPath(this.vshPath);

        } else {
            String VERTEX_SHADER = "" + "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n"
                + " \n" + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n" + "{\n"
                + "    gl_Position = position;\n" + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";
            filter.setVertexShader(VERTEX_SHADER);
        }
        filter.setIdentifer(this.identifier);
        filter.setEffectId(this.effectId);
        if (this.extraValues != null) {
            filter.setExtraValues(this.extraValues);
        }
        return filter;
    }
}
