/*
 * Composites an original image, cut out by a mask, with an optional coloured outline, all on the
 * GPU. Setting a mask uploads it and at once runs DistanceFieldFilter into edgeTexture; the
 * outline shader thresholds that field to place the outline. Public setters queue FilterTasks, so
 * changes take effect when the renderer runs its queue. isReady holds rendering back until both
 * edge and original textures exist. Once per new mask, it reads a black/white outline image back
 * to the listener.
 */
package melrelor.contour;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.filter.FilterTask;
import com.jalnelix.android.lib.media.mediakit.filter.Frame;
import com.jalnelix.android.lib.media.mediakit.filter.ImageFilter;

import java.lang.ref.WeakReference;

public class OutlineFilter extends ImageFilter {

    private int edgeLocation = -1;
    private int maskLocation = -1;
    private int originalLocation = -1;
    private int widthLocation = -1;
    private int colorLocation = -1;
    private int styleLocation = -1;
    private int paddingLocation = -1;
    private int maskWidthLocation = -1;

    private DistanceFieldFilter distanceFilter;
    private MaskColorFilter maskFilter;
    private Frame maskTexture;
    /**
     * A setter reloads only when handed a different Bitmap object. Weak references do not keep the
     * bitmaps alive; once one is collected, get() returns null and the next bitmap passed is
     * reloaded.
     */
    private WeakReference<Bitmap> maskBitmapRef = new WeakReference<>(null);
    private WeakReference<Bitmap> originalBitmapRef = new WeakReference<>(null);

    private float red = 1;
    private float green = 1;
    private float blue = 1;
    private float alpha = 1;
    /**
     * A value of 0 or less draws just the masked original. Clamped to 0–0.99, it is the field
     * threshold; for styles 4 and 7 it scales the horizontal mask shift in padding-distance units.
     */
    private float outlineWidth = 0;
    /**
     * Shader branches: styles 1, 3 and any unlisted positive value keep edge pixels at or above 1
     * - width. Style 2 keeps a band of half-width 0.4·width around 0.5. Styles 4 and 7 sum mask
     * alpha sampled at horizontally shifted positions. Style 5 draws no outline, and style 6 is a
     * smoothstep ramp. Style 3 adds the outline to the mask alpha instead of colouring it, and
     * values of 0 or less disable the outline.
     */
    private int outlineStyle = 0;

    private Frame edgeTexture;
    private Frame originalTexture;
    private OutlineEdgeListener outlineListener;

    // Set when a new mask arrives, so the listener gets the new outline edge once
    private boolean dirty;

    /**
     * The same value goes to DistanceFieldFilter and to this shader, where styles 4 and 7 multiply
     * it by outlineWidth to get a shift in mask texels.
     */
    private int paddingDistance;

    /**
     * outlineShader is an instance field, but field initialisers run before the constructor body,
     * so it is already set here.
     */
    public OutlineFilter(int paddingDistance) {
        setFragmentShader(outlineShader);
        distanceFilter = new DistanceFieldFilter(paddingDistance);
        maskFilter = new MaskColorFilter();
        this.paddingDistance = paddingDistance;
    }


