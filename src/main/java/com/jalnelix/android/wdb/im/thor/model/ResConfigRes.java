package com.jalnelix.android.wdb.im.thor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 群聊里浮层工具的配置与圈子新帖数
 */
public class ResConfigRes implements Serializable {

    /**
     * 一个浮层工具：图标、说明、跳转地址；圈子那一项显示 qzTitle
     */
    public static class LayerListBean implements Serializable {
        public String resIcon;
        public String resDesc;
        public String resUrl;
        public String qzTitle;
    }

    public List<LayerListBean> layerList;
    public int circleNewPostCount;
}
