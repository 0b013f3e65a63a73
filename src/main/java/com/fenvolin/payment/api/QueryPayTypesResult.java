/*
 * Carries the list of the user's payment types back to a third party. getResultJSON serialises it
 * as a JSON object holding a single types array, and equality and hash depend only on that list.
 */
package com.fenvolin.payment.api;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户的付款方式回传给第三方值
 */
public class QueryPayTypesResult extends WDPayJSONResult implements Serializable {

    public ArrayList<String> typeList = new ArrayList<String>();

    public QueryPayTypesResult(Context context, int resultCode, String message) {
        super(context, resultCode, message);
    }

    /**
     * Success form: result code 0 and an empty message, with the given names copied into typeList.
     * A null list leaves typeList empty.
     */
    public QueryPayTypesResult(Context context, ArrayList<String> typeList) {
        super(context, 0, "");
        if (typeList != null) {
            this.typeList.addAll(typeList);
        }
    }

    @Override
    protected JSONObject getResultJSON() {
        // For a typeList of ["a","b"] the result is {"types":["a","b"]}. Any exception falls back
        // to the parent's JSON.
        try {
            JSONArray jsonArray = new JSONArray();
            for (String s : typeList) {
                jsonArray.put(s);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("types", jsonArray);
            return jsonObject;
        } catch (Exception e) {
            return super.getResultJSON();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueryPayTypesResult)) {
            return false;
        }
        QueryPayTypesResult otherTypes = (QueryPayTypesResult) o;
        // resultCode and message are ignored, so two results are equal when their lists hold equal
        // strings in the same order.
        return this.typeList.equals(otherTypes.typeList);
    }

    @Override
    public int hashCode() {
        return this.typeList.hashCode();
    }
}
