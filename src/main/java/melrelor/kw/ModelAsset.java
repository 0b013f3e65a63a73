/*
 * Loads a glTF model through Filament, places it in the scene and drives the node timeline built
 * for it. The constructor maps the file from app assets or the file system and loads the asset and
 * its resources. It derives a centering offset and a fit scale from the bounding box, builds a
 * SceneTree and picks the entity whose transform this class controls. applyState and setCentered
 * feed updateTransform, which rebuilds that entity's matrix from its load-time transform. hide and
 * show swap the asset root between a zero-scale matrix and the saved root matrix. update turns
 * wall-clock time since its first call into seconds for SceneTree.seek.
 */
package melrelor.kw;

import com.google.android.filament.Engine;
import com.google.android.filament.TransformManager;
import com.google.android.filament.gltfio.AssetLoader;
import com.google.android.filament.gltfio.FilamentAsset;
import com.google.android.filament.gltfio.ResourceLoader;
import com.jalnelix.android.wdb.ar.sence.TransformState;
import melrelor.gfx.BufferLoader;
import melrelor.gfx.MatrixStack;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ModelAsset {
    /**
     * Frames per second that the elements use to turn frames into milliseconds; nothing in this
     * class changes it.
     */
    private static final int DEFAULT_FRAME_RATE = 24;

    private FilamentRenderer host;
    private Engine engine;

    private boolean released;
    /**
     * True when the model and its media come from app assets rather than the file system; the
     * elements read it to choose their source.
     */
    private boolean looping;

    /**
     * Directory that the elements append their media folder names to.
     */
    private String path;

    private FilamentAsset asset;
    private float[] center;
    private float[] halfExtent;

    private float centerX;
    private float centerY;
    private float centerZ;
    private int frameRate = DEFAULT_FRAME_RATE;
    private MatrixStack transform = new MatrixStack();
    /**
     * Scale that makes the largest bounding-box extent span 2 units.
     */
    private float fitScale = 1.f;
    /**
     * Applied on top of fitScale when centered, so the largest extent spans 0.8 units.
     */
    private float fitRatio = .4f;
    private float scale = 1.f;
    private float rotationZ;
    private float rotationX;
    private float offsetX;
    private float offsetY;
    private boolean centered;
    // Zero scale hides the model
    private MatrixStack hiddenTransform = new MatrixStack().scaleUniform(0.f);
    private MatrixStack spareTransform = new MatrixStack();
    /**
     * Transform of the controlled entity at load time. Each rebuild starts from it, so repeated
     * applyState calls do not compound.
     */
    private MatrixStack initialTransform = new MatrixStack();
    /**
     * Matrix that show restores on the asset root.
     */
    private MatrixStack rootTransform = new MatrixStack();

    private SceneTree animator;
    private int rootEntity;
    private int[] entities;

    /**
     * Stays 0 until the first update call, which sets it and seeks to time 0.
     */
    private long startTime;

    public ModelAsset(FilamentRenderer host, String assetPath, boolean looping) {
        this.host = host;
        engine = host.getEngine();
        this.looping = looping;

        ByteBuffer file;

        if (looping) {
            this.path = BufferLoader.getParentOrEmpty(assetPath);
            file = BufferLoader.mapAssetFile(assetPath);
        } else {
            this.path = BufferLoader.getParent2(assetPath);
            file = BufferLoader.mapFile(assetPath);
        }

        loadAsset(file);

        animator = new SceneTree(this);

        // A model root entity above 0 from the scene tree becomes the controlled entity, along
        // with its entity list. Otherwise the asset root is controlled, and the list holds every
        // asset entity followed by the root.
        if (animator.getModelRootEntity() > 0) {
            rootEntity = animator.getModelRootEntity();
            entities = animator.getModelEntities();
        } else {
            rootEntity = asset.getRoot();
            List<Integer> childrenList = new ArrayList<>();
            for (int e : asset.getEntities()) {
                childrenList.add(e);
            }
            childrenList.add(rootEntity);
            entities = new int[childrenList.size()];
            for (int i = 0; i < childrenList.size(); i++) {
                entities[i] = childrenList.get(i);
            }
        }

        TransformManager tm = host.getTransformManager();
        // Both load-time transforms are read before updateTransform overwrites the controlled
        // entity's matrix.
        tm.getTransform(tm.getInstance(rootEntity), initialTransform.getMatrix());
        tm.getTransform(tm.getInstance(asset.getRoot()), rootTransform.getMatrix());

        updateTransform();
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        if (released) {
            return;
        }
        // Set first, so a repeated release and every later update return at once.
        released = true;

        animator.pause();
        asset.releaseSourceData();
    }

    public void update() {
        if (released) {
            return;
        }

        float currentTime = 0;
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        } else {
            // Seconds since the first update: a call 1500 ms after it seeks to 1.5.
            currentTime = ((float) (System.currentTimeMillis() - startTime));
            currentTime /= 1000;
        }
        animator.seek(currentTime);
    }

    private void loadAsset(ByteBuffer file) {
        AssetLoader aLoader = host.getAssetLoader();
        asset = aLoader.createAsset(file);

        ResourceLoader loader = host.getResourceLoader();
        loader.loadResources(asset);

        center = asset.getBoundingBox().getCenter();
        halfExtent = asset.getBoundingBox().getHalfExtent();
        float maxExtent = Math.max(halfExtent[0], halfExtent[1]);
        maxExtent = Math.max(maxExtent, halfExtent[2]);
        // This equals 1 / maxExtent, so a largest half extent of 0.5 gives a fitScale of 2.
        fitScale = 2.0f / (maxExtent * 2.0f);
        centerX = center[0];
        centerY = center[1];
        centerZ = center[2];
    }

    public float[] getCenter2() {
        return center;
    }

    public float[] getHalfExtent2() {
        return halfExtent;
    }

    public int getRootEntity() {
        return rootEntity;
    }

    public int[] getEntities() {
        return entities;
    }

    public int[] getChildEntities() {
        return animator.getOrderedEntities();
    }

    public int[] getLightEntities() {
        return asset.getLightEntities();
    }

    public void setTransform(MatrixStack transform) {
        // Copies into the existing matrix instead of keeping the caller's object. The next
        // updateTransform resets it to identity and rebuilds it.
        transform.copyTo(this.transform.getMatrix());
    }

    public MatrixStack getTransform() {
        return transform;
    }

    public Engine getEngine() {
        return engine;
    }

    public FilamentRenderer getHost() {
        return host;
    }

    public FilamentAsset getAsset() {
        return asset;
    }

    public boolean isLooping() {
        return looping;
    }

    public String getPath() {
        return path;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * Yaw goes into rotationZ, which updateTransform applies about the Y axis. Pitch is applied
     * about the X axis.
     */
    public void applyState(TransformState transformState) {
        scale = transformState.getScale();
        rotationZ = transformState.getYaw();
        rotationX = transformState.getPitch();
        offsetX = transformState.getTranslateX();
        offsetY = transformState.getTranslateY();
        updateTransform();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        updateTransform();
    }

    private void updateTransform() {
        // Rebuilds from identity and the load-time transform each time. Centering is optional: it
        // shifts the box center to the origin and scales by fitScale * fitRatio. User scale,
        // pitch, yaw and an X/Y offset follow in this call order, and reordering the calls changes
        // the result.
        transform.identity();
        transform.preMultiply(initialTransform);
        if (centered) {
            transform.translate(-centerX, -centerY, -centerZ);
            transform.scaleUniform(fitScale * fitRatio);
        }
        transform.scaleUniform(scale);
        transform.rotateX(rotationX);
        transform.rotateY(rotationZ);
        transform.translate(offsetX, offsetY, 0.f);
        TransformManager tm = host.getTransformManager();
        tm.setTransform(tm.getInstance(getRootEntity()), transform.getMatrix());
        // rootTransform follows only when the controlled entity is the asset root. Otherwise it
        // keeps the load-time root matrix, and show restores that.
        if (getRootEntity() == asset.getRoot()) {
            rootTransform.setMatrix(transform.getMatrix());
        }
    }

    public void hide() {
        TransformManager tm = host.getTransformManager();
        // Zero scale on the asset root collapses the whole model.
        tm.setTransform(tm.getInstance(asset.getRoot()), hiddenTransform.getMatrix());
    }

    public void show() {
        TransformManager tm = host.getTransformManager();
        tm.setTransform(tm.getInstance(asset.getRoot()), rootTransform.getMatrix());
    }

    public void tick() {
        animator.resume();
    }
}
