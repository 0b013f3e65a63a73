package com.jalnelix.android.lib.media.video;

/**
 * The area and time span that stickers are placed in when they are turned into StickerModels: the
 * size of the video preview in pixels and the cut range in ms.
 */
public final class StickerCanvas {
    private final int width;
    private final int height;
    private final long startTime;
    private final long endTime;

    private StickerCanvas(Builder builder) {
        width = builder.width;
        height = builder.height;
        startTime = builder.startTime;
        endTime = builder.endTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public static final class Builder {
        private int width;
        private int height;
        private long startTime;
        private long endTime;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public StickerCanvas build() {
            return new StickerCanvas(this);
        }
    }
}
