package com.jalnelix.android.lib.media.image.gpuimage.filter.internal;

import android.opengl.GLES20;
import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Colour lookup: the second input is a 512x512 LUT (8x8 tiles of 64x64), mixed in by intensity.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    public static final String LOOKUP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blueColor = textureColor.b * 63.0;\n" +
            "    highp vec2 quad1;\n" +
            "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "    highp vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "    highp vec2 texPos1;\n" +
            "    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "    highp vec2 texPos2;\n" +
            "    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
            "}";

    private int intensityLocation = -1;
    private float intensity = 1.0f;
    /** Float uniforms of a filter's own shader, by name, set on every draw. */
    private final Map<String, Float> extraLevels = new LinkedHashMap<>();

    public GPUImageLookupFilter() {
        this(VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
    }

    protected GPUImageLookupFilter(Parcel in) {
        super(in);
        intensity = in.readFloat();
    }

    public GPUImageLookupFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public boolean onInit() {
        boolean ok = super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        return ok;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** Sets the float uniform named key of the shader, from the next draw on. */
    public void setExtraLocationLevel(String key, float value) {
        extraLevels.put(key, value);
    }

    @Override
    protected void onDrawArraysPre() {
        if (intensityLocation >= 0) {
            GLES20.glUniform1f(intensityLocation, intensity);
        }
        for (Map.Entry<String, Float> level : extraLevels.entrySet()) {
            int location = GLES20.glGetUniformLocation(getProgram(), level.getKey());
            if (location >= 0) {
                GLES20.glUniform1f(location, level.getValue());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(intensity);
    }
}
