/*
 * Base for a named part of a model that follows a frame timeline from startFrame to endFrame
 * inclusive. seek compares each frame with that range and turns the result into subclass hook
 * calls, passing frames relative to startFrame. It calls onActivate once on entering the range,
 * onFrame on every frame inside it and onDeactivate once on leaving. SceneElementFactory copies
 * the host's engine, asset, source flag and path for the factories that build elements from node
 * names.
 */
package melrelor.kw;

import com.google.android.filament.Engine;
import com.google.android.filament.gltfio.FilamentAsset;

abstract class SceneElement {
    ModelAsset host;
    Engine engine;
    FilamentAsset asset;

    String name;
    int startFrame;
    int endFrame = Integer.MAX_VALUE;
    /**
     * Null before the first seek, so the first frame always calls onActivate or onDeactivate.
     */
    Boolean active = null;
    /**
     * Once true, seek ignores every frame.
     */
    boolean started = false;
    boolean looping;

    public SceneElement(ModelAsset host, String name) {
        this.name = name;
        this.host = host;
        engine = host.getEngine();
        asset = host.getAsset();
        looping = host.isLooping();
    }

    void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    /**
     * Only the first call has any effect: it sets started and runs onDispose.
     */
    final void activate() {
        if (started) {
            return;
        }
        started = true;
        onDispose();
    }

    final void seek(int frame) {
        if (started) {
            return;
        }
        // For a range of 10 to 40, frame 40 is inside with relative frame 30, and frame 41
        // deactivates.
        if (frame < startFrame || frame > endFrame) {
            if (active == null || active) {
                active = false;
                onDeactivate();
            }
            return;
        }

        if (active == null || !active) {
            active = true;
            onActivate(frame - startFrame);
        }

        onFrame(frame - startFrame);
    }

    final void deactivate() {
        if (active == null || active) {
            active = false;
            onDeactivate();
        }
    }

    abstract void onDeactivate();

    abstract void onActivate(int relativeFrame);

    abstract void onDispose();

    abstract void onFrame(int relativeFrame);

    abstract static class SceneElementFactory<T extends SceneElement> {
        ModelAsset host;
        Engine engine;
        FilamentAsset asset;
        boolean looping;
        String path;

        public SceneElementFactory(ModelAsset host) {
            this.host = host;
            this.engine = host.getEngine();
            this.asset = host.getAsset();
            this.looping = host.isLooping();
            this.path = host.getPath();
        }

        abstract T create(String name, int entity);
    }
}
