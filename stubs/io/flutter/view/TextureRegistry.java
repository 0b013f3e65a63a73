// Stand-in for the Flutter engine (io.flutter), which can't run here: the textures native code draws for a Flutter page, each a SurfaceTexture with an id.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {
    public interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }

    private final AtomicLong nextId = new AtomicLong();

    public SurfaceTextureEntry createSurfaceTexture() {
        final long id = nextId.getAndIncrement();
        final SurfaceTexture texture = new SurfaceTexture(0);
        texture.detachFromGLContext();
        return new SurfaceTextureEntry() {
            private boolean released;

            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                if (!released) {
                    released = true;
                    texture.release();
                }
            }
        };
    }
}
