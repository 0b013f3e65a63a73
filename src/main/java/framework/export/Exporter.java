package framework.export;

import framework.render2.AudioTrackRender;
import framework.render2.AudioTransform;
import framework.render2.SourceRender;
import framework.render2.VideoEncodeRender;

import java.io.File;

/**
 * Configures and runs one export of audio and video into a file, and reports its lifecycle through
 * a Callback.
 */
public interface Exporter {
    /**
     * Every method defaults to a no-op, so implementers override only what they need.
     */
    interface Callback {
        default void onStart() {

        }

        /**
         * MediaExporter passes progress as a fraction of the summed track durations.
         */
        default void onProgress(float progress) {

        }

        default void onError(Exception e) {

        }

        default void onComplete() {

        }

        default void onCancel() {

        }
    }

    /**
     * 重置导出配置
     */
    void reset();

    /**
     * 设置导出的视频文件
     *
     * @param file 视频文件路径
     */
    void setOutputFile(File file);

    /**
     * 设置导出的视频文件路径
     *
     * @param file 视频文件路径
     */
    void setOutputPath(String file);

    /**
     * 添加音频效果
     *
     * @param effect 音频效果
     */
    void addAudioEffect(AudioTransform effect);

    /**
     * 设置导出进度回调 {@link Exporter.Callback}
     */
    void setCallback(Callback callback);

    /**
     * 添加视频效果
     *
     * @param effect 视频效果
     */
    void addVideoEffect(AudioTrackRender effect);

    /**
     * 设置导出音频配置
     *
     * @param settings 音频配置
     */
    void setAudioSettings(SourceRender settings);

    /**
     * 设置导出视频配置
     *
     * @param settings 视频配置
     */
    void setVideoSettings(VideoEncodeRender settings);

    /**
     * 设置是否静音
     *
     * @param muted 是否静音
     */
    void setMuted(boolean muted);

    /**
     * 设置视频方向
     *
     * @param orientation 视频方向
     */
    void setOrientation(int orientation);

    /**
     * 设置当前进度，单位：us
     */
    void seekTo(long timeUs);

    /**
     * 开始处理
     */
    public void start();

    /**
     * 设置视频比特率
     *
     * @param videoBitrate 比特率大小
     */
    void setVideoBitrate(int videoBitrate);

    /**
     * 移除视频效果
     *
     * @param effect 待移除的视频效果
     */
    void removeVideoEffect(AudioTrackRender effect);

    /**
     * 移除视频配置
     *
     * @param settings 视频配置
     */
    void removeVideoSettings(VideoEncodeRender settings);

    /**
     * 停止处理
     */
    void stop();

    /**
     * @param audioBitrate 音频比特率
     */
    void setAudioBitrate(int audioBitrate);
}