    /**
     * With no outline, the shader outputs the original colour scaled by mask alpha. Otherwise, an
     * edge sample of 0 stays 0 and any positive one becomes 0.01 + 0.99·value before the per-style
     * threshold. The outline then goes under the masked colour: colour + (1 -
     * colour.a)·outlineAlpha·outlineColor. Example: width 0.3, style 1 and remapped field 0.8 ≥
     * 0.7 give outlineAlpha 1, so where mask alpha is 0 the pixel is pure outlineColor.
     */
    private final String outlineShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform sampler2D edgeImageTexture;\n" +
            "uniform sampler2D originalImageTexture;\n" +
            "uniform  float textureWidth;\n" +
            "uniform  float textureHeight;\n" +
            "uniform  float outlineWidth;\n" +
            "uniform  vec4 outlineColor;\n" +
            "uniform float outlineStyle;\n" +
            "uniform int paddingDistance;\n" +
            "uniform float maskTextureWidth;\n" +
            "\n" +
            "\n" +
            "float getOutlineMask(){\n" +
            "    float sampledAlpha = texture2D(edgeImageTexture, textureCoordinate).r;\n" +
            "    sampledAlpha = step(0.0001,sampledAlpha)*(sampledAlpha*0.99+0.01);\n" +
            "    float b =   clamp(outlineWidth, 0.0, 0.99);\n" +
            "    if(outlineStyle ==1.0){\n" +
            "        b =step(0.0001,sampledAlpha) * step((1.0-sampledAlpha),b);\n" +
            "    }else if(outlineStyle == 2.0){\n" +
            "       b = step(abs(sampledAlpha-0.5)*2.0,b*0.8);\n" +
            "    }else if(outlineStyle == 3.0){\n" +
            "        b = step(0.0001,sampledAlpha) * step((1.0-sampledAlpha),b);\n" +
            "    }else if(outlineStyle == 4.0){\n" +
            "        b = texture2D(maskImageTexture, textureCoordinate+vec2(outlineWidth*float(paddingDistance)/maskTextureWidth*1.0,0.0)).a+texture2D(maskImageTexture, textureCoordinate-vec2(4.0/maskTextureWidth,0.0)).a;\n" +
            "    }else if(outlineStyle == 5.0){\n" +
            "        b = 0.0;\n" +
            "    }else if(outlineStyle == 6.0){\n" +
            "        b = smoothstep(1.0-b,1.0,sampledAlpha);\n" +
            "    }else if(outlineStyle == 7.0){\n" +
            "        b = texture2D(maskImageTexture, textureCoordinate-vec2(outlineWidth*float(paddingDistance)/maskTextureWidth*1.0,0.0)).a+texture2D(maskImageTexture, textureCoordinate+vec2(4.0/maskTextureWidth,0.0)).a;\n" +
            "    }else{\n" +
            "        b = step(0.0001,sampledAlpha) * step((1.0-sampledAlpha),b);\n" +
            "    }\n" +
            "    return b;\n" +
            "}\n" +
            "\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(originalImageTexture, textureCoordinate);\n" +
            "    float maskAlpha =texture2D(maskImageTexture, textureCoordinate).a;\n" +
            "    if (outlineWidth <=0.0 || outlineStyle<=0.0){\n" +
            "        gl_FragColor =textureColor*maskAlpha;\n" +
            "        return;\n" +
            "    }\n" +
            "    float outlineAlpha = getOutlineMask();\n" +
            "    if(outlineStyle == 3.0){\n" +
            "        maskAlpha = clamp(outlineAlpha+maskAlpha,0.0,1.0);\n" +
            "        outlineAlpha = 0.0;\n" +
            "    }\n" +
            "    textureColor *= maskAlpha;\n" +
            "    gl_FragColor =textureColor+(1.0-textureColor.a)*outlineAlpha*outlineColor;;\n" +
            "\n" +
            "}";


