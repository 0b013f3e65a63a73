/*
 * Pairs a copied codec output buffer with its BufferInfo, as FramePool fills and clears them.
 */
package framework.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class PooledFrame {
    public ByteBuffer buffer;
    public MediaCodec.BufferInfo info;
}
