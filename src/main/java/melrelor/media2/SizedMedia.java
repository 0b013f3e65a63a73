package melrelor.media2;

/***
 * 具有宽高的多媒体
 */
public interface SizedMedia extends SourceItem {
    /***
     * 获取 视频媒体 时长 单位毫秒
     * @return 时长
     */
    public int getDuration();

    /**
     * 媒体的内容宽度
     *
     * @return 宽度
     */
    public int getWidth();

    /**
     * 媒体的内容高度
     *
     * @return 高度
     */
    public int getHeight();
}
