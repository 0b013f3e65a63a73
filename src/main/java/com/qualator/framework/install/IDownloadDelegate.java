package com.qualator.framework.install;

import android.os.Bundle;

import com.qualator.framework.annotation.Export;

import java.io.File;

/**
 * 宿主提供的插件下载代理：把名为 bundleName 的插件下载到 saveFile，extras 为下发信息中携带的参数。
 */
@Export
public interface IDownloadDelegate {
    void downloadFile(String bundleName, Bundle extras, File saveFile, IDownloadCallback callback);
}
