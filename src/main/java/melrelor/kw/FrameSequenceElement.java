/*
 * Shows an image sequence on a node whose name starts with 序列帧-, one image per timeline frame. The
 * factory replaces the node's first material instance with one made from the host's unlit
 * material, when that material exists. It also reads an optional frame range from the parent's
 * name and lists the image files in sorted order. onFrame loads the image for the current relative
 * frame and uploads it into a texture bound to the material's baseColorMap, creating that texture
 * on first use. onDeactivate destroys the texture, and onDispose also destroys the material
 * instance the element created.
 */
package melrelor.kw;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.filament.Material;
import com.google.android.filament.MaterialInstance;
import com.google.android.filament.RenderableManager;
import com.google.android.filament.Texture;
import com.google.android.filament.TextureSampler;
import com.google.android.filament.android.TextureHelper;
import com.jalnelix.android.wdb.ar.util.AppContextHolder;
import com.jalnelix.android.wdb.ar.util.UnicodeUtils;
import melrelor.gfx.BitmapLoader;

import java.io.File;
import java.util.Arrays;

class FrameSequenceElement extends BoundNode {
    static class FrameSequenceElementFactory extends BoundNodeFactory<FrameSequenceElement> {
        @Override
        FrameSequenceElement create(String name, int entity) {
            return parse(name, entity);
        }

        public FrameSequenceElementFactory(ModelAsset host) {
            super(host);
        }

        /**
         * For 序列帧-循环-walk the images are the entries of <path>/序列帧/walk. Any second field other
         * than 循环 makes the sequence stop after its last image.
         */
        FrameSequenceElement parse(String name, int entity) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (!name.startsWith("序列帧-")) {
                return null;
            }

            String[] attribs = name.split("-");
            if (attribs.length < 3) {
                return null;
            }

            RenderableManager rm = renderableManager;

            // Only the first primitive's material instance is replaced.
            int meshIndex = 0;
            int rmInstance = rm.getInstance(entity);
            int primitiveCount = rm.getPrimitiveCount(rmInstance);
            if (primitiveCount <= 0) {
                return null;
            }

            FrameSequenceElement element = new FrameSequenceElement(host, name, entity);

            element.loopPlayback = attribs[1].equals("循环");

            MaterialInstance mi = rm.getMaterialInstanceAt(rmInstance, meshIndex);
            Material material = host.getHost().getUnlitMaterial();
            // Without an unlit material the node keeps its own material instance. The element does
            // not own that instance and will not destroy it.
            if (material != null) {
                mi = material.createInstance(mi.getName());
                rm.setMaterialInstanceAt(rmInstance, meshIndex, mi);
                element.ownsMaterial = true;
            }
            element.material = mi;

            String parentName = asset.getName(transformManager.getParent(element.transformInstance));
            parentName = UnicodeUtils.unescapeUnicode(parentName);
            if (parentName != null && parentName.contains("时间线-")) {
                String[] timeline = parentName.split("-");
                if (timeline.length >= 3) {
                    String startFrame = timeline[1];
                    String endFrame = timeline[2];
                    try {
                        int start = Integer.parseInt(startFrame.replace("开始", ""));
                        int end = endFrame.startsWith("结束") ? Integer.parseInt(endFrame.replace("结束", "")) : Integer.MAX_VALUE;
                        element.setStartFrame(start);
                        element.setEndFrame(end);
                    } catch (NumberFormatException e) {
                        // A non-numeric field leaves the range unset, as TimelineElement skips
                        // such a node.
                    }
                }
            }

            String texturePath = path + "/序列帧/" + attribs[2];
            String[] frames = null;
            // The host's looping flag picks app assets or the file system as the image source,
            // both here and in onFrame.
            if (looping) {
                try {
                    frames = AppContextHolder.getContext().getAssets().list(texturePath);
                } catch (Exception ex) {
                    // A failed asset listing aborts parsing with an unchecked exception instead of
                    // producing an empty sequence.
                    throw new RuntimeException(ex);
                }
            } else {
                // File.list returns null for a missing path or one that is not a directory; the
                // code below turns that into an empty array.
                frames = new File(texturePath).list();
            }

            if (frames != null) {
                // Sorting by name sets the playback order, so image names must sort in frame
                // order. 001.png comes before 010.png, but with unpadded numbers 10.png sorts
                // before 2.png.
                Arrays.sort(frames);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = texturePath + "/" + frames[i];
                }
            } else {
                frames = new String[0];
            }
            element.frames = frames;

            return element;
        }
    }

    /**
     * Receives the texture as baseColorMap. The element owns it only when ownsMaterial is true.
     */
    MaterialInstance material;
    boolean ownsMaterial;
    /**
     * Created at the size of the first loaded image and reused for later images until
     * deactivation.
     */
    Texture texture;

    String[] frames;
    boolean loopPlayback;

    public FrameSequenceElement(ModelAsset host, String name, int entity) {
        super(host, name, entity);
    }

    @Override
    void onFrame(int relativeFrame) {
        if (frames.length == 0) {
            return;
        }
        // After playing through once, a non-looping sequence stops updating and keeps showing its
        // last uploaded image.
        if (!loopPlayback && relativeFrame >= frames.length) {
            return;
        }

        // The index wraps when looping: with 10 images, relative frame 23 shows image 3.
        String frame = frames[relativeFrame % frames.length];

        Bitmap bitmap = null;
        if (looping) {
            bitmap = BitmapLoader.loadBitmapFromAssets(frame, true);
        } else {
            bitmap = BitmapLoader.loadBitmapFromFile(frame, true);
        }
        // A failed load leaves the previously uploaded image in place.
        if (bitmap == null) {
            return;
        }

        // The texture size is taken from the first image only. Later images are uploaded into this
        // same texture.
        if (texture == null) {
            texture = new Texture.Builder()
                    .width(bitmap.getWidth())
                    .height(bitmap.getHeight())
                    .sampler(Texture.Sampler.SAMPLER_2D)
                    .format(Texture.InternalFormat.SRGB8_A8)
                    .build(engine);
            TextureSampler sampler = new TextureSampler();
            material.setParameter("baseColorMap", texture, sampler);
        }

        // Each call reloads the image from storage and uploads it to level 0.
        TextureHelper.setBitmap(engine, texture, 0, bitmap);
    }

    @Override
    void onDispose() {
        onDeactivate();
        if (ownsMaterial && material != null) {
            engine.destroyMaterialInstance(material);
            material = null;
            ownsMaterial = false;
        }
    }

    @Override
    void onDeactivate() {
        // After reactivation, the next onFrame creates and binds a new texture.
        if (texture != null) {
            engine.destroyTexture(texture);
            texture = null;
        }
    }

    /**
     * Nothing to set up here; onFrame creates the texture on demand.
     */
    @Override
    void onActivate(int relativeFrame) {

    }
}
