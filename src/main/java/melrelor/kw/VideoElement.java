/*
 * Plays a video on a node whose name starts with 视频-, for the frames given by its parent's name.
 * The factory replaces the node's first material instance with one made from the host's video
 * material, when that material exists. onActivate builds a chain from an external Filament texture
 * through a Stream and a SurfaceTexture to the Surface a MediaPlayer writes into. It binds the
 * texture as baseColorMap and starts playback at the elapsed time. onFrame re-seeks at each new
 * pass of the video, onDeactivate tears the chain down and onDispose also destroys the owned
 * material instance.
 */
package melrelor.kw;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.filament.Material;
import com.google.android.filament.MaterialInstance;
import com.google.android.filament.RenderableManager;
import com.google.android.filament.Stream;
import com.google.android.filament.Texture;
import com.google.android.filament.TextureSampler;
import com.jalnelix.android.wdb.ar.util.AppContextHolder;
import com.jalnelix.android.wdb.ar.util.UnicodeUtils;

import java.io.IOException;

class VideoElement extends BoundNode {

    static class VideoElementFactory extends BoundNodeFactory<VideoElement> {
        @Override
        VideoElement create(String name, int entity) {
            return parse(name, entity);
        }

        public VideoElementFactory(ModelAsset host) {
            super(host);
        }

        /**
         * 视频-循环-intro.mp4 plays <path>/视频/intro.mp4 on a loop; any other second field plays it
         * once. Only the third field names the file.
         */
        VideoElement parse(String name, int entity) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (!name.startsWith("视频-")) {
                return null;
            }

            String[] attribs = name.split("-");
            if (attribs.length < 3) {
                return null;
            }

            RenderableManager rm = renderableManager;

            int meshIndex = 0;
            int rmInstance = rm.getInstance(entity);
            int primitiveCount = rm.getPrimitiveCount(rmInstance);
            if (primitiveCount <= 0) {
                return null;
            }

            VideoElement element = new VideoElement(host, name, entity);

            element.loopPlayback = attribs[1].equals("循环");
            element.path = path + "/视频/" + attribs[2];

            MaterialInstance mi = rm.getMaterialInstanceAt(rmInstance, meshIndex);
            // Without a video material the node keeps its original instance, which is not owned
            // and is never destroyed. onActivate then binds the video texture to that instance.
            Material material = host.getHost().getVideoMaterial();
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

            return element;
        }
    }

    /**
     * The texture, stream, surface and surfaceTexture are built anew on each activation and
     * destroyed together on deactivation.
     */
    Texture texture;
    Stream stream;
    Surface surface;
    SurfaceTexture surfaceTexture;
    MaterialInstance material;
    boolean ownsMaterial;

    MediaPlayer player;
    String path;
    boolean loopPlayback;
    int frameRate;
    int duration;
    int lastLoop;

    public VideoElement(ModelAsset host, String name, int entity) {
        super(host, name, entity);
        frameRate = host.getFrameRate();
    }

    @Override
    void onActivate(int relativeFrame) {
        TextureSampler sampler;

        // SAMPLER_EXTERNAL lets the texture take frames from the external stream instead of
        // uploaded pixels.
        texture = new Texture.Builder()
                .sampler(Texture.Sampler.SAMPLER_EXTERNAL)
                .format(Texture.InternalFormat.RGB8)
                .build(engine);

        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        surface = new Surface(surfaceTexture);

        // The player writes frames into the surface, and they reach the texture through this
        // stream.
        stream = new Stream.Builder().stream(surfaceTexture).build(engine);

        texture.setExternalStream(engine, stream);
        sampler = new TextureSampler(TextureSampler.MinFilter.LINEAR, TextureSampler.MagFilter.LINEAR, TextureSampler.WrapMode.CLAMP_TO_EDGE);

        // The chosen material instance needs a baseColorMap parameter to show the video.
        material.setParameter("baseColorMap", texture, sampler);

        AssetFileDescriptor afd = null;

        try {
            if (!looping) {
                player = new MediaPlayer();
                player.setDataSource(path);
            } else {
                // If openFd fails here, control goes to the catch below while no player exists
                // yet. The texture chain then stays in place until onDeactivate.
                afd = AppContextHolder.getContext().getAssets().openFd(path);
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            player.setLooping(loopPlayback);
            player.setSurface(surface);
            player.prepare();
            player.start();

            duration = player.getDuration();
            int videoWidth = player.getVideoWidth();
            int videoHeight = player.getVideoHeight();

            // Sizes the SurfaceTexture buffers to the video's dimensions, which are read after
            // prepare.
            surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);

            // At 30 fps, relative frame 90 is 3000 ms, so a 2500 ms video starts at 500 ms.
            player.seekTo((int) ((relativeFrame * 1000.0 / frameRate)) % duration);

        } catch (Throwable ex) {
            // Catching Throwable covers errors as well as exceptions. After a failure, player is
            // null and onFrame stays idle.
            if (player != null) {
                player.release();
                player = null;
            }
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    @Override
    void onFrame(int relativeFrame) {
        if (player != null && duration > 0) {
            double millis = relativeFrame * 1000.0 / frameRate;
            // Re-seeks once per pass of the video. With a 4000 ms video at 24 fps, frame 100 is
            // about 4166.7 ms, which is pass 2. The first frame of that pass seeks to 166 ms.
            int loop = (int) (millis / duration) + 1;

            if (loop > lastLoop && loopPlayback) {
                lastLoop = loop;
                player.seekTo((int) (millis % duration));
            }
        }
    }

    @Override
    void onDispose() {
        // Tears down playback first, then destroys the material instance only if this element
        // created it.
        onDeactivate();
        if (ownsMaterial && material != null) {
            engine.destroyMaterialInstance(material);
            material = null;
            ownsMaterial = false;
        }
    }

    @Override
    void onDeactivate() {
        // The player stops before the surface and SurfaceTexture it writes into are released.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (texture != null) {
            engine.destroyTexture(texture);
            texture = null;
        }

        if (stream != null) {
            engine.destroyStream(stream);
            stream = null;
        }

        // Zeroing these keeps onFrame idle and resets pass tracking for the next activation.
        duration = 0;
        lastLoop = 0;
    }
}
