/*
 * Serializable flag for showing the banner guide to collecting, plus the number already collected.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class ShowGuideBean implements Serializable{
    /**
     * 控制是否展示好店优品banner条引导收藏功能
     */
    public boolean showGuide;
    /**
     * 已收藏优品个数
     */
    public int collectNum;

}
