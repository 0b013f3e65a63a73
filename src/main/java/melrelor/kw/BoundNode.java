/*
 * Base for scene elements tied to one model entity. The constructor looks up the entity's
 * transform and renderable instances once, so subclasses can reuse them. The nested factory base
 * gives subclass factories the same two managers, which they use when deciding which entities to
 * wrap.
 */
package melrelor.kw;

import com.google.android.filament.RenderableManager;
import com.google.android.filament.TransformManager;

abstract class BoundNode extends SceneElement {


    int entity;
    int transformInstance;
    int renderableInstance;
    /**
     * Field initializers run after the superclass constructor returns, so the inherited engine
     * field is read only once it has been set.
     */
    TransformManager transformManager = engine.getTransformManager();
    RenderableManager renderableManager = engine.getRenderableManager();

    public BoundNode(ModelAsset host, String name, int entity) {
        super(host, name);
        this.entity = entity;
        transformInstance = transformManager.getInstance(entity);
        // Filament returns 0 here when the entity has no renderable component.
        renderableInstance = renderableManager.getInstance(entity);
    }

    static abstract class BoundNodeFactory<T extends BoundNode> extends SceneElementFactory {

        TransformManager transformManager = engine.getTransformManager();
        RenderableManager renderableManager = engine.getRenderableManager();

        public BoundNodeFactory(ModelAsset gltfModel) {
            super(gltfModel);
        }

    }

}
