package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.model.order.Order;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the buyer's service orders (buyer_telephone, pageSize, pageNum); the reply's result.orders.
 */
public class OrderListRequest extends AbsBusinessRequest {

    public OrderListRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "dj_getOrderList.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        JSONArray array = JsonUtil.getJsonArray(result, "orders");
        OrderListResponse response = new OrderListResponse();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Order order = new Order();
            order.setOrderId(JsonUtil.getString(json, "orderId"));
            order.setTitle(JsonUtil.getString(json, "title"));
            order.setServiceName(JsonUtil.getString(json, "serviceName"));
            order.setServiceTime(JsonUtil.getString(json, "serviceTime"));
            order.setTime(JsonUtil.getString(json, "time"));
            order.setAddress(JsonUtil.getString(json, "address"));
            order.setProjectType(JsonUtil.getString(json, "projectType"));
            order.setCouponDesc(JsonUtil.getString(json, "couponDesc"));
            order.setPayUrl(JsonUtil.getString(json, "payUrl"));
            order.setPrice(JsonUtil.getDouble(json, "price"));
            order.setDiscount(JsonUtil.getDouble(json, "discount"));
            order.setPayAmount(JsonUtil.getDouble(json, "payAmount"));
            order.setPayCost(JsonUtil.getDouble(json, "payCost"));
            order.setType(JsonUtil.getInt(json, "type"));
            order.setState(JsonUtil.getInt(json, "state"));
            order.setStatus(JsonUtil.getInt(json, "status"));
            order.setSp(JsonUtil.getInt(json, "sp"));
            response.getOrders().add(order);
        }
        return response;
    }
}
