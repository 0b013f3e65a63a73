/*
 * Fields that JsonParser fills from a push payload; showJumpNotification reads only title and
 * description.
 */
package com.fenvolin.qualator.buyer.push;

import java.io.Serializable;

/**
 * 与服务端约定的下发数据
 */
public class PushData implements Serializable{

    public String description;
    public int viberate;
    public String pushId;
    public String p;
    public String title;
    public String wt;
    public int sound;

}
