package melrelor.media2;

import java.io.File;

/**
 * Still-image view of a media file.
 */
public interface ImageFileInfo extends SizedMedia {


    /**
     * 获取媒体的Uri 或者 path 或者fd
     *
     * @return Uri 或者 path 或者fd
     */
    @Override
    public default Object getSource(){
        // The path string is the source here, never a Uri or descriptor.
        return getPath();
    }


    /****
     * 返回图片媒体的路径
     * @return 路径
     */
    public  String getPath();

    /***
     * 获取件对应的 文件
     * @return file
     */
    public File getFile();

    /**
     * 返回媒体文件的大小
     *
     * @return 媒体文件的大小
     */
    public long getSize();

    // 判断是否图片
    public boolean isImage();

    /***
     * 获取图片的 mimetype
     * @return mimetype
     */
    public  String getImageMimeType();
}
