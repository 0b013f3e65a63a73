/*
 * Serializable record of where a message came from, with a type code, id, timestamp and sender
 * uid, plus optional order or product details. toJsonObject and parseJson round-trip only type,
 * id, time and from; isWtt, participateId, mOrder and mProduct are never written to or read from
 * JSON.
 */
package com.fenvolin.lib.im;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.ImLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageSource implements Serializable {

    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_FROM_ORDER = 1;
    public static final int TYPE_FROM_PRODUCT = 2;
    public int mType = TYPE_UNDEFINED;
    public String mID;
    public long mTimeStamp;
    public long fromUid;
    public boolean isWtt = false;
    public String participateId;

    public Order mOrder;
    public Product mProduct;

    @Override
    public String toString() {
        // When JSON building failed and returned the empty string, toString falls back to Object's
        // default form.
        String jsonString = toJsonString();
        if (TextUtils.isEmpty(jsonString)) {
            return super.toString();
        } else {
            return toJsonString();
        }
    }

    public String toJsonString() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject == null ? "" : jsonObject.toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject;
        // Any exception while building yields null, which toJsonString turns into an empty string.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", mType);
            jsonObject.put("id", mID);
            jsonObject.put("time", mTimeStamp);
            jsonObject.put("from", fromUid);
        } catch (Exception e) {
            jsonObject = null;
            ImLog.debug("parse jason exception");
        }
        return jsonObject;
    }

    /**
     * Empty input and malformed JSON both give null, because the object is created only after
     * parsing succeeds. Missing keys default through opt*: {"type":2} gives type 2, id "", time 0
     * and from 0.
     */
    public static IMMessageSource parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        IMMessageSource msgSource = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            msgSource = new IMMessageSource();
            msgSource.mType = jsonObject.optInt("type");
            msgSource.mID = jsonObject.optString("id");
            msgSource.mTimeStamp = jsonObject.optLong("time");
            msgSource.fromUid = jsonObject.optLong("from");

        } catch (JSONException e) {
        }
        return msgSource;
    }

    /**
     * Image and jump URLs shared by Order and Product.
     */
    public static abstract class CommenProperty implements Serializable {
        public String mImageUrl;
        public String mJumpUrl;
    }

    public static class Order extends CommenProperty {
        public String mOrderStatus;
        public String mOrderTime;
        public String mOrderRecipients;
    }

    public static class Product extends CommenProperty {
        public String mProductTitle;
        public String mProductPrice;
        public String mShopId;
        public String mId;
        public int status;
    }
}
