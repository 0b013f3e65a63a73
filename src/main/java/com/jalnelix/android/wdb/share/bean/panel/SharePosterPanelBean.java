package com.jalnelix.android.wdb.share.bean.panel;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 海报分享面板 (panelType 2、104)。
 */
public class SharePosterPanelBean extends SharePanelBean {

    public PosterPanel content;

    public static class PosterPanel implements Serializable {
        /** 海报上二维码的链接 */
        public String url;
        /** 以 '_' 分隔的渠道 id */
        public String scene;
        public String directScene;
        /** 为 true 时面板首位是“转发” */
        public boolean forwardPoster;
        /** 海报列表，按 postType 解析 */
        public JSONArray postList;
    }
}
