/*
 * Folder name and temp-file prefix for saving posters.
 */
package com.jalnelix.android.wdb.share.util;

public class PosterConstants {
    //保存海报的文件夹
    public static final String POSTER_DIR = "poster";

    //保存海报临时图片时，临时文件的前缀
    public static final String TEMP_FILE_PREFIX = "wdb_share_temp_";
}
