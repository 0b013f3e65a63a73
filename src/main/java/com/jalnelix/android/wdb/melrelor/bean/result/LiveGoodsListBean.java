package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveGoodsListBean implements Serializable {
    private Integer total;
    private List<LiveGoodsBean> liveItems;
    private List<LiveGoodsBean> screenItems;
    private Hongbao hongbao;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<LiveGoodsBean> getLiveItems() {
        return liveItems;
    }

    public void setLiveItems(List<LiveGoodsBean> liveItems) {
        this.liveItems = liveItems;
    }

    public List<LiveGoodsBean> getScreenItems() {
        return screenItems;
    }

    public void setScreenItems(List<LiveGoodsBean> screenItems) {
        this.screenItems = screenItems;
    }

    public Hongbao getHongbao() {
        return hongbao;
    }

    public void setHongbao(Hongbao hongbao) {
        this.hongbao = hongbao;
    }

    /**
     * The room's red packet: its amount in yuan as text, and when it expires (epoch ms).
     */
    public static class Hongbao implements Serializable {
        private String total;
        private long expire;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public long getExpire() {
            return expire;
        }

        public void setExpire(long expire) {
            this.expire = expire;
        }
    }
}
