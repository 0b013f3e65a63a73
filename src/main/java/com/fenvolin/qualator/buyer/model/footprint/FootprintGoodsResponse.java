package com.fenvolin.qualator.buyer.model.footprint;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the goods the user looked at, newest first.
 */
public class FootprintGoodsResponse implements Serializable {

    private List<GoodsResultBean> result;

    public List<GoodsResultBean> getResult() {
        return result;
    }

    public void setResult(List<GoodsResultBean> result) {
        this.result = result;
    }

    /**
     * A goods the user looked at and the day of the visit.
     */
    public static class GoodsResultBean extends BaseFootprintBean {
        private String itemId;
        private String date;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
