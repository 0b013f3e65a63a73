/*
 * Contract for a timeline track of one media type, with static helpers that map between type codes
 * and the names audio, video and unknown.
 */
package framework.render2;

import android.text.TextUtils;

import java.util.Locale;

import framework.frame.Timestamped;
import framework.source.ImageSource;

public interface Track<T extends Render, F extends Timestamped, Transform extends RenderTransform> {

    public static int TYPE_UNKNOWN = 0;
    public static int TYPE_AUDIO = 1;
    public static int TYPE_VIDEO = 2;

    public static String AUDIO_NAME = "audio";
    public static String VIDEO_NAME = "video";
    public static String UNKNOWN_NAME = "unknown";

    /**
     * Matches case-insensitively by prefix, so "Video/avc" yields TYPE_VIDEO; null, empty or other
     * text yields TYPE_UNKNOWN.
     */
    public static int parseType(String type) {
        if (TextUtils.isEmpty(type)) {
            return TYPE_UNKNOWN;
        }
        if (type.toLowerCase(Locale.ROOT).startsWith(AUDIO_NAME)) {
            return TYPE_AUDIO;
        }
        if (type.toLowerCase(Locale.ROOT).startsWith(VIDEO_NAME)) {
            return TYPE_VIDEO;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * Any code other than the audio and video constants maps to UNKNOWN_NAME.
     */
    public static String typeName(int type) {
        if (type == TYPE_AUDIO) {
            return AUDIO_NAME;
        } else if (type == TYPE_VIDEO) {
            return VIDEO_NAME;
        }
        return UNKNOWN_NAME;
    }

    /**
     * True for TYPE_UNKNOWN and for any other value outside the two known types.
     */
    public static boolean isUnknownType(int type) {
        return type != TYPE_AUDIO && type != TYPE_VIDEO;
    }

    boolean attachRender(T render);

    boolean detach();

    /**
     * 影片在时间线上的起始位置
     */
    void setPosition(long position);

    long getPosition();

    public F renderFrame(long timeUs);

    ImageSource getInfo();

    void setInfo(ImageSource info);

    long getDuration();

    void setDurationOverride(long durationMs);

    /**
     * 影片内部的起始偏移
     */
    void setOffset(long offset);

    long getOffset();

    void setTransform(Transform transform);

    int getType();

    int getId();

    String describe();

    T getRender();

    boolean isPrepared();

    void post(Runnable runnable);

    /**
     * Per-frame callback given the timeline time and the ids of contributing tracks, returning the
     * frame to use.
     */
    public interface FrameMixer<F extends Timestamped> {
        F mixFrame(long timeUs, int[] trackIds, F frame);
    }

}
