/*
 * Adapts FastJson to the account library's JSON converter interface, so serializing, pretty
 * printing, typed parsing and two-key extraction all go through FastJson's static JSON methods.
 * Each method returns null for null input without calling FastJson.
 */
package melrelor.json;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConverter;

import java.lang.reflect.Type;

/**
 * 使用FastJson作为json解析
 */
public class FastJsonConverter implements ACJsonConverter {
    @Override
    public <T> String toPrettyJson(T o) {
        if (o == null) {
            return null;
        }
        return JSON.toJSONString(o, SerializerFeature.PrettyFormat);
    }

    @Override
    public <T> String toJson(T o) {
        if (o == null) {
            return null;
        }
        return JSON.toJSONString(o);
    }


    @Override
    public Pair<Object,Object> parsePair(String jsonString,String key1,String key2) throws UnsupportedOperationException {
        if(jsonString == null){

            return null;
        }
        //返回带两个元素的Pair
        Pair pair;
        //把jsonString转换成JSONObject对象
        JSONObject object = JSON.parseObject(jsonString);
        // JSONObject.get gives null both for a missing key and for an explicit JSON null, so
        // callers can't tell the two apart from the pair.
        pair = Pair.create(object.get(key1),object.get(key2));

        return pair;
    }

    @Override
    public <T> T fromJson(String json, Type classOfT) {
        if (json == null) {
            return null;
        }
        // Because the target is a Type rather than a Class, callers may pass parameterized types
        // as well as plain classes.
        return JSON.parseObject(json, classOfT);
    }
}