    public void setOutlineColor(final int color) {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                // Stored as straight 0–1 channels, e.g. 0x80FF0000 gives (1, 0, 0, 0.502).
                red = Color.red(color) / 255f;
                green = Color.green(color) / 255f;
                blue = Color.blue(color) / 255f;
                alpha = Color.alpha(color) / 255f;
            }
        });
    }


    public void setMaskBitmap(final Bitmap mask) {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                // The old mask and edge buffers are returned before new ones are loaded. The
                // distance field is computed here once per mask, not per frame, and dirty asks
                // isReady to notify the listener.
                if (maskBitmapRef.get() != mask) {
                    maskBitmapRef = new WeakReference<>(mask);
                    renderer.recycleBuffer(maskTexture);
                    renderer.recycleBuffer(edgeTexture);
                    maskTexture = renderer.loadBitmap(mask);
                    edgeTexture = renderer.obtainBuffer(mask.getWidth(), mask.getHeight());
                    distanceFilter.process(maskTexture, edgeTexture);
                    dirty = true;
                }
            }
        });
    }


    public void setOriginalBitmap(final Bitmap original) {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                if (originalBitmapRef.get() != original) {
                    originalBitmapRef = new WeakReference<>(original);
                    renderer.recycleBuffer(originalTexture);
                    originalTexture = renderer.loadBitmap(original);
                }
            }
        });
    }


    public void setOutlineWidth(final float width) {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                outlineWidth = width;
            }
        });
    }

    @Override
    protected boolean isReady() {
        // maskTexture is assigned together with edgeTexture, so a non-null edgeTexture also means
        // uploadUniforms has a mask texture to read.
        if (edgeTexture == null || originalTexture == null) {
            return false;
        }
        // Read once into a local so the null check and the call use the same reference. If no
        // listener is set when a mask arrives, dirty stays true and the outline is sent on the
        // first check after one is set.
        OutlineEdgeListener listener = outlineListener;
        if (listener != null && dirty) {
            dirty = false;
            // A temporary buffer: MaskColorFilter fills it, it is read back to a Bitmap for the
            // listener, and then it is returned to the renderer in the same call.
            Frame outlineFrame = renderer.obtainBuffer(edgeTexture.getWidth(), edgeTexture.getHeight());
            maskFilter.process(edgeTexture, outlineFrame);
            listener.onOutlineEdge(outlineFrame.readBitmap());
            renderer.recycleBuffer(outlineFrame);
        }
        return super.isReady();
    }

    @Override
    protected void initLocations(int program) {
        super.initLocations(program);
        edgeLocation = GLES20.glGetUniformLocation(program, "edgeImageTexture");
        widthLocation = GLES20.glGetUniformLocation(program, "outlineWidth");
        colorLocation = GLES20.glGetUniformLocation(program, "outlineColor");
        maskLocation = GLES20.glGetUniformLocation(program, "maskImageTexture");
        originalLocation = GLES20.glGetUniformLocation(program, "originalImageTexture");
        styleLocation = GLES20.glGetUniformLocation(program, "outlineStyle");
        paddingLocation = GLES20.glGetUniformLocation(program, "paddingDistance");
        maskWidthLocation = GLES20.glGetUniformLocation(program, "maskTextureWidth");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(maskWidthLocation, maskTexture.getWidth());
        GLES20.glUniform1i(paddingLocation, paddingDistance);
        GLES20.glUniform1f(styleLocation, outlineStyle);
        GLES20.glUniform1f(widthLocation, outlineWidth);
        GLES20.glUniform4f(colorLocation, red, green, blue, alpha);
        // Each unit number given to glUniform1i must match the unit activated before its bind:
        // edge on 1, mask on 2 and original on 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, edgeTexture.getTextureId());
        GLES20.glUniform1i(edgeLocation, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture.getTextureId());
        GLES20.glUniform1i(maskLocation, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTexture.getTextureId());
        GLES20.glUniform1i(originalLocation, 3);

    }


    public void setOutlineStyle(final int style) {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                outlineStyle = style;
            }
        });
    }


    /**
     * Unlike the other setters, this one is not queued: the field changes at once and isReady sees
     * it on its next call.
     */
    public void setOutlineListener(OutlineEdgeListener listener) {
        this.outlineListener = listener;
    }

    // Combines the edge field with the mask into a black/white outline image
    class MaskColorFilter extends ImageFilter {
        private int maskLocation = -1;

        public MaskColorFilter() {
            setFragmentShader(maskColorShader);
        }

        @Override
        protected void initLocations(int program) {
            super.initLocations(program);
            maskLocation = GLES20.glGetUniformLocation(program, "maskImageTexture");
        }

        @Override
        protected void uploadUniforms() {
            super.uploadUniforms();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // Reads the outer filter's current maskTexture; isReady only runs this filter after
            // setMaskBitmap has loaded one.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture.getTextureId());
            GLES20.glUniform1i(maskLocation, 1);
        }

        /**
         * A pixel is white when edge red plus mask alpha is at least 0.3 and black otherwise.
         * Example: edge 0.2 with mask 0.2 gives white, and edge 0.25 with mask 0 gives black.
         */
        private final String maskColorShader = "" +
                "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D maskImageTexture;\n" +
                "uniform  float textureWidth;\n" +
                "uniform  float textureHeight;\n" +
                "\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float edgeAlpha = texture2D(inputImageTexture, uv).r;\n" +
                "    float maskAlpha = texture2D(maskImageTexture, uv).a;\n" +
                "    float hasColor = step(0.3, edgeAlpha+maskAlpha);\n" +
                "    gl_FragColor =vec4(vec3(hasColor), 1.0);;\n" +
                "\n" +
                "}";
    }


    /**
     * Called from inside isReady during rendering, once per new mask while a listener is set. The
     * bitmap comes from MaskColorFilter's output.
     */
    public interface OutlineEdgeListener {
        void onOutlineEdge(Bitmap alpha);
    }
}
