/*
 * Draws the input texture with a colored outline in two passes. First the owned EdgeImageFilter
 * renders an opacity mask of the same size. Then this pass samples that mask on a ring of points
 * around each pixel and lays the input over the outline color into its own offscreen texture.
 * Width, height and input texture are forwarded to the mask filter so both passes match. Callers
 * set these, call render on the GL thread, then use getOutputTexture or readBitmap; release frees
 * the GL objects of both passes.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the input texture with a colored outline around its opaque area.
 */
public class OutlineFilter {
    private static final float[] VERTEX_COORDS = new float[]{-1,-1,1,-1,-1,1,1,1};
    private static final float[] TEXTURE_COORDS = new float[]{0,0,1,0,0,1,1,1};
    private final String vertexShaderSource ="precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform highp float textureWidth;\n" +
            "uniform highp float textureHeight;\n" +
            "uniform highp float outlineWidth;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    /**
     * With outlineWidth 0 the outline is transparent. Otherwise 100 samples step the angle by
     * 2*PI/100 on an ellipse of outlineWidth pixels, scaled per axis into UV: width 15 on a
     * 300-wide texture gives a 0.05 horizontal offset. Samples are clamped to 0..1, and the
     * highest mask red value sets outline strength. The input then goes on top: alpha 1 shows only
     * the input, alpha 0 only the outline.
     */
    private final String fragmentShaderSource ="precision mediump float;\n" +
            "#define PI 3.14159265359\n" +
            "#define SAMPLES 100\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D edgeImageTexture;\n" +
            "uniform  float textureWidth;\n" +
            "uniform  float textureHeight;\n" +
            "uniform  float outlineWidth;\n" +
            "uniform  vec4 outlineColor;\n" +
            "\n" +
            "\n" +
            "vec4 getOutlineColor()\n" +
            "{\n" +
            "    if (outlineWidth ==0.0){\n" +
            "        return vec4(0.0);\n" +
            "    }\n" +
            "    vec4 bounduv = vec4(0.0, 0.0, 1.0, 1.0);\n" +
            "    float outlineAlpha = 0.0;\n" +
            "    float angle = 0.0;\n" +
            "    for (int i=0; i<SAMPLES; i++){\n" +
            "        angle += 1.0/(float(SAMPLES)/2.0) * PI;\n" +
            "        vec2 testPoint = vec2(outlineWidth/textureWidth*cos(angle),outlineWidth/textureHeight*sin(angle));\n" +
            "        testPoint = clamp(textureCoordinate + testPoint, bounduv.xy, bounduv.zw);\n" +
            "        float sampledAlpha = texture2D(edgeImageTexture, testPoint).r;\n" +
            "        outlineAlpha = max(outlineAlpha, sampledAlpha);\n" +
            "    }\n" +
            "    return mix(vec4(0.0), outlineColor, outlineAlpha);\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 outLineColor = getOutlineColor();\n" +
            "    gl_FragColor =textureColor+(1.0-textureColor.a)*outLineColor;;\n" +
            "\n" +
            "}\n" +
            "";
    /**
     * GL handles stay -1 until created and go back to -1 on release.
     */
    private int framebuffer=-1;
    private int cachedWidth=-1;
    private int cachedHeight=-1;
    private int outputTexture=-1;
    private int program=-1;
    private int positionLocation=-1;
    private int inputTextureLocation=-1;
    private int edgeImageTextureLocation=-1;
    private int textureCoordLocation=-1;
    private int textureWidthLocation=-1;
    private int textureHeightLocation=-1;
    /**
     * Outline radius in pixels, 15 by default, sent to the shader as a float; 0 turns the outline
     * off.
     */
    private int outlineWidth=15;
    private int outlineWidthLocation=-1;
    private int outlineColorLocation=-1;
    private final int[] savedState=new int[8];
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private int inputTexture=-1;
    private int width=-1;
    private int height=-1;
    /**
     * Outline color as 0..1 components, opaque white until setOutlineColor is called.
     */
    private float outlineRed=1;
    private float outlineGreen=1;
    private float outlineBlue=1;
    private float outlineAlpha=1;
    /**
     * Owned here: render runs it first and release releases it.
     */
    private EdgeImageFilter edgeFilter;
    public OutlineFilter(){
        // Direct, native-order buffers let GL read the coordinates from native memory.
        vertexBuffer=ByteBuffer.allocateDirect(VERTEX_COORDS.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS);
        ((Buffer) vertexBuffer).clear();
        textureBuffer=ByteBuffer.allocateDirect(TEXTURE_COORDS.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TEXTURE_COORDS);
        ((Buffer) textureBuffer).clear();
        edgeFilter=new EdgeImageFilter();
    }
    public void setOutlineWidth(int outlineWidth){
        this.outlineWidth=outlineWidth;
    }
    /**
     * Forwarded so the mask has the same size as this pass's output, which the shared texture
     * coordinates in the shader rely on.
     */
    public void setHeight(int height){
        this.height=height;
        edgeFilter.setHeight(height);
    }
    public void setInputTexture(int inputTexture){
        this.inputTexture=inputTexture;
        edgeFilter.setInputTexture(inputTexture);
    }
    public void setWidth(int width){
        this.width=width;
        edgeFilter.setWidth(width);
    }
    /**
     * Each channel byte becomes 0..1: 0xFF00FF00 gives red 0, green 1, blue 0 and alpha 1.
     */
    public void setOutlineColor(int outlineColor){
        outlineRed = (float) (Color.red(outlineColor)) / 255f;
        outlineGreen = (float) (Color.green(outlineColor)) / 255f;
        outlineBlue = (float) (Color.blue(outlineColor)) / 255f;
        outlineAlpha = (float) (Color.alpha(outlineColor)) / 255f;
    }
    /**
     * Links once and looks up all eight locations; release resets program, so the next render
     * links again.
     */
    private void initProgram(){
        if(program<=0){
            program=ShaderUtils.linkProgram(vertexShaderSource,fragmentShaderSource);
            positionLocation= GLES20.glGetAttribLocation(program,"position");
            textureCoordLocation= GLES20.glGetAttribLocation(program,"inputTextureCoordinate");
            inputTextureLocation= GLES20.glGetUniformLocation(program,"inputImageTexture");
            edgeImageTextureLocation = GLES20.glGetUniformLocation(program,"edgeImageTexture");
            textureWidthLocation= GLES20.glGetUniformLocation(program,"textureWidth");
            textureHeightLocation= GLES20.glGetUniformLocation(program,"textureHeight");
            outlineWidthLocation= GLES20.glGetUniformLocation(program,"outlineWidth");
            outlineColorLocation= GLES20.glGetUniformLocation(program,"outlineColor");
        }
    }
    public void render(){
        // The mask pass restores the caller's state itself, so the saveState below still records
        // what the caller had. Its texture id is read after it renders, since the texture is
        // created there on the first call.
        edgeFilter.render();
        int edgeImageTexture = edgeFilter.getOutputTexture();
        saveState();
        initProgram();
        setupFramebuffer(width,height);
        GLES20.glUseProgram(program);
        // Bound again because setupFramebuffer unbinds to 0 after a resize.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffer);
        GLES20.glViewport(0,0,width,height);
        GLES20.glClearColor(0,0,0,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform1f(textureWidthLocation,width);
        GLES20.glUniform1f(textureHeightLocation,height);
        GLES20.glUniform1f(outlineWidthLocation,outlineWidth);
        GLES20.glUniform4f(outlineColorLocation,outlineRed,outlineGreen,outlineBlue,outlineAlpha);
        ((Buffer) vertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation,2,GLES20.GL_FLOAT,false,0,vertexBuffer);
        ((Buffer) textureBuffer).position(0);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation,2,GLES20.GL_FLOAT,false,0,textureBuffer);
        // Input on unit 0 and mask on unit 1, matching the sampler values 0 and 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,inputTexture);
        GLES20.glUniform1i(inputTextureLocation,0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // saveState records only unit 0, so unit 1's binding is saved here and put back after the
        // draw.
        final int[] unit1Binding=new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D,unit1Binding,0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,edgeImageTexture);
        GLES20.glUniform1i(edgeImageTextureLocation,1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        // Unit 1 is restored while still active, then unit 0 is made active so restoreState puts
        // its saved binding back on unit 0 before restoring the caller's active unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,unit1Binding[0]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        restoreState();
    }
    public int getFramebuffer(){
        return framebuffer;
    }
    public int getOutputTexture(){
        return outputTexture;
    }
    /**
     * Reads back what the last render drew and does not render itself. setupFramebuffer leaves
     * this filter's framebuffer bound only when the size matches the last allocation, so call this
     * after render with the same width and height.
     */
    public Bitmap readBitmap(){
        Bitmap bitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        saveState();
        setupFramebuffer(width,height);
        // Four bytes per pixel: 300x200 needs 240,000 bytes. GL_RGBA with unsigned bytes matches
        // the R,G,B,A byte order that ARGB_8888 keeps in memory.
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.nativeOrder());
        // glReadPixels writes the bottom framebuffer row first and copyPixelsFromBuffer fills the
        // bitmap from its top row, so framebuffer row 0 becomes bitmap row 0.
        GLES20.glReadPixels(0,0,width,height,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,pixelBuffer);
        bitmap.copyPixelsFromBuffer(pixelBuffer);
        restoreState();
        return bitmap;
    }

