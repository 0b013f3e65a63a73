/*
 * Serializable base carrying one preload type code. New instances start as CONFIG_TYPE (0), and
 * VAP_TYPE (1) marks the other kind.
 */
package com.fenvolin.qualator.buyer.sybeza.data;

import java.io.Serializable;

public class BaseSybeZaConfig implements Serializable {
    /**
     * 普通JS预加载
     */
    public static int CONFIG_TYPE = 0;

    /**
     * vap 转弹页面js预加载
     */
    public static int VAP_TYPE = 1;
    
    private int type = CONFIG_TYPE;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
