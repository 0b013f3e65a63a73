package com.jalnelix.android.wdb.homepage.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play addresses fetched for a batch of videos of one tab.
 */
public class BatchVideoUrlBean implements Serializable {
    public List<HomeVideoBean> videosList;
    public int tabType;

    /**
     * Video id to play address; the F20 address when asked for and present. Videos without an id
     * or an address are left out.
     */
    public Map<String, String> parseUrlMap(boolean preferF20) {
        Map<String, String> urlMap = new HashMap<>();
        if (videosList == null) {
            return urlMap;
        }
        for (HomeVideoBean video : videosList) {
            if (video == null || TextUtils.isEmpty(video.id)) {
                continue;
            }
            String url = preferF20 && !TextUtils.isEmpty(video.urlF20) ? video.urlF20 : video.url;
            if (!TextUtils.isEmpty(url)) {
                urlMap.put(video.id, url);
            }
        }
        return urlMap;
    }
}
