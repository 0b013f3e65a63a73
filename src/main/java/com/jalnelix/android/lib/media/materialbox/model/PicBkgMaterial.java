package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSON;

/**
 * 图片背景素材：背景图在下载目录内的路径；localPath 是下载到本机后的文件。
 */
public class PicBkgMaterial extends Material {
    private static final long serialVersionUID = 1L;

    private String path;
    private String localPath;

    public String getPath() {
        return convertLocalPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void updateMaterial(String json) {
        if (json == null) {
            return;
        }
        try {
            PicBkgMaterial newM = JSON.parseObject(json, PicBkgMaterial.class);
            if (newM != null) {
                setPath(newM.getPath());
                setIcon(newM.getIcon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
