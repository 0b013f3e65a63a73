// Stand-in for MediaPipe (com.google.mediapipe): an app texture lent to a graph; marked in use until the graph releases it.
package com.google.mediapipe.framework;

public class AppTextureFrame implements TextureFrame {
    private final int textureName;
    private final int width;
    private final int height;
    private long timestamp;
    private boolean inUse;

    public AppTextureFrame(int textureName, int width, int height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized void setInUse() {
        inUse = true;
    }

    @Override
    public synchronized void release() {
        inUse = false;
        notifyAll();
    }

    /**
     * Blocks until the graph has released the frame.
     */
    public synchronized void waitUntilReleasedWithGpuSync() throws InterruptedException {
        while (inUse) {
            wait();
        }
    }

    @Override
    public int getTextureName() {
        return textureName;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
