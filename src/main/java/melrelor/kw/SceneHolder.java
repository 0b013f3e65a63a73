/*
 * Owns a Filament scene lit by an image-based light from a bundled KTX asset, with a skybox used
 * as a solid clear color. Callers add and remove entities, and CameraView attaches the scene to a
 * view. destroy frees the skybox, the scene, the indirect light and its reflections texture,
 * unless the renderer's engine is already destroyed.
 */
package melrelor.kw;

import android.graphics.Color;

import com.google.android.filament.Engine;
import com.google.android.filament.IndirectLight;
import com.google.android.filament.Scene;
import com.google.android.filament.Skybox;
import com.google.android.filament.Texture;
import com.google.android.filament.utils.KTX1Loader;
import melrelor.gfx.BufferLoader;

import java.nio.ByteBuffer;

public class SceneHolder {
    private Scene scene;
    private Engine engine;
    private Skybox skybox;
    private IndirectLight indirectLight;
    private FilamentRenderer renderer;
    private boolean destroyed;

    public SceneHolder(FilamentRenderer renderer) {
        this.renderer = renderer;
        this.engine = renderer.getEngine();
        this.scene = engine.createScene();
        ByteBuffer ibl = BufferLoader.mapAssetFile("envs/neutral.ktx");
        KTX1Loader.Options options = new KTX1Loader.Options();
        // Builds the indirect light from the mapped KTX file with default options.
        indirectLight = KTX1Loader.INSTANCE.createIndirectLight(engine, ibl, options);
        scene.setIndirectLight(indirectLight);

        skybox = new Skybox.Builder().build(engine);
        // Alpha 0, so the background stays transparent until setClearColor is called.
        skybox.setColor(0f, 0f, 0f, 0f);
        scene.setSkybox(skybox);
    }

    public void setClearColor(int color) {
        // Splits the packed ARGB int into 0..1 channels, e.g. 0x80FF0000 gives red 1, green 0,
        // blue 0, alpha ≈ 0.502.
        skybox.setColor((float) (Color.red(color) / 255f),
                (float) (Color.green(color) / 255f),
                (float) (Color.blue(color) / 255f),
                (float) (Color.alpha(color) / 255f));
    }

    public void addEntity(int entity) {
        scene.addEntity(entity);
    }

    public void addEntities(int[] entities) {
        scene.addEntities(entities);
    }

    public void removeEntity(int entity) {
        scene.removeEntity(entity);
    }

    public void removeEntities(int[] entities) {
        scene.removeEntities(entities);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (isDestroyed()) {
            return;
        }
        destroyed = true;
        // When the renderer is gone, its engine is gone too, so only the flag is set.
        if (renderer.isDestroyed()) {
            return;
        }
        engine.destroySkybox(skybox);
        engine.destroyScene(scene);
        // Taken from the light before the light is destroyed, then destroyed on its own.
        Texture reflections = indirectLight.getReflectionsTexture();
        engine.destroyIndirectLight(indirectLight);
        engine.destroyTexture(reflections);
    }

    public Scene getScene() {
        return scene;
    }
}