    /**
     * Deletes this pass's program, framebuffer and texture, resets the cached size, then releases
     * the mask filter too; needs the context that created them.
     */
    public void release(){
        if(program!=-1){
            GLES20.glDeleteProgram(program);
            program=-1;
        }
        if(framebuffer!=-1){
            int[] framebuffers=new int[]{framebuffer};
            GLES20.glDeleteFramebuffers(1,framebuffers,0);
            framebuffer=-1;
        }
        if(outputTexture!=-1){
            int[] textures=new int[]{outputTexture};
            GLES20.glDeleteTextures(1,textures,0);
            outputTexture=-1;
        }
        cachedWidth=-1;
        cachedHeight=-1;
        edgeFilter.release();
    }
    /**
     * Layout: framebuffer, 2D texture and program, then the viewport at indices 3..6, then the
     * caller's active texture unit at index 7. The texture saved is unit 0's.
     */
    private void saveState(){
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING,savedState,0);
        GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE,savedState,7);
        // The binding query is per unit, so unit 0 is made active before it is read.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D,savedState,1);
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM,savedState,2);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT,savedState,3);
    }
    private void restoreState(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,savedState[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,savedState[1]);
        GLES20.glActiveTexture(savedState[7]);
        GLES20.glUseProgram(savedState[2]);
        GLES20.glViewport(savedState[3],savedState[4],savedState[5],savedState[6]);
    }
    /**
     * Creates the framebuffer and texture once and reallocates storage only on a size change:
     * 640x480 twice allocates once, then 320x240 allocates again. After a resize it leaves
     * framebuffer 0 bound, otherwise its own.
     */
    private void setupFramebuffer(int width,int height){
        if(framebuffer<=0){
            final int[] framebuffers=new int[1];
            GLES20.glGenFramebuffers(1,framebuffers,0);
            framebuffer=framebuffers[0];
        }
        if(outputTexture<=0){
            final int[] textures=new int[1];
            GLES20.glGenTextures(1,textures,0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
            outputTexture=textures[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffer);
        if(cachedWidth!=width||cachedHeight!=height){
            cachedWidth=width;
            cachedHeight=height;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,outputTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,width,height,0,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D,outputTexture,0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
        }
    }
}
