/*
 * Renders an outlined cut-out. The fragment shader multiplies the original image by the mask
 * image's alpha. It then paints outlineColor into the pixels left transparent, wherever an outline
 * value is set; that value comes from the edge texture, or for styles 4 and 7 from horizontally
 * shifted mask samples. Setters wrap their field changes in an e passed to a. A new mask bitmap
 * also gets a fresh edge frame, hands both frames to compositor.a and marks the outline dirty.
 * Drawing needs both the edge and original frames, and when a listener is set, a dirty outline is
 * first turned into a black-and-white bitmap by ColorMaskFilter and passed to it.
 */
package framework.outline;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.filter.b;
import com.jalnelix.android.lib.media.mediakit.filter.e;
import com.jalnelix.android.lib.media.mediakit.filter.g;

import java.lang.ref.WeakReference;

public class OutlineFilter extends g {


    /**
     * 核心着色器
     */
    private final String fragmentShader = "precision highp float;\n" +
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

    /**
     * 描边轮廓颜色
     */
    private float outlineRed = 1.0f;
    /**
     * Together with outlineRed and the two fields below, the default colour is opaque white until
     * setOutlineColor runs.
     */
    private float outlineGreen = 1.0f;
    private float outlineBlue = 1.0f;
    private float outlineAlpha = 1.0f;

    /**
     * 描边宽度
     */
    private float outlineWidth = 0.0f;

    /**
     * 描边类型
     */
    private int outlineStyle = 0;


    /**
     * 占位图
     */
    private WeakReference<Bitmap> maskBitmapRef = new WeakReference<>(null);
    /**
     * 原图
     */
    private WeakReference<Bitmap> originalBitmapRef = new WeakReference<>(null);
    /**
     * 边缘检测后占位图
     */
    private b edgeFrame;
    /**
     * 占位图
     */
    private b maskFrame;
    /**
     * 原图
     */
    private b originalFrame;

    /**
     * Every location field stays -1 until b(programId) looks it up.
     */
    private int edgeImageLocation = -1;

    private int maskImageLocation = -1;

    private int originalImageLocation = -1;


    private int outlineWidthLocation = -1;
    private int outlineColorLocation = -1;
    private int outlineStyleLocation = -1;
    private int paddingDistanceLocation = -1;

    private int maskTextureWidthLocation = -1;


    /**
     * Sent to the shader as an int and multiplied by outlineWidth for the style 4 and 7 offset;
     * width 0.5, padding 20 and a mask value of 400 from maskFrame.c() shift the sample by
     * 0.5*20/400 = 0.025 in texture coordinates.
     */
    private int paddingDistance;


    /**
     * 边缘数据是否变化
     */
    private boolean outlineDirty = false;

    /**
     * Receives the padding distance and is handed each new mask and edge frame pair in
     * setMaskBitmap.
     */
    private OutlineCompositor compositor;

    private OutlineListener outlineListener;

    private ColorMaskFilter colorMask;

    public OutlineFilter(int paddingDistance) {
        // An edge sample s above 0.0001 becomes s*0.99+0.01. For styles 1, 3 and any unlisted
        // style, the outline is 1 when that value reaches 1 minus the width clamped to 0.99: with
        // width 0.3, s=0.8 gives 0.802 (outline) and s=0.5 gives 0.505 (none). Style 3 adds this
        // into the mask instead of painting colour, style 5 draws none, and a width or style of
        // zero or less outputs only the original times mask alpha.
        b(fragmentShader);
        compositor = new OutlineCompositor(paddingDistance);
        colorMask = new ColorMaskFilter();
        this.paddingDistance = paddingDistance;
    }

    /**
     * 设置描边颜色
     *
     * @param color
     */
    public void setOutlineColor(final int color) {
        a(new e() {
            @Override
            public void a() {
                // Channels are scaled to 0..1 for glUniform4f; for example 0x80FF0000 gives red
                // 1.0, green 0, blue 0 and alpha 128/255, about 0.502.
                outlineRed = Color.red(color) / 255f;
                outlineGreen = Color.green(color) / 255f;
                outlineBlue = Color.blue(color) / 255f;
                outlineAlpha = Color.alpha(color) / 255f;
            }
        });
    }

    /**
     * 设置占位图
     *
     * @param maskBitmap
     */
    public void setMaskBitmap(final Bitmap maskBitmap) {
        a(new e() {
            @Override
            public void a() {
                // Compares by identity, so the same bitmap does no work. The reference starts
                // empty, so passing null before any mask is set returns here too.
                if (maskBitmapRef.get() == maskBitmap) {
                    return;
                }
                maskBitmapRef = new WeakReference<>(maskBitmap);

                // The previous mask and edge frames go to d.a before their fields are replaced.
                d.a(maskFrame);
                d.a(edgeFrame);
                maskFrame = d.a(maskBitmap);
                // The edge frame is created at the mask bitmap's width and height, so both frames
                // share a size.
                edgeFrame = d.b(maskBitmap.getWidth(), maskBitmap.getHeight());
                compositor.a(maskFrame, edgeFrame);
                // Makes the next a() with a listener set regenerate the black-and-white outline.
                outlineDirty = true;
            }
        });
    }

