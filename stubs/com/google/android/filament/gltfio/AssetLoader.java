// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.gltfio;

import android.opengl.Matrix;

import com.google.android.filament.Box;
import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;
import com.google.android.filament.MaterialInstance;
import com.google.android.filament.TransformManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Reads a glTF (or .glb) file's node tree, names, meshes and animations into entities. */
public class AssetLoader {
    private static final int GLB_MAGIC = 0x46546C67;

    private final Engine engine;
    private final UbershaderProvider provider;
    private final EntityManager entityManager;

    public AssetLoader(Engine engine, UbershaderProvider provider, EntityManager entityManager) {
        this.engine = engine;
        this.provider = provider;
        this.entityManager = entityManager;
    }

    public void destroy() {
    }

    /** Returns null when the buffer holds no readable glTF. */
    public FilamentAsset createAsset(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        try {
            JSONObject gltf = new JSONObject(readJson(buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)));
            return build(gltf);
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    private static String readJson(ByteBuffer b) {
        b.rewind();
        if (b.remaining() >= 20 && b.getInt(0) == GLB_MAGIC) {
            int length = b.getInt(12);
            byte[] json = new byte[length];
            b.position(20);
            b.get(json);
            return new String(json, StandardCharsets.UTF_8);
        }
        byte[] all = new byte[b.remaining()];
        b.get(all);
        return new String(all, StandardCharsets.UTF_8);
    }

    private FilamentAsset build(JSONObject gltf) throws JSONException {
        TransformManager tm = engine.getTransformManager();
        JSONArray nodes = gltf.optJSONArray("nodes");
        JSONArray meshes = gltf.optJSONArray("meshes");
        JSONArray accessors = gltf.optJSONArray("accessors");
        JSONArray materials = gltf.optJSONArray("materials");
        int nodeCount = nodes == null ? 0 : nodes.length();
        int root = entityManager.create();
        tm.getInstance(root);
        int[] entities = new int[nodeCount];
        Map<Integer, String> names = new HashMap<>();
        for (int i = 0; i < nodeCount; i++) {
            entities[i] = entityManager.create();
        }
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < nodeCount; i++) {
            JSONObject node = nodes.getJSONObject(i);
            int entity = entities[i];
            names.put(entity, node.optString("name", null));
            int instance = tm.getInstance(entity);
            tm.setParent(instance, root);
            tm.setTransform(instance, localMatrix(node));
            int mesh = node.optInt("mesh", -1);
            if (mesh >= 0 && meshes != null) {
                JSONArray primitives = meshes.getJSONObject(mesh).getJSONArray("primitives");
                MaterialInstance[] mis = new MaterialInstance[primitives.length()];
                for (int p = 0; p < mis.length; p++) {
                    JSONObject primitive = primitives.getJSONObject(p);
                    int material = primitive.optInt("material", -1);
                    String name = material >= 0 && materials != null
                            ? materials.getJSONObject(material).optString("name", "") : "";
                    mis[p] = provider.getMaterial().createInstance(name);
                    JSONObject attributes = primitive.optJSONObject("attributes");
                    if (attributes != null && attributes.has("POSITION") && accessors != null) {
                        JSONObject position = accessors.getJSONObject(attributes.getInt("POSITION"));
                        extend(min, max, position.optJSONArray("min"), position.optJSONArray("max"));
                    }
                }
                engine.getRenderableManager().create(entity, mis);
            }
        }
        for (int i = 0; i < nodeCount; i++) {
            JSONArray children = nodes.getJSONObject(i).optJSONArray("children");
            for (int c = 0; children != null && c < children.length(); c++) {
                tm.setParent(tm.getInstance(entities[children.getInt(c)]), entities[i]);
            }
        }
        float[] center = new float[3];
        float[] half = new float[3];
        if (min[0] <= max[0]) {
            for (int k = 0; k < 3; k++) {
                center[k] = (min[k] + max[k]) / 2f;
                half[k] = (max[k] - min[k]) / 2f;
            }
        }
        return new FilamentAsset(root, entities, names, new Box(center, half), readAnimations(gltf, accessors));
    }

    private static void extend(float[] min, float[] max, JSONArray lo, JSONArray hi) throws JSONException {
        if (lo == null || hi == null) {
            return;
        }
        for (int k = 0; k < 3; k++) {
            min[k] = Math.min(min[k], (float) lo.getDouble(k));
            max[k] = Math.max(max[k], (float) hi.getDouble(k));
        }
    }

    private static Animator readAnimations(JSONObject gltf, JSONArray accessors) throws JSONException {
        JSONArray animations = gltf.optJSONArray("animations");
        int count = animations == null ? 0 : animations.length();
        String[] names = new String[count];
        float[] durations = new float[count];
        for (int i = 0; i < count; i++) {
            JSONObject animation = animations.getJSONObject(i);
            names[i] = animation.optString("name", "");
            JSONArray samplers = animation.optJSONArray("samplers");
            for (int s = 0; samplers != null && accessors != null && s < samplers.length(); s++) {
                JSONArray inputMax = accessors.getJSONObject(samplers.getJSONObject(s).getInt("input")).optJSONArray("max");
                if (inputMax != null) {
                    durations[i] = Math.max(durations[i], (float) inputMax.getDouble(0));
                }
            }
        }
        return new Animator(names, durations);
    }

    /** The node's local matrix: its "matrix", else translation * rotation * scale. */
    private static float[] localMatrix(JSONObject node) throws JSONException {
        float[] m = new float[16];
        JSONArray matrix = node.optJSONArray("matrix");
        if (matrix != null) {
            for (int i = 0; i < 16; i++) {
                m[i] = (float) matrix.getDouble(i);
            }
            return m;
        }
        float[] t = read(node.optJSONArray("translation"), new float[]{0, 0, 0});
        float[] q = read(node.optJSONArray("rotation"), new float[]{0, 0, 0, 1});
        float[] s = read(node.optJSONArray("scale"), new float[]{1, 1, 1});
        float x = q[0], y = q[1], z = q[2], w = q[3];
        float[] r = {
                1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0,
                2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0,
                2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0,
                0, 0, 0, 1};
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, t[0], t[1], t[2]);
        float[] tr = new float[16];
        Matrix.multiplyMM(tr, 0, m, 0, r, 0);
        Matrix.scaleM(tr, 0, s[0], s[1], s[2]);
        return tr;
    }

    private static float[] read(JSONArray array, float[] fallback) throws JSONException {
        if (array == null) {
            return fallback;
        }
        for (int i = 0; i < fallback.length; i++) {
            fallback[i] = (float) array.getDouble(i);
        }
        return fallback;
    }
}
