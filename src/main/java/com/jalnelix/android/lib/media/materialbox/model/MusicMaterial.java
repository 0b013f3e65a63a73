package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSON;

/**
 * 音乐素材：音频文件（下载目录内的相对路径）、作者与时长（毫秒）。
 */
public class MusicMaterial extends Material {
    private static final long serialVersionUID = 1L;

    private String path;
    private String author;
    private long duration;

    /**
     * A relative path is resolved against the download folder, the same way as the icon.
     */
    public String getPath() {
        return convertLocalPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void updateMaterial(String json) {
        if (json == null) {
            return;
        }
        try {
            updateMaterial(JSON.parseObject(json, MusicMaterial.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the fetched detail's file, cover, author and duration.
     */
    public void updateMaterial(MusicMaterial newM) {
        if (newM != null) {
            setPath(newM.getPath());
            setIcon(newM.getIcon());
            setAuthor(newM.getAuthor());
            setDuration(newM.getDuration());
        }
    }
}
