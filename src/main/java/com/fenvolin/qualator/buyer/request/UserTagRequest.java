package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.model.FeedCostInfo;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.provider.FeedCostProvider;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * The signed-in user's tag: what posting a feed costs the user (needScore, costScore, userScore,
 * buyUrl). The reply's result becomes a FeedCostInfo, kept in FeedCostProvider for the user.
 */
public class UserTagRequest extends AbsBusinessRequest {

    public UserTagRequest(Context context, Map<String, String> params, Message message) {
        super(context, params, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getUserTag.do";
    }

    @Override
    protected Object parseResponse(Object jsonObj) throws Exception {
        JSONObject result = JsonUtil.getJsonObject((JSONObject) jsonObj, "result");
        FeedCostInfo info = new FeedCostInfo();
        if (result != null) {
            info.needScore = JsonUtil.getBoolean(result, "needScore");
            info.costScore = JsonUtil.getInt(result, "costScore");
            info.userScore = JsonUtil.getInt(result, "userScore");
            info.buyUrl = JsonUtil.getString(result, "buyUrl");
            new FeedCostProvider().putCost(AccountStore.getUserId(AppUtil.getAppContext()), info);
        }
        return info;
    }
}
