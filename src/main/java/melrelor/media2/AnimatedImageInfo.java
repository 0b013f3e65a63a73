package melrelor.media2;

import java.io.File;

/**
 * Animated-image view of a media file. In MediaFile the GIF values keep their defaults unless the
 * file decoded as a GIF, and getDuration then equals getGifDurationMs.
 */
public interface AnimatedImageInfo  extends SizedMedia {
    /**
     * 获取媒体的宽度
     *
     * @return 宽度
     */
    @Override
    public  int getWidth();

    /**
     * 获取媒体的高度
     *
     * @return 高度
     */
    @Override
    public  int getHeight();

    /***
     * 获取媒体对应的 文件
     * @return
     */
    public File getFile();

    /**
     * 返回媒体文件的大小
     *
     * @return 媒体文件的大小
     */
    public long getSize();

    /**
     * 获取GIF文件的MIME值。如果不是GIF格式返回null
     *
     * @return GIF文件的MIME值
     */
    public  String getGifMimeType();

    /***
     * 获取GIF动画的时长。单位毫秒
     *
     * @return 动画听过时长
     */
    public   int getGifDurationMs();

    /***
     * 获取动画帧率
     * @return 帧率
     */
    public  int getGifFrameRate();

    // 判断是否动画
    public boolean isAnimated();
}
