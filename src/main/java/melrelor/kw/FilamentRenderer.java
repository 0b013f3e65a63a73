/*
 * Wraps one Filament engine with its renderer, glTF loaders and two materials loaded from raw
 * resources, and manages the swap chain that frames are drawn into. A caller attaches an output
 * with setSurfaceTexture or setSurface. Each frame it calls beginFrame, then render for each
 * CameraView, then endFrame, but only when beginFrame returned true. destroy frees the swap chain,
 * the loaders, the material provider and then the engine, and afterwards every guarded method does
 * nothing. CameraView and SceneHolder check isDestroyed before freeing their own engine objects.
 */
package melrelor.kw;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.view.Surface;

import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;
import com.google.android.filament.Material;
import com.google.android.filament.RenderableManager;
import com.google.android.filament.Renderer;
import com.google.android.filament.SwapChain;
import com.google.android.filament.TransformManager;
import com.google.android.filament.gltfio.AssetLoader;
import com.google.android.filament.gltfio.ResourceLoader;
import com.google.android.filament.gltfio.UbershaderProvider;
import com.google.android.filament.utils.Utils;
import com.jalnelix.android.wdb.ar.R;
import melrelor.gfx.BufferLoader;

import java.nio.ByteBuffer;

public class FilamentRenderer  {

    private Engine engine;
    private Renderer renderer;
    private Surface surface;
    private SwapChain swapChain;
    private SurfaceTexture surfaceTexture;
    private AssetLoader assetLoader;
    private UbershaderProvider materialProvider;
    private ResourceLoader resourceLoader;
    private TransformManager transformManager;
    private RenderableManager renderableManager;
    private EntityManager entityManager;
    private Material unlitMaterial;
    private Material videoMaterial;

    private boolean destroyed;

    static {
        // Loads Filament's native libraries once, when the class loads, before any engine exists.
        Utils.INSTANCE.init();
    }

    public FilamentRenderer() {
        this(null);
    }

    public FilamentRenderer(EGLContext sharedCtx) {
        // With a shared EGL context, the engine's GL context can use objects such as textures from
        // the caller's context.
        if (sharedCtx == null) {
            engine = Engine.create();
        } else {
            engine = Engine.create(sharedCtx);
        }
        renderer = engine.createRenderer();
        Renderer.ClearOptions options = new Renderer.ClearOptions();
        // Each frame starts from the clear color instead of the previous frame's contents.
        options.clear = true;
        renderer.setClearOptions(options);
        materialProvider = new UbershaderProvider(engine);
        assetLoader = new AssetLoader(engine, materialProvider, EntityManager.get());
        resourceLoader = new ResourceLoader(engine);
        transformManager = engine.getTransformManager();
        renderableManager = engine.getRenderableManager();
        entityManager = engine.getEntityManager();
        ByteBuffer buffer = BufferLoader.readRawResource(R.raw.unlit);
        // A missing raw resource leaves that material null, and its getter then returns null.
        if (buffer != null) {
            unlitMaterial = new Material.Builder().payload(buffer, buffer.remaining()).build(engine);
        }
        buffer = BufferLoader.readRawResource(R.raw.video);
        if (buffer != null) {
            videoMaterial = new Material.Builder().payload(buffer, buffer.remaining()).build(engine);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        setSurfaceTexture(surfaceTexture, false);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture, boolean transparent) {
        if (isDestroyed()) {
            return;
        }
        // Passing the same texture again keeps the current swap chain; a different one first
        // releases the old chain and surface.
        if (this.surfaceTexture != surfaceTexture) {
            releaseSwapChain();
            surface = new Surface(surfaceTexture);
            this.surfaceTexture = surfaceTexture;
            // Flag 1 is Filament's transparent swap chain option, which keeps the alpha channel in
            // the output.
            long flags = transparent ? 1L : 0L;
            swapChain = engine.createSwapChain(surface, flags);
        }
    }

    public void setSurface(Surface surface) {
        setSurface(surface, false);
    }


    public void setSurface(Surface surface, boolean transparent) {
        if (isDestroyed()) {
            return;
        }
        // A Surface passed in here is owned by the caller and is not released by this class.
        if (this.surface != surface) {
            releaseSwapChain();
            long flags = transparent ? 1L : 0L;
            swapChain = engine.createSwapChain(surface, flags);
        }
    }

    public void releaseSwapChain() {
        if (isDestroyed()) {
            return;
        }
        if (swapChain != null) {
            engine.destroySwapChain(swapChain);
            // Blocks until the engine is done with the swap chain, so the surface can be released
            // right after.
            engine.flushAndWait();
            swapChain = null;
        }
        // Only a surface created here from a SurfaceTexture is released.
        if (surfaceTexture != null && surface != null) {
            surface.release();
        }
        surface = null;
        surfaceTexture = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (isDestroyed()) {
            return;
        }
        destroyed = true;
        if (swapChain != null) {
            engine.destroySwapChain(swapChain);
            engine.flushAndWait();
            swapChain = null;
        }
        if (surfaceTexture != null && surface != null) {
            surface.release();
        }
        surface = null;
        surfaceTexture = null;
        // Loaders and the material provider hold engine resources, so they are freed before
        // engine.destroy.
        resourceLoader.destroy();
        assetLoader.destroy();
        // Materials made by the ubershader provider are freed before the provider itself.
        materialProvider.destroyMaterials();
        materialProvider.destroy();
        engine.destroy();
        // getEngine returns null from here on.
        engine = null;
    }

    public boolean beginFrame() {
        if (isDestroyed()) {
            return false;
        }
        if (swapChain == null) {
            return false;
        }
        // False means skip this frame: render and endFrame must not be called for it.
        if (!renderer.beginFrame(swapChain, System.nanoTime())) {
            return false;
        }
        return true;
    }

    public void endFrame() {
        if (isDestroyed()) {
            return;
        }
        renderer.endFrame();
    }

    public void render(CameraView cameraView) {
        // Has no destroyed check; call it only between a successful beginFrame and endFrame.
        renderer.render(cameraView.getView());
    }

    public AssetLoader getAssetLoader() {
        return assetLoader;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public Engine getEngine() {
        return engine;
    }

    public RenderableManager getRenderableManager() {
        return renderableManager;
    }

    public TransformManager getTransformManager() {
        return transformManager;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public Material getUnlitMaterial() {
        return unlitMaterial;
    }

    public Material getVideoMaterial() {
        return videoMaterial;
    }
}
