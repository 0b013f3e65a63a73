/*
 * Wraps fastjson parsing and serialization so that each call returns null instead of throwing,
 * whether the input is null, empty or fails to convert.
 */
package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class FastJsonConverUtil {
    private FastJsonConverUtil(){}
    /**
     * 将字符串转为指定的object
     */
    @SuppressWarnings("unchecked")
	public final static <T> T JsonToObject(String jsonString, Class<T> cls) {
        T resultObject = null;
        try {
            // An empty string or a null class skips parsing and yields null.
            if(!TextUtils.isEmpty(jsonString) && cls != null){
                resultObject = JSON.parseObject(jsonString,cls);
            }
        } catch (Exception ignored) {
        }
        return resultObject;
    }

    /**
     * 将对象转为字符串
     */
    public final static String ObjectToJsonString(Object object){
        String result = null;
        try{
            // A null object is not serialized and gives null rather than the text "null".
            if(object != null){
                result = JSON.toJSONString(object);
            }
        }catch (Exception ignored){

        }
        return result;
    }

    /**
     * 将对象转为JSONObject或者JSONArray
     */
    public final static Object ObjectToJson(Object object){
        Object result = null;
        try{
            if(object != null){
                result = JSON.toJSON(object);
            }
        }catch (Exception ignored){

        }
        return result;
    }

}
