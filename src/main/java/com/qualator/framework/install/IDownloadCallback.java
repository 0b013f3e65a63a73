package com.qualator.framework.install;

import com.qualator.framework.annotation.Export;

import java.io.File;

/**
 * 插件文件下载结果，由下载代理回调给框架。
 */
@Export
public interface IDownloadCallback {
    void onDownloadSuccess(File file);

    void onDownloadFail(String reason);
}
