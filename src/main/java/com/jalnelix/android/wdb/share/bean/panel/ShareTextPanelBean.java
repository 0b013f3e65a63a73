package com.jalnelix.android.wdb.share.bean.panel;

import java.io.Serializable;

/**
 * 文本分享面板 (panelType 3、4)。
 */
public class ShareTextPanelBean extends SharePanelBean {

    public TextPanel content;

    public static class TextPanel implements Serializable {
        public String text;
        /** 以 '_' 分隔的渠道 id，空时用 1、2、3、5 */
        public String scene;
        public String directScene;
        public boolean forwardPoster;
    }
}
