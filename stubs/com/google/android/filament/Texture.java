// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class Texture {
    public enum Sampler { SAMPLER_2D, SAMPLER_EXTERNAL }

    public enum InternalFormat { RGB8, SRGB8_A8 }

    private final int width;
    private final int height;
    private final Sampler sampler;
    private final InternalFormat format;
    private Stream stream;

    private Texture(Builder b) {
        width = b.width;
        height = b.height;
        sampler = b.sampler;
        format = b.format;
    }

    public int getWidth(int level) {
        return Math.max(1, width >> level);
    }

    public int getHeight(int level) {
        return Math.max(1, height >> level);
    }

    public void setExternalStream(Engine engine, Stream stream) {
        this.stream = stream;
    }

    public static class Builder {
        private int width = 1;
        private int height = 1;
        private Sampler sampler = Sampler.SAMPLER_2D;
        private InternalFormat format = InternalFormat.RGB8;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder sampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public Builder format(InternalFormat format) {
            this.format = format;
            return this;
        }

        public Texture build(Engine engine) {
            return new Texture(this);
        }
    }
}
