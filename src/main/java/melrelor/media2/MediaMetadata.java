package melrelor.media2;

import java.io.File;

/**
 * Video-track view of a media file. In MediaFile each value stays zero, null or -1 when the
 * container has no video track.
 */
public interface MediaMetadata extends SizedMedia {

    /**
     * 获取媒体的Uri 或者 path 或者fd
     *
     * @return Uri 或者 path 或者fd
     */
    @Override
    public default Object getSource(){
        // The path string is the source, so callers get a String here.
        return getPath();
    }

    /***
     * 获取画面的旋转角度 0 90 180 270
     * @return 角度
     */
    public int getRotation();
    /**
     * 获取显示到设备屏幕上的宽度 ，因为有的视频在屏幕显示时候会进行旋转
     *
     * @return 显示到屏幕上的宽度
     */
    public int getDisplayWidth();

    /**
     * 获取显示到设备屏幕上的高度，因为有的视频在屏幕显示时候会进行旋转
     *
     * @return 显示到屏幕上的高度
     */
    public int getDisplayHeight();

    /***
     * 判断是否存在视频画面轨道
     * @return 是否存在
     */
    public boolean hasVideo();

    /***
     * 获取视频画面的轨道的 mimetype
     * @return mimetype
     */
    public String getVideoMimeType();

    /***
     * 获取视频画面的 时长 单位毫秒
     *
     * @return 时长
     */
    public int getVideoDurationMs();

    /**
     * 获取视频帧率
     *
     * @return 帧率
     */
    public int getVideoFrameRate();

    /***
     * 获取视频画面的 比特率
     *
     * @return 比特率
     */
    public int getVideoBitrate();

    /***
     * 获取视频轨道 index
     * @return index
     */
    public int getVideoTrackIndex();

    /***
     * 获取视频画面的 csd0
     * @return csd0
     */
    public byte[] getVideoCsd0();

    /***
     * 获取视频画面的 csd1
     * @return csd1
     */
    public byte[] getVideoCsd1();

    /**
     * 获取视频轨道 色彩配置文件
     *
     * @return 色彩配置文件
     */
    public int getVideoProfile();

    /***
     * 获取视频轨道 色彩标准
     * @return 色彩标准
     */
    public int getColorStandard();

    /***
     * 获取视频轨道 色彩范围
     * @return 色彩范围
     */
    public int getColorRange();

    /***
     * 获取视频轨道 色彩转换
     * @return 色彩转换
     */
    public int getColorTransfer();

    /**
     * In MediaFile this is true only for an HLG or ST 2084 transfer; isPq and isHlg tell which
     * one. Other transfers leave all three false.
     */
    public boolean isHdr();

    public boolean isPq();

    public boolean isHlg();
    /**
     * 获取媒体的总码率（单位：kbps）
     *
     * <p>总码率是包括音频和视频等所有媒体轨道的平均码率。</p>
     *
     * @return 总码率（单位：kbps），如果无法获取则返回0
     */
    public int getTotalBitrate();

    /**
     * In MediaFile, getFile is built from this path in the constructor, so both name the same
     * location.
     */
    public String getPath();

    public File getFile();

    /**
     * 返回媒体文件的大小
     *
     * @return 媒体文件的大小
     */
    public long getSize();

}
