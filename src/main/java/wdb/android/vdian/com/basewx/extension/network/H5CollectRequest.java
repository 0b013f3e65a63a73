/*
 * Serializable holder with one public JSON object field and one public JSON array field, neither
 * checked nor filled here.
 */
package wdb.android.vdian.com.basewx.extension.network;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class H5CollectRequest implements Serializable {
    public JSONObject meta;
    public JSONArray data;
}
