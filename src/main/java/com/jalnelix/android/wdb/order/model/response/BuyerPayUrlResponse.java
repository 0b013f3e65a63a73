package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a payment request: the cashier address when the orders can be paid
 * (operation_type SUCCESS), else a message and the seller to contact. A merged order lists the
 * orders that must be paid together.
 */
public class BuyerPayUrlResponse implements Serializable {
    public static final int SUCCESS = 1;

    private int operation_type;
    private String cashier_url;
    private String message;
    private String im_id;
    private boolean mergerOrder;
    private boolean mergerSuccess;
    private List<MergerOrder> order_list = new ArrayList<>();

    public int getOperation_type() {
        return operation_type;
    }

    public void setOperation_type(int operation_type) {
        this.operation_type = operation_type;
    }

    public String getCashier_url() {
        return cashier_url;
    }

    public void setCashier_url(String cashier_url) {
        this.cashier_url = cashier_url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIm_id() {
        return im_id;
    }

    public void setIm_id(String im_id) {
        this.im_id = im_id;
    }

    public boolean isMergerOrder() {
        return mergerOrder;
    }

    public void setMergerOrder(boolean mergerOrder) {
        this.mergerOrder = mergerOrder;
    }

    public boolean isMergerSuccess() {
        return mergerSuccess;
    }

    public void setMergerSuccess(boolean mergerSuccess) {
        this.mergerSuccess = mergerSuccess;
    }

    public List<MergerOrder> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(List<MergerOrder> order_list) {
        this.order_list = order_list;
    }

    /**
     * The ids to pay together: the asked ids first, then each listed order not among them.
     */
    public List<String> getMergerOrders(List<String> orderIds) {
        List<String> ids = new ArrayList<>();
        if (orderIds != null) {
            for (String id : orderIds) {
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        if (order_list != null) {
            for (MergerOrder order : order_list) {
                if (order != null && order.getOrder_id() != null && !ids.contains(order.getOrder_id())) {
                    ids.add(order.getOrder_id());
                }
            }
        }
        return ids;
    }

    /**
     * One order of a merged payment, as the merge sheet lists it.
     */
    public static class MergerOrder implements Serializable {
        private String order_id;
        private String shop_name;
        private int total_items;
        private String total_price;
        private String wei_point;
        private String desc;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public int getTotal_items() {
            return total_items;
        }

        public void setTotal_items(int total_items) {
            this.total_items = total_items;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public String getWei_point() {
            return wei_point;
        }

        public void setWei_point(String wei_point) {
            this.wei_point = wei_point;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
