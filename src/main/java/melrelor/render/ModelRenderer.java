package melrelor.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;

import com.google.android.filament.View;
import com.jalnelix.android.wdb.ar.sence.TransformState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melrelor.gfx.GlUtils;
import melrelor.gfx.MatrixStack;
import melrelor.kw.CameraView;
import melrelor.kw.FilamentRenderer;
import melrelor.kw.ModelAsset;
import melrelor.kw.SceneHolder;

/**
 * Draws the loaded models over the camera image. Filament renders into a SurfaceTexture on an
 * external texture of the current GL context, which draw() then blends over the frame. Created and
 * used on the GL thread only.
 */
public class ModelRenderer {
    private FilamentRenderer filament;
    private SceneHolder scene;
    private CameraView camera;
    private SurfaceTexture surfaceTexture;
    private int externalTexture;

    private final List<ModelAsset> models = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private ModelAsset current;
    private final MatrixStack cameraMatrix = new MatrixStack();
    private boolean tracking;
    private boolean visible = true;
    private boolean paused;
    private int width;
    private int height;

    private void ensureEngine() {
        if (filament != null) {
            return;
        }
        filament = new FilamentRenderer(EGL14.eglGetCurrentContext());
        scene = new SceneHolder(filament);
        camera = new CameraView(filament);
        camera.setScene(scene);
        camera.setBlendMode(View.BlendMode.TRANSLUCENT);
        externalTexture = GlUtils.createExternalTexture();
        surfaceTexture = new SurfaceTexture(externalTexture);
        applySize();
        filament.setSurfaceTexture(surfaceTexture, true);
    }

    private void applySize() {
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        surfaceTexture.setDefaultBufferSize(width, height);
        camera.setViewport(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        applySize();
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /** The target's pose in camera space; the Filament camera takes its inverse. */
    public void setPose(MatrixStack pose) {
        if (camera == null) {
            return;
        }
        pose.invertTo(cameraMatrix);
        camera.setModelMatrix(cameraMatrix);
    }

    public void setProjection(MatrixStack projection) {
        if (camera == null) {
            return;
        }
        camera.setCustomProjection(projection);
    }

    /**
     * Loads the model at path (an absolute path is a file, any other an app asset) and makes it
     * the current one. Without keepState the other models are released first.
     */
    public void loadModel(String path, boolean keepState) {
        ensureEngine();
        if (!keepState) {
            clear();
        }
        ModelAsset model = find(path);
        if (model == null) {
            model = new ModelAsset(filament, path, !new File(path).isAbsolute());
            model.setCentered(true);
            models.add(model);
            paths.add(path);
        }
        setCurrent(model);
    }

    /** Drops the loaded copy of path, if any, and loads the file again as the current model. */
    public void unloadModel(String path, boolean keepState) {
        ModelAsset old = find(path);
        if (old != null) {
            remove(old);
        }
        loadModel(path, keepState);
    }

    private ModelAsset find(String path) {
        int index = paths.indexOf(path);
        return index < 0 ? null : models.get(index);
    }

    private void remove(ModelAsset model) {
        int index = models.indexOf(model);
        scene.removeEntities(model.getEntities());
        model.release();
        models.remove(index);
        paths.remove(index);
        if (current == model) {
            current = models.isEmpty() ? null : models.get(models.size() - 1);
            if (current != null) {
                scene.addEntities(current.getEntities());
            }
        }
    }

    private void setCurrent(ModelAsset model) {
        if (current != null && current != model) {
            scene.removeEntities(current.getEntities());
        }
        current = model;
        scene.addEntities(model.getEntities());
        if (visible) {
            model.show();
        } else {
            model.hide();
        }
        model.tick();
    }

    public ModelAsset getCurrentModel() {
        return current;
    }

    /** Callers pass the colour the model layer is cleared to, e.g. transparent to show the camera. */
    public void setModelIndex(int color) {
        ensureEngine();
        scene.setClearColor(color);
    }

    public void setModelVisible(boolean visible) {
        this.visible = visible;
        if (current == null) {
            return;
        }
        if (visible) {
            current.show();
        } else {
            current.hide();
        }
    }

    public void handleTouch(TransformState state) {
        if (current != null) {
            current.applyState(state);
        }
    }

    /** Releases every model; the engine stays for the next load. */
    public void clear() {
        while (!models.isEmpty()) {
            remove(models.get(models.size() - 1));
        }
        current = null;
    }

    /** The view was hidden: the next drawn frame resumes the current model's elements. */
    public void pause() {
        paused = true;
    }

    /** The GL context is going away: frees the models and the engine built on it. */
    public void release() {
        if (filament == null) {
            return;
        }
        clear();
        camera.destroy();
        scene.destroy();
        filament.releaseSwapChain();
        filament.destroy();
        surfaceTexture.release();
        GlUtils.deleteTexture(externalTexture);
        filament = null;
        camera = null;
        scene = null;
        surfaceTexture = null;
    }

    public void draw() {
        if (filament == null || current == null || !tracking) {
            return;
        }
        if (paused) {
            paused = false;
            current.tick();
        }
        current.update();
        if (!filament.beginFrame()) {
            return;
        }
        filament.render(camera);
        filament.endFrame();
        surfaceTexture.updateTexImage();
        RecordFrameBuffer.drawTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture, true);
    }
}
