/*
 * Contract for a timeline track bound to a render, plus helpers mapping between the integer type
 * codes and their names. Implementations attach to a render of matching type, are placed on the
 * timeline by time and PTS offsets, and render timestamped frames for a given time.
 */
package melrelor.render3;

import android.text.TextUtils;

import java.util.Locale;

import melrelor.holder.ValueHolder;
import melrelor.media4.Timestamped;

public interface MediaTrack<T extends TrackRender, F extends Timestamped, R extends Transform> {
    /** 轨道类型常量 */
    int TYPE_NONE = 0;
    int TYPE_AUDIO = 1;
    int TYPE_VIDEO = 2;

    /** 轨道名称常量 */
    String AUDIO_NAME = "audio";
    String VIDEO_NAME = "video";
    String UNKNOWN_NAME = "unknown";

    /** 根据名称获取轨道类型 */
    static int typeOf(String name) {
        // Null or empty names give TYPE_NONE; matching is a case-insensitive prefix test, so
        // "Video/avc" gives TYPE_VIDEO.
        if(TextUtils.isEmpty(name)) return TYPE_NONE;
        if (name.toLowerCase(Locale.ROOT).startsWith(AUDIO_NAME)) return TYPE_AUDIO;
        if (name.toLowerCase(Locale.ROOT).startsWith(VIDEO_NAME)) return TYPE_VIDEO;
        return TYPE_NONE;
    }

    /** 根据类型获取轨道名称 */
    static String nameOf(int type) {
        // Any code other than audio or video, including TYPE_NONE, maps to "unknown".
        if (type == TYPE_AUDIO) return AUDIO_NAME;
        if (type == TYPE_VIDEO) return VIDEO_NAME;
        return UNKNOWN_NAME;
    }

    static boolean isUnknownType(int trackType) {
        // TYPE_NONE counts as unknown as well.
        return trackType != TYPE_AUDIO && trackType != TYPE_VIDEO;
    }

    /** 设置时间偏移量 */
    void setTimeOffset(long timeOffset);

    /** 投递任务到任务队列 */
    void post(Runnable runnable);

    /** 设置源 */
    void setSource(ValueHolder vh);

    /** 设置变换器 */
    void setTransform(R frameTransform);

    /** 检查轨道是否已准备 */
    boolean isPrepared();

    /** 挂接到渲染轨道 */
    boolean attach(T track);

    /** 设置时长覆盖（优先级高于自动计算） */
    void setDurationOverride(long duration);

    /** 取消挂接 */
    boolean detach();

    /** 获取时间偏移量 */
    long getTimeOffset();

    /** 渲染指定时间的帧 */
    F renderAt(long time);

    /** 获取源值持有者 */
    ValueHolder getSource();

    /** 设置轨道的 PTS 偏移 */
    void setPtsOffset(long offset);

    /** 获取轨道的总时长 */
    long getDuration();

    /** 获取轨道的 PTS 偏移 */
    long getPtsOffset();

    /** 获取轨道类型 */
    int getType();

    /** 获取轨道 ID */
    int getId();

    /** 获取轨道名称 */
    String getName();

    /** 获取关联的渲染轨道 */
    T getTrack();

    interface FrameCompositor<F extends Timestamped> {
        F compose(long time, int[] ids, F frame);
    }
}
