/*
 * Holds a skin configuration in which custom carries a JSON object of named entries and common
 * carries shared settings. getMapAttributes parses custom through jsonToMap on its first call and
 * caches the map in mapAttributes. Later calls return that same cached map even if custom is
 * changed afterwards. jsonToMap turns each top-level key into a SkinAttributesBean by copying the
 * recognised fields as strings, with id parsed as an integer.
 */
package com.fenvolin.qualator.buyer.model.skin;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SkinBean implements Serializable {

    public Object custom;

    public SkinCommonBean common;

    Map<String, SkinAttributesBean> mapAttributes;

    /**
     * custom must be set before the first call, because it is parsed from custom.toString(). If
     * the parse fails, the partial map built up to that point is cached and reused, and it may be
     * empty.
     */
    public Map<String, SkinAttributesBean> getMapAttributes() {
        if (mapAttributes == null) {
            mapAttributes = jsonToMap(custom.toString());
        }
        return mapAttributes;
    }

    public static class SkinCommonBean implements Serializable {
        public int tabScale;
    }

    public static class SkinAttributesBean implements Serializable{
        public String img;
        public String img_s;
        public String txt;
        public String txtColor;
        public String txtColor_s;
        public int id;
        public String bgColor;
    }

    /**
     * 将custom中每一项解析为SkinAttributesBean，解析失败时返回已解析的部分
     */
    public static Map<String, SkinAttributesBean> jsonToMap(String jsonString){

        // The returned map is never null: top-level input that is not valid JSON gives an empty
        // map.
        Map<String, SkinAttributesBean> map = new HashMap<>();

        try {

            JSONObject object = new JSONObject(jsonString);

            Iterator<String> iterator = object.keys();

            while (iterator.hasNext()) {

                String key = iterator.next();

                Object value = object.get(key);

                SkinAttributesBean attributesBean = new SkinAttributesBean();

                // Each value is parsed again from its string form. A value that is not a JSON
                // object throws and ends the whole loop, which drops that key and every key not
                // yet visited.
                JSONObject objectAtt = new JSONObject(value.toString());

                Iterator<String> iteratorAtt = objectAtt.keys();

                while (iteratorAtt.hasNext()) {

                    String keyAtt = iteratorAtt.next();

                    // Keys are matched exactly and unknown keys are ignored. Each value, including
                    // a number, is stored through toString(), so a number 3 under txtColor becomes
                    // "3".
                    if (TextUtils.equals(keyAtt, "img")) {

                        attributesBean.img = objectAtt.get(keyAtt).toString();

                    } else if (TextUtils.equals(keyAtt, "img_s")) {

                        attributesBean.img_s = objectAtt.get(keyAtt).toString();

                    } else if (TextUtils.equals(keyAtt, "txt")) {

                        attributesBean.txt = objectAtt.get(keyAtt).toString();

                    } else if (TextUtils.equals(keyAtt, "txtColor")) {

                        attributesBean.txtColor = objectAtt.get(keyAtt).toString();

                    } else if (TextUtils.equals(keyAtt, "txtColor_s")) {

                        attributesBean.txtColor_s = objectAtt.get(keyAtt).toString();

                    } else if (TextUtils.equals(keyAtt, "id")) {

                        // id must be an integer in text form: "12" gives 12, while "12.5" or a
                        // non-number throws NumberFormatException and stops the parse.
                        attributesBean.id = Integer.parseInt(objectAtt.get(keyAtt).toString());

                    } else if (TextUtils.equals(keyAtt, "bgColor")) {

                        attributesBean.bgColor = objectAtt.get(keyAtt).toString();

                    }
                }

                // The bean is added only after all its fields are read, so an entry that fails
                // partway is not in the map.
                map.put(key, attributesBean);
            }

        }
        catch (Exception e) {

        }

        return map;
    }
}
