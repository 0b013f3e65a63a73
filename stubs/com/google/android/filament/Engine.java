// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import java.util.HashSet;
import java.util.Set;

public class Engine {
    private final Object sharedContext;
    private final TransformManager transformManager = new TransformManager();
    private final RenderableManager renderableManager = new RenderableManager();
    private final Set<Object> objects = new HashSet<>();
    private boolean valid = true;

    private Engine(Object sharedContext) {
        this.sharedContext = sharedContext;
    }

    public static Engine create() {
        return new Engine(null);
    }

    public static Engine create(Object sharedContext) {
        return new Engine(sharedContext);
    }

    public boolean isValid() {
        return valid;
    }

    public void destroy() {
        objects.clear();
        valid = false;
    }

    private <T> T keep(T object) {
        if (!valid) {
            throw new IllegalStateException("Engine destroyed");
        }
        objects.add(object);
        return object;
    }

    public Renderer createRenderer() {
        return keep(new Renderer());
    }

    public SwapChain createSwapChain(Object surface, long flags) {
        return keep(new SwapChain(surface, flags));
    }

    public void destroySwapChain(SwapChain swapChain) {
        objects.remove(swapChain);
    }

    public View createView() {
        return keep(new View());
    }

    public void destroyView(View view) {
        objects.remove(view);
    }

    public Scene createScene() {
        return keep(new Scene());
    }

    public void destroyScene(Scene scene) {
        objects.remove(scene);
    }

    public Camera createCamera(int entity) {
        return keep(new Camera(entity));
    }

    public void destroyCameraComponent(int entity) {
    }

    public void destroyColorGrading(ColorGrading colorGrading) {
        objects.remove(colorGrading);
    }

    public void destroyIndirectLight(IndirectLight indirectLight) {
        objects.remove(indirectLight);
    }

    public void destroyMaterialInstance(MaterialInstance materialInstance) {
        objects.remove(materialInstance);
    }

    public void destroySkybox(Skybox skybox) {
        objects.remove(skybox);
    }

    public void destroyTexture(Texture texture) {
        objects.remove(texture);
    }

    public void destroyStream(Stream stream) {
        objects.remove(stream);
    }

    /** Nothing is queued: every call above takes effect at once. */
    public void flushAndWait() {
    }

    public TransformManager getTransformManager() {
        return transformManager;
    }

    public RenderableManager getRenderableManager() {
        return renderableManager;
    }

    public EntityManager getEntityManager() {
        return EntityManager.get();
    }
}
