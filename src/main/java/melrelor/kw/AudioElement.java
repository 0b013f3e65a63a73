/*
 * Plays a sound clip for a node whose name starts with 音乐-, kept in step with the model's frame
 * timeline. The factory reads the node name and its parent's name into a loop flag, a clip path
 * and an optional frame range. onActivate builds and starts a MediaPlayer at the elapsed time.
 * onFrame re-seeks it at the start of each new pass through the clip. onDeactivate and onDispose
 * stop and release it.
 */
package melrelor.kw;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.android.filament.RenderableManager;
import com.jalnelix.android.wdb.ar.util.AppContextHolder;
import com.jalnelix.android.wdb.ar.util.UnicodeUtils;

import java.io.IOException;

class AudioElement extends BoundNode {

    static class AudioElementFactory extends BoundNodeFactory<AudioElement> {
        @Override
        AudioElement create(String name, int entity) {
            return parse(name, entity);
        }

        public AudioElementFactory(ModelAsset host) {
            super(host);
        }

        /**
         * A name like 音乐-循环-a.mp3 splits on '-' into [音乐, 循环, a.mp3], so loopPlayback is true and
         * the clip is <path>/音乐/a.mp3. Any other second field plays the clip once. Only the third
         * field names the file, so a file name holding '-' is cut at the dash.
         */
        AudioElement parse(String name, int entity) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (!name.startsWith("音乐-")) {
                return null;
            }

            String[] attribs = name.split("-");
            if (attribs.length < 3) {
                return null;
            }

            RenderableManager rm = renderableManager;

            int rmInstance = rm.getInstance(entity);
            int primitiveCount = rm.getPrimitiveCount(rmInstance);
            // Only nodes that carry at least one renderable primitive are accepted.
            if (primitiveCount <= 0) {
                return null;
            }

            AudioElement element = new AudioElement(host, name, entity);

            element.loopPlayback = attribs[1].equals("循环");
            element.path = path + "/音乐/" + attribs[2];

            // The frame range comes from the direct parent only.
            String parentName = asset.getName(transformManager.getParent(element.transformInstance));
            parentName = UnicodeUtils.unescapeUnicode(parentName);
            // A parent named 时间线-开始10-结束40 limits the element to frames 10 to 40. An end field not
            // starting with 结束 leaves the range open-ended.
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
     * Null while inactive or after a failed start; onFrame and onDeactivate check it before use.
     */
    MediaPlayer player;
    boolean loopPlayback;
    String path;
    /**
     * Read from the host once, at construction, and used to turn frames into milliseconds.
     */
    int frameRate;
    /**
     * Clip length in milliseconds; 0 while inactive, which keeps onFrame from seeking.
     */
    int duration;
    /**
     * Number of the last clip pass onFrame seeked for; 0 after deactivation, so the first frame
     * after activation seeks again.
     */
    int lastLoop;

    public AudioElement(ModelAsset host, String name, int entity) {
        super(host, name, entity);
        frameRate = host.getFrameRate();
    }

    @Override
    void onActivate(int relativeFrame) {
        // Declared outside the try so that finally can close it whether or not playback started.
        AssetFileDescriptor afd = null;
        try {
            // looping is the host's source flag, not loopPlayback: it picks a file path or an app
            // asset.
            if (!looping) {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.setLooping(loopPlayback);
                player.prepare();
                player.start();
            } else {
                try {
                    afd = AppContextHolder.getContext().getAssets().openFd(path);
                } catch (Exception ignored) {
                    // Missing asset: nothing to play
                }
                // A failed openFd leaves afd null, so no player is created.
                if (afd == null) {
                    return;
                }
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.setLooping(loopPlayback);
                player.prepare();
                player.start();
            }

            duration = player.getDuration();
            // Starts mid-clip when activation comes late. At 24 fps, relative frame 48 is 2000 ms,
            // and with a 1500 ms clip the seek lands at 500 ms. The cast happens before the
            // modulo.
            player.seekTo((int) ((relativeFrame * 1000.0 / frameRate)) % duration);
        } catch (Exception ex) {
            // Any failure during setup releases the partly built player and leaves player null, so
            // later calls do nothing.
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
    void onDeactivate() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Clearing these keeps onFrame idle until the next activation.
        duration = 0;
        lastLoop = 0;
    }

    @Override
    void onFrame(int relativeFrame) {
        if (player != null && duration > 0) {
            double millis = relativeFrame * 1000.0 / frameRate;
            // Seeks only when the timeline enters a new pass of the clip. With a 2000 ms clip at
            // 24 fps, frame 60 is 2500 ms, which is pass 2. The first call in pass 2 seeks to 500
            // ms, and later frames of that pass do not seek. A clip that doesn't loop is never
            // re-seeked.
            int loop = (int) (millis / duration) + 1;

            if (loop > lastLoop && loopPlayback) {
                lastLoop = loop;
                player.seekTo((int) (millis % duration));
            }
        }
    }

    @Override
    void onDispose() {
        // Leaving the scene uses the same release path as leaving the frame range.
        onDeactivate();
    }
}
