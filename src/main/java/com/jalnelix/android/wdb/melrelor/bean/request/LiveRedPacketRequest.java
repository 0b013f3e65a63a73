package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveRedPacketRequest implements Serializable {
    private String red_packet_biz_activity_id;
    private String shop_id;

    public String getRed_packet_biz_activity_id() {
        return red_packet_biz_activity_id;
    }

    public void setRed_packet_biz_activity_id(String red_packet_biz_activity_id) {
        this.red_packet_biz_activity_id = red_packet_biz_activity_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
}
