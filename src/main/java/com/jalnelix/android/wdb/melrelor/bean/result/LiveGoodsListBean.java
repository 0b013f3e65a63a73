package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveGoodsListBean implements Serializable {
    private Integer total;
    private List<LiveGoodsBean> liveItems;
    private String screenItems;
    private String hongbao;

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

    public String getScreenItems() {
        return screenItems;
    }

    public void setScreenItems(String screenItems) {
        this.screenItems = screenItems;
    }

    public String getHongbao() {
        return hongbao;
    }

    public void setHongbao(String hongbao) {
        this.hongbao = hongbao;
    }
}
