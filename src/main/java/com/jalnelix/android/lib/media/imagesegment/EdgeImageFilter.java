/*
 * Draws one full-screen quad into an offscreen texture of width by height. Each output pixel is
 * the share of a 3x3 block of input texels whose alpha is at least 0.8, written as opaque grey.
 * Callers set width, height and input texture, call render on the GL thread, then read
 * getOutputTexture. The program, framebuffer and texture are created on the first render, and
 * release deletes them so the next render recreates them.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders a mask of the opaque area of the input texture into an offscreen texture.
 */
public class EdgeImageFilter {
    /**
     * Clip-space x,y pairs for a triangle strip whose two triangles cover the whole viewport.
     */
    private static final float[] VERTEX_COORDS = new float[]{-1,-1,1,-1,-1,1,1,1};
    /**
     * Texture coordinates in the same corner order, so the full input spans the output once.
     */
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
     * For k from 0 to 8 the offset is (k mod 3, floor(k/3)) texels, a 3x3 block that starts at the
     * current texel and reaches toward +x and +y instead of being centered. step(0.8, ca) counts a
     * sample whose alpha is 0.8 or more, so 6 of 9 give grey 0.667; output alpha is always 1.
     */
    private final String fragmentShaderSource ="precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform  float textureWidth;\n" +
            "uniform  float textureHeight;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float a = textureColor.a;\n" +
            "    vec2 stepSize = vec2(1.0/textureWidth, 1.0/textureHeight);\n" +
            "    float oa = 0.0;\n" +
            "    for (float k=0.0; k<9.0; k++){\n" +
            "        float ca = texture2D(inputImageTexture, textureCoordinate + vec2(k - (3.0 * floor(k/3.0)), floor(k/3.0))*stepSize).a;\n" +
            "        oa += step(0.8, ca);\n" +
            "    }\n" +
            "    oa = oa / 9.;\n" +
            "    gl_FragColor =vec4(vec3(oa), 1.0);\n" +
            "}";
    /**
     * Handles stay -1 until first use and go back to -1 on release; the <=0 checks below treat
     * either value as absent.
     */
    private int framebuffer=-1;
    /**
     * Size the output storage was last allocated with; -1 forces reallocation on the next setup.
     */
    private int cachedWidth=-1;
    private int cachedHeight=-1;
    private int outputTexture=-1;
    private int program=-1;
    private int positionLocation=-1;
    private int inputTextureLocation=-1;
    private int textureCoordLocation=-1;
    private int textureWidthLocation=-1;
    private int textureHeightLocation=-1;
    /**
     * Holds the framebuffer, the 2D texture and the program, then the four viewport ints at
     * indices 3..6, then the active texture unit at index 7.
     */
    private final int[] savedState=new int[8];
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * Set by the caller before render; width and height serve as both the viewport and the texel
     * size the shader steps by.
     */
    private int inputTexture=-1;
    private int width=-1;
    private int height=-1;
    /**
     * Direct, native-order buffers let GL read the coordinates from native memory; clear() after
     * put rewinds to 0 without erasing the data.
     */
    public EdgeImageFilter(){
        vertexBuffer=ByteBuffer.allocateDirect(VERTEX_COORDS.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS);
        ((Buffer) vertexBuffer).clear();
        textureBuffer=ByteBuffer.allocateDirect(TEXTURE_COORDS.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TEXTURE_COORDS);
        ((Buffer) textureBuffer).clear();
    }
    public void setHeight(int height){
        this.height=height;
    }
    public void setInputTexture(int inputTexture){
        this.inputTexture=inputTexture;
    }
    public void setWidth(int width){
        this.width=width;
    }
    /**
     * Links once and fetches every location from that program; release sets program to -1, so the
     * next render links again.
     */
    private void initProgram(){
        if(program<=0){
            program=ShaderUtils.linkProgram(vertexShaderSource,fragmentShaderSource);
            positionLocation= GLES20.glGetAttribLocation(program,"position");
            textureCoordLocation= GLES20.glGetAttribLocation(program,"inputTextureCoordinate");
            inputTextureLocation= GLES20.glGetUniformLocation(program,"inputImageTexture");
            textureWidthLocation= GLES20.glGetUniformLocation(program,"textureWidth");
            textureHeightLocation= GLES20.glGetUniformLocation(program,"textureHeight");
        }
    }
    public void render(){
        // Captured before any binding below changes, so restoreState returns exactly what the
        // caller had.
        saveState();
        initProgram();
        setupFramebuffer(width,height);
        GLES20.glUseProgram(program);
        // Bound again because setupFramebuffer unbinds to 0 after resizing the output texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffer);
        GLES20.glViewport(0,0,width,height);
        GLES20.glClearColor(0,0,0,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        // Float sizes give the shader one-texel steps: a 200-pixel width makes the x step 1/200 =
        // 0.005.
        GLES20.glUniform1f(textureWidthLocation,width);
        GLES20.glUniform1f(textureHeightLocation,height);
        ((Buffer) vertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation,2,GLES20.GL_FLOAT,false,0,vertexBuffer);
        ((Buffer) textureBuffer).position(0);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation,2,GLES20.GL_FLOAT,false,0,textureBuffer);
        // Unit 0 matches both the sampler value set below and the unit whose binding saveState
        // recorded.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,inputTexture);
        GLES20.glUniform1i(inputTextureLocation,0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        restoreState();
    }
    public int getFramebuffer(){
        return framebuffer;
    }
    public int getOutputTexture(){
        return outputTexture;
    }
    /**
     * Deletes the GL objects in the current context and resets the cached size, so the next render
     * rebuilds everything and reallocates storage.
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
    }
    /**
     * The caller's active texture unit is saved, then unit 0 is made active and its texture
     * binding is saved.
     */
    private void saveState(){
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING,savedState,0);
        GLES20.glGetIntegerv(GLES20.GL_ACTIVE_TEXTURE,savedState,7);
        // The 2D binding query is per unit, so unit 0 is made active before it is read.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D,savedState,1);
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM,savedState,2);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT,savedState,3);
    }
    /**
     * Unit 0 is still active here, so the saved binding goes back to unit 0 before the caller's
     * active unit is restored.
     */
    private void restoreState(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,savedState[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,savedState[1]);
        GLES20.glActiveTexture(savedState[7]);
        GLES20.glUseProgram(savedState[2]);
        GLES20.glViewport(savedState[3],savedState[4],savedState[5],savedState[6]);
    }
    /**
     * Creates the framebuffer and texture once, then reallocates storage only on a size change:
     * 640x480 twice allocates once, and 320x240 next allocates again. After a resize framebuffer 0
     * is left bound, otherwise this one.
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
            // Null data allocates width*height*4 bytes of uninitialized RGBA storage that render
            // then fills.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,width,height,0,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D,outputTexture,0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
        }
    }
}
