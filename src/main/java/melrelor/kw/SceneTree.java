/*
 * Walks every entity of a glTF model once. Entities whose names a factory accepts are wrapped as
 * scene elements, and each animation becomes an AnimationClip. The walk also records parent–child
 * links, used to build two breadth-first entity orders: one under the UI layer nodes and one under
 * the model layer nodes, each with a root entity. Later it passes pause and seek on to every
 * element. seek is ignored while paused, and resume only clears the flag.
 */
package melrelor.kw;

import com.google.android.filament.TransformManager;
import com.google.android.filament.gltfio.Animator;
import com.google.android.filament.gltfio.FilamentAsset;
import com.jalnelix.android.wdb.ar.util.UnicodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Builds the element list and the ordered entity arrays from a glTF asset, and passes pause and
 * seek to every element.
 */
class SceneTree {

    /**
     * Tried in order; the first non-null result wins, so each entity becomes at most one element.
     */
    private final List<BoundNode.BoundNodeFactory> nodeFactories = new ArrayList<>();
    private AnimationClip.ClipFactory clipFactory;
    private final List<SceneElement> nodes = new ArrayList<>();

    private TransformManager transformManager;
    private int[] orderedEntities;
    private int[] modelEntities;

    private int rootEntity;
    private int modelRootEntity;

    /**
     * Holds the model's frame rate; seek multiplies progress by it to get a frame number.
     */
    private int frameCount;

    private boolean paused;

    public SceneTree(ModelAsset host) {
        this.frameCount = host.getFrameRate();
        this.transformManager = host.getEngine().getTransformManager();
        createFactories(host);
        buildTree(host);
    }

    private void createFactories(ModelAsset host) {
        nodeFactories.add(new AudioElement.AudioElementFactory(host));
        nodeFactories.add(new FrameSequenceElement.FrameSequenceElementFactory(host));
        nodeFactories.add(new TimelineElement.TimelineElementFactory(host));
        nodeFactories.add(new VideoElement.VideoElementFactory(host));
        clipFactory = new AnimationClip.ClipFactory(host);
    }

    private void buildTree(ModelAsset host) {
        FilamentAsset asset = host.getAsset();
        Map<Integer, List<Integer>> entityTree = new HashMap<>();
        int[] entities = asset.getEntities();
        List<Integer> rootIds = new ArrayList<>();
        List<Integer> modelIds = new ArrayList<>();
        for (int i = 0; i < entities.length; i++) {
            int entity = entities[i];
            // Names go through unescapeUnicode before being matched against the layer markers and
            // the factories.
            String name = UnicodeUtils.unescapeUnicode(asset.getName(entity));
            // Both layers may have several root nodes; each is collected.
            if ("UI层".equals(name)) {
                rootIds.add(entity);
            }
            if ("模型层".equals(name)) {
                modelIds.add(entity);
            }
            int transformFlag = transformManager.getInstance(entity);
            // Children are grouped by parent entity; all top-level entities share the key their
            // parent lookup returns.
            int parentEntity = transformManager.getParent(transformFlag);
            List<Integer> childrenEntities = entityTree.get(parentEntity);
            if (childrenEntities == null) {
                childrenEntities = new ArrayList<>();
                entityTree.put(parentEntity, childrenEntities);
            }
            // Keeps an entity from being listed twice under its parent if it appears twice in the
            // entity array.
            if (!childrenEntities.contains(entity)) {
                childrenEntities.add(entity);
            }
            for (SceneElement.SceneElementFactory nodeFactory : nodeFactories) {
                SceneElement node = nodeFactory.create(name, entity);
                if (node != null) {
                    nodes.add(node);
                    break;
                }
            }
        }
        Animator animator = asset.getInstance().getAnimator();
        int animationCount = animator.getAnimationCount();
        // The index passed to parseClip is the animation that clip later plays.
        for (int i = 0; i < animationCount; i++) {
            String name = UnicodeUtils.unescapeUnicode(animator.getAnimationName(i));
            AnimationClip clip = clipFactory.parseClip(name, i);
            if (clip != null) {
                nodes.add(clip);
            }
        }
        // Collect the UI layer nodes and all their descendants, breadth first.
        Queue<Integer> queue = new LinkedList<>();
        List<Integer> collected = new ArrayList<>();
        for (Integer id : rootIds) {
            queue.add(id);
            // Each root drains the queue before the next starts, so subtrees follow one another. A
            // root R with children A and B, where A has child C, gives R, A, B, C.
            while (!queue.isEmpty()) {
                Integer current = queue.poll();
                List<Integer> children = entityTree.get(current);
                if (children != null) {
                    queue.addAll(children);
                }
                collected.add(current);
            }
        }
        orderedEntities = new int[collected.size()];
        for (int i = 0; i < collected.size(); i++) {
            orderedEntities[i] = collected.get(i);
        }
        int rootId;
        if (rootIds.size() > 0) {
            // Only the first UI layer node is kept as the root; 0 when there is none.
            rootId = rootIds.get(0);
        } else {
            rootId = 0;
        }
        this.rootEntity = rootId;
        // Same for the model layer nodes.
        collected.clear();
        queue.clear();
        for (Integer id : modelIds) {
            queue.add(id);
            while (!queue.isEmpty()) {
                Integer current = queue.poll();
                List<Integer> children = entityTree.get(current);
                if (children != null) {
                    queue.addAll(children);
                }
                collected.add(current);
            }
        }
        modelEntities = new int[collected.size()];
        for (int i = 0; i < collected.size(); i++) {
            modelEntities[i] = collected.get(i);
        }
        int modelRootId;
        if (collected.size() > 0) {
            // The first collected entity is the first model layer node, since each search adds its
            // root before its children; 0 when there is none.
            modelRootId = collected.get(0);
        } else {
            modelRootId = 0;
        }
        this.modelRootEntity = modelRootId;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        if (isPaused()) {
            return;
        }
        paused = true;
        // Each element is deactivated once per pause, since repeated pause calls return early.
        for (SceneElement node : nodes) {
            node.deactivate();
        }
    }

    public void seek(float progress) {
        if (isPaused()) {
            return;
        }
        // Truncated to a whole frame, e.g. progress 1.5 at 30 fps gives frame 45, and 0.99 gives
        // 29.
        int frameNumber = (int) (progress * frameCount);
        for (SceneElement node : nodes) {
            node.seek(frameNumber);
        }
    }

    public void resume() {
        if (!isPaused()) {
            return;
        }
        // No element call here: activate() disposes an element for good. The next seek activates
        // the elements in range again.
        paused = false;
    }

    public int[] getOrderedEntities() {
        return orderedEntities;
    }

    public int getRootEntity() {
        return rootEntity;
    }

    public int[] getModelEntities() {
        return modelEntities;
    }


    public int getModelRootEntity() {
        return modelRootEntity;
    }
}
