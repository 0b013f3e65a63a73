/*
 * Sends a request to an endpoint path appended to ApiConfig.BASE_URL. When the JSON reply arrives,
 * it copies the userID and kduss fields of the reply's result object into AccountStore. It passes
 * the response object on unchanged. After the base success handling, the clearCache flag decides
 * whether AppUtil.onQuietSuccess also runs.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class QuietRequest extends AbsBusinessRequest {

    private Context mContext;
    /**
     * Set only by the boolean constructor. The Message constructor leaves it false, so onSuccess
     * never calls AppUtil.onQuietSuccess on that path.
     */
    private boolean clearCache;

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public QuietRequest(Context context, Message message) {
        super(context, message);
        this.mContext = context;
    }

    public QuietRequest(Context context, boolean clearCache) {
        super(context);
        this.clearCache = clearCache;
        this.mContext = context;
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "userQuit.do";
    }

    @Override
    public Object parseResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        try {
            // getJSONObject and getString throw when result or userID is absent, which skips both
            // saves. optString gives an empty string for a missing kduss, so a missing kduss alone
            // does not block them.
            JSONObject resultJson = jsonObject.getJSONObject("result");
            String userId = resultJson.getString("userID");
            String kduss = resultJson.optString("kduss");

            AccountStore.saveUserId(AppUtil.getAppContext(), userId);
            AccountStore.saveKduss(AppUtil.getAppContext(), kduss);
        } catch (Exception e) {
            logger.error("parse quiet response error", e);
        }
        // Returned on every path, including after a logged parse error, so callers receive the raw
        // JSON rather than a parsed type.
        return response;
    }

    @Override
    public void onSuccess(Header[] headers, Object o) {
        // Base handling runs first. The cache step runs only when clearCache was passed as true.
        super.onSuccess(headers, o);
        if (clearCache) {
            AppUtil.onQuietSuccess(mContext);
        }
    }
}
