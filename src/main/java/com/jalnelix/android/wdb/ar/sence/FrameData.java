/*
 * A plain mutable holder for one tracked camera frame: the image bytes with their format, size,
 * stride, rotation and mirroring, plus pose and projection matrices; frameId starts at -1.
 */
package com.jalnelix.android.wdb.ar.sence;

import java.nio.ByteBuffer;

import melrelor.gfx.MatrixStack;

public class FrameData {
    public boolean valid;
    public int frameId = -1;
    public MatrixStack cameraPose = new MatrixStack();
    public MatrixStack projectionMatrix = new MatrixStack();
    public MatrixStack trackingPose = new MatrixStack();
    public ByteBuffer pixels;
    public int pixelFormat;
    public int width;
    public int height;
    public int stride;
    public int rotation;
    public boolean mirrored;
}