    /**
     * 设置原图
     *
     * @param originalBitmap
     */
    public void setOriginalBitmap(final Bitmap originalBitmap) {
        a(new e() {
            @Override
            public void a() {
                // Same identity check as setMaskBitmap; an unchanged original keeps its current
                // frame.
                if (originalBitmapRef.get() == originalBitmap) {
                    return;
                }
                originalBitmapRef = new WeakReference<>(originalBitmap);

                d.a(originalFrame);
                originalFrame = d.a(originalBitmap);
            }
        });
    }


    /**
     * 设置描边宽度
     *
     * @param width
     */
    public void setOutlineWidth(final float width) {
        a(new e() {
            @Override
            public void a() {
                // Clamped to 0.99 inside the shader for the step styles, but the raw value drives
                // the style 4 and 7 offset.
                outlineWidth = width;
            }
        });
    }

    @Override
    protected boolean a() {
        // Returns false without calling super.a() until both the mask and original bitmaps have
        // produced frames; maskFrame is set alongside edgeFrame, so b() can read it.
        if (edgeFrame == null || originalFrame == null) {
            return false;
        }
        // colormask generate
        if (outlineListener != null && outlineDirty) {
            outlineDirty = false;
            // The temporary target takes edgeFrame's c() and d(), is filled by colorMask from
            // edgeFrame plus the outer maskFrame, and goes to d.a after the callback.
            b outlineFrame = d.b(edgeFrame.c(), edgeFrame.d());
            colorMask.a(edgeFrame, outlineFrame);
            outlineListener.onOutlineEdge(outlineFrame.g());
            d.a(outlineFrame);
        }
        return super.a();
    }

    @Override
    protected void b(int programId) {
        super.b(programId);
        // glGetUniformLocation returns -1 for a uniform the program lacks or drops, and glUniform
        // calls with -1 are ignored by GL.
        edgeImageLocation = GLES20.glGetUniformLocation(programId, "edgeImageTexture");
        outlineWidthLocation = GLES20.glGetUniformLocation(programId, "outlineWidth");
        outlineColorLocation = GLES20.glGetUniformLocation(programId, "outlineColor");
        maskImageLocation = GLES20.glGetUniformLocation(programId, "maskImageTexture");
        originalImageLocation = GLES20.glGetUniformLocation(programId, "originalImageTexture");
        outlineStyleLocation = GLES20.glGetUniformLocation(programId, "outlineStyle");
        paddingDistanceLocation = GLES20.glGetUniformLocation(programId, "paddingDistance");
        maskTextureWidthLocation = GLES20.glGetUniformLocation(programId, "maskTextureWidth");
    }

    @Override
    protected void b() {
        super.b();
        // Feeds maskTextureWidth, which divides both horizontal offsets in styles 4 and 7.
        GLES20.glUniform1f(maskTextureWidthLocation, maskFrame.c());

        GLES20.glUniform1i(paddingDistanceLocation, paddingDistance);
        // Sent as a float because the shader compares outlineStyle with 1.0, 2.0 and so on.
        GLES20.glUniform1f(outlineStyleLocation, outlineStyle);

        GLES20.glUniform1f(outlineWidthLocation, outlineWidth);

        GLES20.glUniform4f(outlineColorLocation, outlineRed, outlineGreen, outlineBlue, outlineAlpha);

        // Edge, mask and original use units 1, 2 and 3, matching the sampler values set right
        // after each bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, edgeFrame.b());
        GLES20.glUniform1i(edgeImageLocation, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskFrame.b());
        GLES20.glUniform1i(maskImageLocation, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalFrame.b());
        GLES20.glUniform1i(originalImageLocation, 3);
    }

    public void setOutlineStyle(final int style) {
        a(new e() {
            @Override
            public void a() {
                outlineStyle = style;
            }
        });
    }


    /**
     * Assigned directly rather than through a, unlike the other setters.
     */
    public void setOutlineListener(OutlineListener listener) {
        this.outlineListener = listener;
    }

    /**
     * 颜色轮廓回调监听器
     */
    public interface OutlineListener {
        /**
         * Receives outlineFrame.g() each time a dirty outline is drawn with this listener set.
         */
        void onOutlineEdge(final Bitmap bitmap);
    }

    /**
     * 生成黑白轮廓遮罩
     */
    class ColorMaskFilter extends g {

        /**
         * 核心着色器
         */
        private final String fragmentShader = "precision highp float;\n" +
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


        private int maskImageLocation = -1;


        /**
         * An inner class, so its b() reads the enclosing filter's current maskFrame.
         */
        public ColorMaskFilter() {

            // The shader marks a pixel white when the edge red plus mask alpha reaches 0.3 and
            // black otherwise, always with alpha 1; for example 0.1 plus 0.25 gives 0.35, which is
            // white.
            b(fragmentShader);
        }

        @Override
        protected void b(int programId) {
            super.b(programId);
            maskImageLocation = GLES20.glGetUniformLocation(programId, "maskImageTexture");
        }

        @Override
        protected void b() {
            super.b();

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // Binds the outer mask on unit 1, so setMaskBitmap must have run before this filter
            // draws.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskFrame.b());
            GLES20.glUniform1i(maskImageLocation, 1);
        }
    }

}
