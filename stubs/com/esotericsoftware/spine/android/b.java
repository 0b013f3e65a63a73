// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.android;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.android.exceptions.ImageLoadException;
import com.esotericsoftware.spine.attachments.d;
import com.esotericsoftware.spine.r;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * A skeleton loaded from an atlas and a skeleton file. The atlas's page images must be there; a
 * JSON skeleton gives its slots, skins (with bounding boxes) and animations, a binary one none.
 */
public class b {

    private final SkeletonData data;
    private final Skeleton skeleton;

    private b(SkeletonData data) {
        this.data = data;
        this.skeleton = new Skeleton(data);
    }

    public static b b(File atlasFile, File skeletonFile) throws ImageLoadException {
        checkAtlasPages(atlasFile);
        SkeletonData data = new SkeletonData();
        if (skeletonFile.getName().endsWith(".json")) {
            try {
                readJson(new JSONObject(readText(skeletonFile)), data);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read skeleton " + skeletonFile, e);
            }
        }
        return new b(data);
    }

    public Skeleton b() {
        return skeleton;
    }

    public SkeletonData c() {
        return data;
    }

    public SkeletonData e() {
        return data;
    }

    private static void checkAtlasPages(File atlasFile) throws ImageLoadException {
        String text;
        try {
            text = readText(atlasFile);
        } catch (IOException e) {
            throw new ImageLoadException(atlasFile.getAbsolutePath(), ImageLoadException.Reason.READ_FAILED, e.getMessage());
        }
        for (String line : text.split("\n")) {
            String name = line.trim();
            if (!line.startsWith(" ") && !line.startsWith("\t") && !name.contains(":")
                    && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"))) {
                File page = new File(atlasFile.getParentFile(), name);
                if (!page.isFile()) {
                    throw new ImageLoadException(page.getAbsolutePath(), ImageLoadException.Reason.FILE_NOT_FOUND,
                            "Atlas page image not found: " + name);
                }
            }
        }
    }

    private static void readJson(JSONObject root, SkeletonData data) throws Exception {
        JSONArray slots = root.optJSONArray("slots");
        if (slots != null) {
            for (int i = 0; i < slots.length(); i++) {
                data.addSlot(slots.getJSONObject(i).getString("name"));
            }
        }
        Object skins = root.opt("skins");
        if (skins instanceof JSONArray) {
            JSONArray array = (JSONArray) skins;
            for (int i = 0; i < array.length(); i++) {
                JSONObject skin = array.getJSONObject(i);
                data.addSkin(readSkin(skin.getString("name"), skin.optJSONObject("attachments"), data));
            }
        } else if (skins instanceof JSONObject) {
            JSONObject object = (JSONObject) skins;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String name = it.next();
                data.addSkin(readSkin(name, object.optJSONObject(name), data));
            }
        }
        JSONObject animations = root.optJSONObject("animations");
        if (animations != null) {
            for (Iterator<String> it = animations.keys(); it.hasNext(); ) {
                data.addAnimation(new Animation(it.next()));
            }
        }
    }

    private static r readSkin(String name, JSONObject slots, SkeletonData data) throws Exception {
        r skin = new r(name);
        if (slots == null) {
            return skin;
        }
        for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
            String slotName = it.next();
            int slotIndex = data.slotIndex(slotName);
            JSONObject attachments = slots.getJSONObject(slotName);
            for (Iterator<String> at = attachments.keys(); at.hasNext(); ) {
                String attachmentName = at.next();
                JSONObject attachment = attachments.getJSONObject(attachmentName);
                com.esotericsoftware.spine.attachments.b value;
                if ("boundingbox".equals(attachment.optString("type"))) {
                    JSONArray vertices = attachment.optJSONArray("vertices");
                    float[] v = new float[vertices == null ? 0 : vertices.length()];
                    for (int i = 0; i < v.length; i++) {
                        v[i] = (float) vertices.getDouble(i);
                    }
                    value = new d(attachmentName, v);
                } else {
                    value = new com.esotericsoftware.spine.attachments.b(attachmentName);
                }
                skin.add(new r.a(slotIndex, attachmentName, value));
            }
        }
        return skin;
    }

    private static String readText(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
