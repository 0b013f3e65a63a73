/*
 * Owns one Filament view with its own camera entity and a linear tone-mapping color grading.
 * Callers attach a scene and set the viewport, the camera pose and the projection. All of these
 * objects come from the renderer's engine. destroy frees them unless the renderer was already
 * destroyed, in which case nothing is freed here.
 */
package melrelor.kw;

import com.google.android.filament.Camera;
import com.google.android.filament.ColorGrading;
import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;
import com.google.android.filament.ToneMapper;
import com.google.android.filament.View;
import com.google.android.filament.Viewport;
import melrelor.gfx.MatrixStack;

public class CameraView {
    private View view;
    private Engine engine;
    private EntityManager entityManager;
    private FilamentRenderer renderer;
    private Camera camera;
    private ColorGrading colorGrading;
    private int cameraEntity;
    private boolean destroyed;
    private double[] projectionMatrix = new double[16];
    private int viewportWidth;
    private int viewportHeight;

    public CameraView(FilamentRenderer host) {
        this.renderer = host;
        this.engine = host.getEngine();
        this.entityManager = engine.getEntityManager();
        this.cameraEntity = entityManager.create();
        this.view = engine.createView();
        this.camera = engine.createCamera(cameraEntity);

        // Aperture f/16, shutter 1/125 s, ISO 100.
        camera.setExposure(16.0f, 1.0f / 125.0f, 100.0f);
        view.setCamera(camera);
        ColorGrading.Builder builder = new ColorGrading.Builder();
        builder.toneMapper(new ToneMapper.Linear());
        colorGrading = builder.build(engine);
        view.setColorGrading(colorGrading);
    }

    public void setBlendMode(View.BlendMode blendMode) {
        view.setBlendMode(blendMode);
    }

    public void setScene(SceneHolder sceneHolder) {
        // Ignored when either object is destroyed, so a destroyed scene is never attached to the
        // view.
        if (isDestroyed() || sceneHolder.isDestroyed()) {
            return;
        }
        view.setScene(sceneHolder.getScene());
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (isDestroyed()) {
            return;
        }
        // Set before the renderer check, so later calls return early even when the engine objects
        // are left alone.
        destroyed = true;
        if (renderer.isDestroyed()) {
            return;
        }
        // The view goes first, since it refers to the camera and the color grading freed after it.
        engine.destroyView(view);
        engine.destroyColorGrading(colorGrading);
        engine.destroyCameraComponent(cameraEntity);
        entityManager.destroy(cameraEntity);
    }

    public void setModelMatrix(MatrixStack matrixStack) {
        if (isDestroyed()) {
            return;
        }
        // The stack's current matrix becomes the camera's world transform.
        camera.setModelMatrix(matrixStack.getMatrix());
    }

    public void setCustomProjection(MatrixStack matrixStack) {
        if (isDestroyed()) {
            return;
        }
        // Copied into a double array because the custom projection takes doubles; near 0.01 and
        // far 1000 are passed along with it.
        for (int i = 0; i < projectionMatrix.length; i++) {
            projectionMatrix[i] = matrixStack.getMatrix()[i];
        }
        camera.setCustomProjection(projectionMatrix, 0.01, 1000.0d);
    }

    public void setPerspectiveProjection(float aspec) {
        // 45-degree vertical field of view, near plane 0.1, far plane 100.
        camera.setProjection(45d, (double) aspec, 0.1d, 100.0d, Camera.Fov.VERTICAL);
    }

    public void setOrthoProjection(float aspec) {
        // Width is fixed at one unit and height scales with aspect, e.g. aspect 2 gives bottom -1
        // and top 1; depth runs from 0 to 10.
        camera.setProjection(Camera.Projection.ORTHO,
                -0.5d,
                0.5d,
                -0.5d * aspec,
                0.5d * aspec,
                0d,
                10.0d);
    }

    public void setViewport(int width, int height) {
        if (isDestroyed()) {
            return;
        }
        // A new Viewport is built only when the size changes, so passing the same size every frame
        // does no work.
        if (viewportWidth != width || viewportHeight != height) {
            viewportWidth = width;
            viewportHeight = height;
            view.setViewport(new Viewport(0, 0, width, height));
        }
    }

    public View getView() {
        return view;
    }
}
