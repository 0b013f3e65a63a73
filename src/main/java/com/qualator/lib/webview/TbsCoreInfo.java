package com.qualator.lib.webview;

/**
 * Description: 本地 X5 文件
 */
public class TbsCoreInfo {
    /**
     * Version is compared with the installed TBS version; path names the local core file to
     * install.
     */
    private final int version;
    private final String path;

    public TbsCoreInfo(int version, String path) {
        this.version = version;
        this.path = path;
    }


    /**
     * 获取 X5 版本号
     * @return X5 版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     * 获取 X5 文件路径
     * @return X5 文件路径
     */
    public String getPath() {
        return path;
    }
}
